import java.util.Vector;

class MessageDispatcher implements Runnable {
	private final Vector queue;
	final PacketSender owner;

	MessageDispatcher(PacketSender helper, Vector queue) {
		this.owner = helper;
		this.queue = queue;
	}

	/**
	 * Sends and removes the queue head, then has the owner schedule the next; the queue must not
	 * be empty.
	 */
	public void run() {
		String message = queue.elementAt(0).toString();
		Engine.sendQueue.addElement(message);
		queue.removeElementAt(0);
		PacketSender.scheduleNext(this.owner, queue);
	}
}
