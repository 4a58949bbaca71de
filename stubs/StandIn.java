/*
 * Stand-in for the game server and the sign-in/billing web server, which cannot be had here.
 * Run: java stubs/StandIn.java GAMEPORT HTTPPORT (on 127.0.0.1).
 */
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;

public class StandIn {
	public static final Vector received = new Vector(), headers = new Vector(), sockets = new Vector();
	static boolean proxied;

	public static void main(String[] args) throws Exception {
		ServerSocket game = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				for (int n = 100;; n += 100) {
					Socket s = game.accept();
					sockets.add(s);
					int first = n;
					new Thread(() -> serve(s, first)).start();
				}
			} catch (IOException e) {
			}
		}).start();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		http.createContext("/", x -> {
			String path = x.getRequestURI().getPath(), query = x.getRequestURI().getQuery(), proxy = x.getRequestHeaders().getFirst("X-Online-Host");
			String answer = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			received.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + proxy);
			if (proxy != null && !proxied) {
				proxied = true;
				answer = "<wml><card><p>WAP gateway</p></card></wml>";
			} else if (path.equals("/login")) {
				String user = query != null && query.startsWith("u=") ? query.substring(2) : "player";
				answer = "hRet=0\r\nstatus=0\r\nuserId=" + user + "\r\nkey=" + new Random().nextInt(1000000) + "\r\n";
			} else if (path.equals("/upsession")) {
				answer = "hRet=1\r\nstatus=unpaid\r\n";
			} else if (answer.isEmpty()) {
				answer = query == null ? "" : query;
			}
			byte[] bytes = answer.getBytes("UTF-8");
			x.sendResponseHeaders(200, bytes.length);
			x.getResponseBody().write(bytes);
			x.close();
		});
		http.start();
	}

	static void serve(Socket socket, int sequence) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			send(out, sequence, "欢迎来到替身游戏服务器");
			for (byte[] header = new byte[6];;) {
				in.readFully(header);
				if (Arrays.equals(header, new byte[6])) {
					received.add("keep-alive");
					out.write(header);
				} else {
					byte[] body = new byte[((header[4] & 255) | (header[5] & 255) << 8) ^ 42405];
					in.readFully(body);
					String text = new String(code(body, header[4]), "UTF-8");
					headers.add(ByteBuffer.wrap(header).getInt());
					received.add(text);
					send(out, ++sequence, text);
				}
			}
		} catch (IOException e) {
			received.add("closed");
		}
	}

	static void send(OutputStream out, int sequence, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		int length = body.length ^ 42405;
		out.write(ByteBuffer.allocate(6).putInt(sequence).put((byte) length).put((byte) (length >> 8)).array());
		out.write(code(body, (byte) length));
	}

	static byte[] code(byte[] body, byte key) {
		for (int i = 0; i < body.length; i++) {
			body[i] ^= key;
		}
		return body;
	}
}
