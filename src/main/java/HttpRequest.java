import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs one request on its own thread and routes the reply by mode: 0 is login, 2 is upsession, any
 * other is queued after the prefix.
 */
public final class HttpRequest implements Runnable {
	// Yêu cầu
	private String url;
	private byte[] body;
	private String prefix;
	private boolean viaProxy;

	// Phản hồi
	public String response = null;

	// Các thuộc tính
	public int retries;
	public int timeout;
	public boolean pending;
	public long startTime;
	public byte mode;

	public final void send(boolean viaProxy, String url, byte[] post, String prefix, byte mode) {
		this.viaProxy = viaProxy;
		this.url = url;
		this.body = post;
		this.prefix = prefix;
		this.mode = mode;

		// Đặt trạng thái đang xử lý
		this.pending = true;

		// Đặt thời gian chờ mặc định là 3 phút
		this.timeout = 180000;

		// Thời gian chờ tùy chỉnh
		if (Engine.getProperty("zhuoTimeOut") != null) {
			// A non-numeric zhuoTimeOut keeps the 180000 ms default.
			try {
				this.timeout = Integer.parseInt(Engine.getProperty("zhuoTimeOut"));
			} catch (Exception e) {
			}
		}

		// Đặt thời gian bắt đầu
		this.startTime = System.currentTimeMillis();

		// Chạy yêu cầu trong luồng riêng
		new Thread(this).start();

		// Theo dõi thời gian chờ
		new TimeoutWatcher(this, null).start();
	}

	public final void run() {
		retries = 0;
		// At most two attempts: it retries when nothing came back or the first reply contains
		// "<wml>"; after the second attempt its result stands.
		do {
			InputStream is = null;
			OutputStream os = null;
			HttpConnection conn = null;

			response = null;

			try {
				int pathStart = this.url.indexOf('/', 8);
				String proxyUrl = "http://" + Engine.getProperty("proxy") + this.url.substring(pathStart);

				String host = this.url.substring(7, pathStart);

				// Through the proxy, the path is sent to the configured proxy host and the real
				// host goes in X-Online-Host.
				if (viaProxy) {
					Connection connection;
					if (proxyUrl.startsWith("sms")) {
						connection = new SmsConnection();
					} else {
						connection = Connector.open(proxyUrl, Connector.READ_WRITE);
					}
					conn = (HttpConnection) connection;
					conn.setRequestProperty("X-Online-Host", host);
				} else {
					Connection connection;
					// URLs starting with "sms" use SmsConnection instead of Connector.
					if (this.url.startsWith("sms")) {
						connection = new SmsConnection();
					} else {
						connection = Connector.open(this.url, Connector.READ_WRITE);
					}
					conn = (HttpConnection) connection;
				}

				conn.setRequestProperty("User-Agent", "Openwave");

				// Nhận loại yêu cầu + nội dung (đối với yêu cầu POST)
				if (body == null) {
					conn.setRequestMethod("GET");
				} else {
					conn.setRequestMethod("POST");

					// Ghi nội dung yêu cầu
					os = conn.openOutputStream();
					os.write(body);
					os.flush();
					os.close();
					os = null;
				}

				is = conn.openInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int length;
				byte[] bin = null;

				if (is != null) {
					while ((length = is.read(data)) != -1) {
						baos.write(data, 0, length);
					}
					
					bin = baos.toByteArray();
				}
				
				response = new String(bin, 0, bin.length, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Tăng số lần thử lại
				retries++;

				try {
					if (conn != null) {
						conn.close();
					}

					if (is != null) {
						is.close();
					}

					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} while ((response == null || retries == 1
				&& response.indexOf("<wml>") >= 0)
				&& retries <= 1);

		// Request is aborted | Yêu cầu bị hủy
		if (!this.pending) {
			return;
		}

		// Xử lý phản hồi
		if (response != null) {
			switch (mode) {
			case 0:
				handleLogin(response);
				break;
			case 1:
				Engine.uiQueue.addElement(new StringBuffer().append(prefix)
						.append(response).toString());
				break;
			case 2:
				handleUpsession(response);
				break;
			default:
				Engine.uiQueue.addElement(new StringBuffer().append(prefix)
						.append(response).toString());
				break;
			}
		} else {
			// When nothing came back, a request with a prefix resets userId to "other", clears key
			// and still queues the prefix.
			if (prefix != null) {
				Engine.setProperty("userId", "other");
				Engine.setProperty("key", "");
				Engine.uiQueue.addElement(prefix);
			}
		}

		// Đặt trạng thái yêu cầu hoàn thành
		pending = false;
	}

	/**
	 * Each field runs from after its "name=" to the next '\r', so "userId=42\r" gives "42"; a
	 * literal "null" userId becomes "smart".
	 */
	private void handleLogin(String response) {
		String[] fields = { "hRet=", "status=", "userId=", "key=" };
		String[] values = new String[fields.length];
		boolean success = true;

		for (int i = 0; i < values.length; i++) {
			int fieldStart = response.indexOf(fields[i]);
			int fieldEnd = response.indexOf('\r', fieldStart);

			if (fieldStart < 0 || fieldEnd <= fieldStart) {
				success = false;
				break;
			}

			values[i] = response.substring(fieldStart + fields[i].length(),
					fieldEnd);
		}

		if (success) {
			if ("null".equals(values[2])) {
				values[2] = "smart";
			}

			Engine.setProperty("userId", values[2]);
			Engine.setProperty("key", values[3]);
		} else {
			// A failed parse of a 5 to 19 character reply sets userId "sjboy" and keeps key; any
			// other length clears both.
			if (response.length() < 20 && response.length() > 4) {
				Engine.setProperty("userId", "sjboy");
			} else {
				Engine.setProperty("userId", "");
				Engine.setProperty("key", "");
			}
		}

		Engine.uiQueue.addElement(prefix);
	}

	/**
	 * hRet "0" dispatches "upsession 0", any other hRet sends "upsession 1 <status>", and an
	 * unparsable reply sends "upsession 1".
	 */
	private static void handleUpsession(String response) {
		String[] fields = { "hRet=", "status=" };
		String[] values = new String[fields.length];
		boolean success = true;

		for (int i = 0; i < values.length; i++) {
			int fieldStart = response.indexOf(fields[i]);
			int fieldEnd = response.indexOf('\r', fieldStart);

			if (fieldStart < 0 || fieldEnd <= fieldStart) {
				success = false;
				break;
			}

			values[i] = response.substring(fieldStart + fields[i].length(),
					fieldEnd);
		}

		if (success) {
			if ("0".equals(values[0])) {
				Engine.dispatchCommand("upsession 0");
			} else {
				Engine.dispatchCommand(new StringBuffer("upsession 1 ").append(values[1])
						.toString());
			}
		} else {
			Engine.dispatchCommand("upsession 1");
		}
	}

	public static String getPrefix(HttpRequest request) {
		return request.prefix;
	}
}
