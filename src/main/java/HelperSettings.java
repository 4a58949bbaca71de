/*
 * Holds the helper options in one lazily created shared instance. TextUtil loads and saves them
 * through Engine properties, and packets is a |-separated list that getPackets splits.
 */
import java.util.Vector;

public class HelperSettings {
	public static boolean busy;
	private static HelperSettings instance;
	private long speed = 100;
	private boolean blood;
	String packets = "";
	int order;

	public static HelperSettings getInstance() {
		if (instance == null) {
			instance = new HelperSettings();
		}
		return instance;
	}

	public long getSpeed() { return speed; }
	public void setSpeed(long speed) { this.speed = speed; }
	public boolean isBloodEnabled() { return blood; }
	public void setBloodEnabled(boolean blood) { this.blood = blood; }
	public Vector getPackets() { return TextUtil.split(packets); }
}
