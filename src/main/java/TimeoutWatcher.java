/*
 * Polls every 100 ms until the request is no longer pending or timeout ms have passed since
 * startTime. If it is still pending, it marks it not pending, closes the connection and queues the
 * request's prefix text. Exceptions, including one from close, are only printed.
 */
import javax.microedition.io.Connection;

public class TimeoutWatcher extends Thread {
	private final HttpRequest request;
	private final Connection connection;

	public TimeoutWatcher(HttpRequest request, Connection connection) {
		this.request = request;
		this.connection = connection;
	}

	public void run() {
		try {
			while (request.pending && System.currentTimeMillis() - request.startTime < request.timeout) {
				sleep(100);
			}
			if (request.pending) {
				request.pending = false;
				if (connection != null) {
					connection.close();
				}
				Engine.uiQueue.addElement(HttpRequest.getPrefix(request));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
