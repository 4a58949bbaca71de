import java.util.Vector;

public class TextUtil {
	public static String emphasize(String s) {
		return "\u0001" + s + "\u0003";
	}

	public static String highlight(String s) {
		return "\u0002" + s + "\u0003";
	}

	public static void showMessage(String text, Vector queue) {
		queue.addElement(text);
	}

	public static void showTitledMessage(String title, String text, Vector queue) {
		queue.addElement(title + "\n" + text);
	}

	public static Vector split(String s) {
		Vector parts = new Vector();
		for (int i = 0, j; s != null && i < s.length(); i = j + 1) {
			j = (s + "|").indexOf('|', i);
			if (j > i) {
				parts.addElement(s.substring(i, j));
			}
		}
		return parts;
	}

	public static void init() {
		HelperSettings settings = HelperSettings.getInstance();
		settings.setSpeed(Long.parseLong(value("speed", "100")));
		settings.setBloodEnabled("on".equals(Engine.getProperty("blood")));
		settings.packets = value("packets", "");
		settings.order = Integer.parseInt(value("order", "0"));
	}

	private static String value(String key, String otherwise) {
		String value = Engine.getProperty(key);
		return value == null ? otherwise : value;
	}

	public static void save() {
		HelperSettings settings = HelperSettings.getInstance();
		Engine.setProperty("speed", String.valueOf(settings.getSpeed()));
		Engine.setProperty("blood", settings.isBloodEnabled() ? "on" : "off");
		Engine.setProperty("packets", settings.packets);
		Engine.setProperty("order", String.valueOf(settings.order));
	}
}
