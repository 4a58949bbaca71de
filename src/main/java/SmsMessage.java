import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.TextMessage;

/**
 * One object serves as both text and binary message and keeps each payload separately.
 */
public class SmsMessage implements BinaryMessage, TextMessage {
	String text;
	String address;
	byte[] payloadData;

	public String getPayloadText() {
		return text;
	}

	public void setPayloadText(String s) {
		text = s;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String s) {
		address = s;
	}

	/**
	 * Reports the time of this call, not of sending or receipt.
	 */
	public Date getTimestamp() {
		return new Date();
	}

	public byte[] getPayloadData() {
		return payloadData;
	}
	
	public void setPayloadData(byte[] data) {
		payloadData = data;
	}

	/**
	 * Returns a fixed type name, never the payload.
	 */
	public String toString() {
		return "javax.wireless.messaging.TextMessage";
	}
}
