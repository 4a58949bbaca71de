import java.util.TimerTask;
import java.util.Vector;

class RoundRobinTask extends TimerTask {
	final PacketSender owner;

	RoundRobinTask(PacketSender helper) {
		this.owner = helper;
	}

	/**
	 * Each tick, while running and not busy, sends the next stored message, cycling through the
	 * list by index modulo its size.
	 */
	public void run() {
		if (this.owner.isRunning() && !HelperSettings.busy) {
			Vector messages = PacketSender.getMessages(this.owner);
			int index = PacketSender.getIndex(this.owner);
			PacketSender.setIndex(this.owner, index + 1);
			Object message = messages.elementAt(index % messages.size());
			Engine.sendQueue.addElement(message.toString());
		}
	}
}
