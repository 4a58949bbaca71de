/*
 * Thread that opens a stream connection to url, starts a ReaderThread on it, then writes framed
 * packets from Engine.sendQueue. It loops until it is no longer Engine.currentClient or its input
 * stream is set to null. Each frame is a 6-byte header, made of 4 bytes from the oldest received
 * header and 2 length bytes, followed by the XORed body. The static accessors expose stream state
 * to ReaderThread.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class SocketClient extends Thread {
	/**
	 * Shared by all clients. It counts idle 100 ms sleeps, and past 300 (about 30 s) a zero 6-byte
	 * header is sent as a keep-alive. Only that branch resets it.
	 */
	public static int idleTicks;
	private final String url;
	private StreamConnection connection;
	private InputStream in;
	private OutputStream out;
	private byte[] buffer;
	private int readOffset;

	public SocketClient(String url) {
		this.url = url;
	}

	static int getReadOffset(SocketClient c) { return c.readOffset; }
	static void setReadOffset(SocketClient c, int offset) { c.readOffset = offset; }
	static void addReadOffset(SocketClient c, int count) { c.readOffset += count; }
	static InputStream getInputStream(SocketClient c) { return c.in; }
	static void setInputStream(SocketClient c, InputStream in) { c.in = in; }
	static OutputStream getOutputStream(SocketClient c) { return c.out; }
	static void setOutputStream(SocketClient c, OutputStream out) { c.out = out; }
	static StreamConnection getConnection(SocketClient c) { return c.connection; }
	static void setConnection(SocketClient c, StreamConnection connection) { c.connection = connection; }
	static byte[] getBuffer(SocketClient c) { return c.buffer; }
	static void setBuffer(SocketClient c, byte[] buffer) { c.buffer = buffer; }

	public void run() {
		try {
			connection = (StreamConnection) Connector.open(url);
			in = connection.openInputStream();
			out = connection.openOutputStream();
			new ReaderThread(this).start();
			// If another client has replaced this one, the loop ends and the connection is closed.
			// If in was set to null, the loop ends and the error path runs.
			while (Engine.currentClient == this && in != null) {
				if (!Engine.sendQueue.isEmpty()) {
					// The command leaves the queue only after write returns, so a failed write
					// leaves it at the head.
					write(Engine.sendQueue.elementAt(0).toString().getBytes("UTF-8"));
					Engine.sendQueue.removeElementAt(0);
				} else if (++idleTicks > 300) {
					idleTicks = 0;
					out.write(new byte[6]);
				} else {
					sleep(100);
				}
			}
			if (in == null) {
				onError(this, null);
			} else {
				connection.close();
			}
		} catch (Exception e) {
			onError(this, e);
		}
	}

	/**
	 * The length is XORed with 42405 (0xA5A5), and its low and high bytes go into header bytes 4
	 * and 5, so only the low 16 bits survive. The low byte is also the body key. For example, a
	 * 3-byte body gives 3 ^ 0xA5A5 = 0xA5A6, so the header ends 0xA6, 0xA5 and each body byte is
	 * XORed with 0xA6. Bytes 0 to 3 stay zero when no received header is queued.
	 */
	private void write(byte[] body) throws Exception {
		byte[] header = new byte[6];
		if (!Engine.receivedHeaders.isEmpty()) {
			System.arraycopy(Engine.receivedHeaders.elementAt(0), 0, header, 0, 4);
			Engine.receivedHeaders.removeElementAt(0);
		}
		int length = body.length ^ 42405;
		header[4] = (byte) length;
		header[5] = (byte) (length >> 8);
		Engine.decodePacket(body, header[4]);
		out.write(header);
		out.write(body);
	}

	static void handlePacket(SocketClient client, byte[] body) throws Exception {
		Engine.uiQueue.addElement(new String(body, "UTF-8"));
	}

	/**
	 * notify needs the handler's monitor, hence the synchronized block. With Engine as handler
	 * this wakes the wait in Engine.run.
	 */
	static void notifyReceived(Object handler) {
		synchronized (handler) {
			handler.notify();
		}
	}

	/**
	 * Only the current client clears itself and posts the disconnect line, so the message appears
	 * once and a replaced client fails silently.
	 */
	static void onError(SocketClient client, Exception e) {
		if (Engine.currentClient == client) {
			Engine.currentClient = null;
			Engine.uiQueue.addElement("与服务器的连接已断开");
		}
	}
}
