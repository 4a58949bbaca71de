/*
 * Sends the saved packet strings on a java.util.Timer in one of two modes set by
 * HelperSettings.order. Order 0 runs a repeating RoundRobinTask every interval. Any other order
 * chains one-shot MessageDispatcher runs through scheduleNext and stops once its queue is empty.
 * toggle starts or stops sending, and togglePause cancels or restarts the timer; status messages
 * go to Engine.uiQueue.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PacketSender {
	private boolean running, paused;
	private Vector messages;
	private int index;
	private Timer timer;

	public void toggle() {
		if (running) {
			stop("封包已停止");
			return;
		}
		messages = HelperSettings.getInstance().getPackets();
		if (messages.isEmpty()) {
			TextUtil.showMessage("没有封包，请先在封包设置中添加", Engine.uiQueue);
			return;
		}
		running = true;
		paused = false;
		index = 0;
		start();
		TextUtil.showMessage("封包已启动", Engine.uiQueue);
	}

	/**
	 * A cancelled Timer cannot schedule again, so resuming goes through start, which builds a new
	 * one. When not running, only the flag flips.
	 */
	public void togglePause() {
		paused = !paused;
		if (running && paused) {
			timer.cancel();
		} else if (running) {
			start();
		}
		TextUtil.showMessage(paused ? "封包已暂停" : "封包已恢复", Engine.uiQueue);
	}

	public boolean isRunning() {
		return running && !paused;
	}

	private void start() {
		timer = new Timer();
		if (HelperSettings.getInstance().order == 0) {
			timer.schedule(new RoundRobinTask(this), interval(), interval());
		} else {
			scheduleNext(this, messages);
		}
	}

	private void stop(String message) {
		running = false;
		timer.cancel();
		TextUtil.showMessage(message, Engine.uiQueue);
	}

	/**
	 * speed is in units of 10 ms: the default 100 gives 1000 ms, and 10 gives 100 ms.
	 */
	private static long interval() {
		return HelperSettings.getInstance().getSpeed() * 10;
	}

	static Vector getMessages(PacketSender sender) { return sender.messages; }
	static int getIndex(PacketSender sender) { return sender.index; }
	static void setIndex(PacketSender sender, int index) { sender.index = index; }

	/**
	 * An empty queue ends sending with a finished message. While paused, isRunning is false and
	 * nothing is scheduled; each step waits one interval.
	 */
	static void scheduleNext(PacketSender sender, Vector queue) {
		if (queue.isEmpty()) {
			sender.stop("封包已发送完毕");
		} else if (sender.isRunning()) {
			final Runnable dispatcher = new MessageDispatcher(sender, queue);
			sender.timer.schedule(new TimerTask() {
				public void run() {
					dispatcher.run();
				}
			}, interval());
		}
	}
}
