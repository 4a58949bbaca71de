/*
 * Lets code written for HttpConnection send its request body as a text message to the address in
 * the "sms" property. The method and request properties are only stored. Header, URL and date
 * getters return null, zero or the given default, the response code is always HTTP_OK, and the
 * response body is empty.
 */
import java.io.*;
import java.util.Hashtable;

import javax.microedition.io.*;
import javax.wireless.messaging.MessageConnection;

public class SmsConnection implements HttpConnection {
	private final Hashtable properties = new Hashtable();
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private String method = GET;

	/**
	 * A RuntimeException from Connector.open is swallowed, so it and a non-message connection both
	 * end as an IOException; an IOException from open propagates as is. The same bytes go out as
	 * payload data and as UTF-8 text. The connection is closed only after send returns.
	 */
	public InputStream openInputStream() throws IOException {
		Connection connection = null;
		try {
			connection = Connector.open(Engine.getProperty("sms"));
		} catch (RuntimeException e) {
		}
		if (!(connection instanceof MessageConnection)) {
			throw new IOException("no message connection");
		}
		SmsMessage message = new SmsMessage();
		message.setAddress(Engine.getProperty("sms"));
		message.setPayloadData(body.toByteArray());
		message.setPayloadText(new String(body.toByteArray(), "UTF-8"));
		((MessageConnection) connection).send(message);
		connection.close();
		// An empty stream means readers see end of data at once.
		return new ByteArrayInputStream(new byte[0]);
	}

	public DataInputStream openDataInputStream() throws IOException { return new DataInputStream(openInputStream()); }
	/**
	 * Every call returns the same buffer, so writes from several calls accumulate, and close does
	 * not clear them.
	 */
	public OutputStream openOutputStream() { return body; }
	public DataOutputStream openDataOutputStream() { return new DataOutputStream(body); }
	public void setRequestMethod(String method) { this.method = method; }
	public String getRequestMethod() { return method; }
	public void setRequestProperty(String key, String value) { properties.put(key, value); }
	public String getRequestProperty(String key) { return (String) properties.get(key); }
	public int getResponseCode() { return HTTP_OK; }
	public String getResponseMessage() { return "OK"; }
	public String getURL() { return null; }
	public String getProtocol() { return "sms"; }
	public String getHost() { return null; }
	public String getFile() { return null; }
	public String getRef() { return null; }
	public String getQuery() { return null; }
	public int getPort() { return 0; }
	public long getExpiration() { return 0; }
	public long getDate() { return 0; }
	public long getLastModified() { return 0; }
	public String getHeaderField(String name) { return null; }
	public int getHeaderFieldInt(String name, int def) { return def; }
	public long getHeaderFieldDate(String name, long def) { return def; }
	public String getHeaderField(int n) { return null; }
	public String getHeaderFieldKey(int n) { return null; }
	public String getType() { return null; }
	public String getEncoding() { return null; }
	public long getLength() { return 0; }
	public void close() { }
}
