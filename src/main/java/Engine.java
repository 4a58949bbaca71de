/*
 * Shows text and selectable commands from the game server on a Canvas, and turns key presses and
 * typed input into outgoing commands. The constructor loads stored settings, starts a SocketClient
 * and its own thread. That thread takes strings off uiQueue one at a time and hands each to
 * showNext. showNext either opens a TextBox, starts an HttpRequest, or rebuilds the parallel lines
 * and commands vectors that paint draws. Chosen or typed commands go through process, which passes
 * them to HelperCommands and queues the result on sendQueue for the socket thread.
 */
import java.io.*;
import java.util.*;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Engine extends Canvas implements Painter, CommandListener, Runnable {
	/**
	 * Both point at the most recently built Engine; dispatchCommand and the tests reach process
	 * through commandProcessor.
	 */
	public static Engine screen, commandProcessor;
	public static Object receiveHandler;
	public static Display settingsParent;
	public static boolean running;
	public static SocketClient currentClient;
	/**
	 * uiQueue holds strings to display, consumed from the head by run. sendQueue holds commands
	 * that SocketClient writes. receivedHeaders holds byte arrays whose first four bytes
	 * SocketClient.write copies into the next outgoing header.
	 */
	public static Vector uiQueue = new Vector(), sendQueue = new Vector(), receivedHeaders = new Vector();
	static MIDlet midlet;
	private static Hashtable properties = new Hashtable();
	private final HelperCommands helperCommands;
	/**
	 * lines and commands always grow together. commands.elementAt(i) is the command for
	 * lines.elementAt(i), or null for a plain text line that cannot be selected. selected indexes
	 * both and is -1 when nothing is selectable.
	 */
	final Vector lines = new Vector(), commands = new Vector();
	int selected;
	private String inputPrefix;

	public Engine(MIDlet heart, Display display) {
		midlet = heart;
		// Must run before getProperty("server") below, so a stored server setting overrides the
		// application property.
		loadProperties();
		screen = commandProcessor = this;
		helperCommands = new HelperCommands();
		receiveHandler = this;
		settingsParent = display;
		running = true;
		addCommand(new Command("菜单", Command.SCREEN, 1));
		setCommandListener(this);
		currentClient = new SocketClient(getProperty("server"));
		currentClient.start();
		new Thread(this).start();
	}

	/**
	 * Holds this object's monitor except while in wait, so a notify on this object (as
	 * SocketClient.notifyReceived does with receiveHandler) wakes it before the 100 ms timeout.
	 * Each pass shows only one queued string, so messages are handled in arrival order.
	 */
	public synchronized void run() {
		try {
			while (running) {
				if (uiQueue.isEmpty()) {
					wait(100);
				} else {
					showNext(uiQueue);
					repaint();
				}
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Record 1 holds every pair as back-to-back writeUTF key and value strings, read until no
	 * bytes remain. On an exception the stack trace is printed and the map keeps the pairs read so
	 * far.
	 */
	public static void loadProperties() {
		properties = new Hashtable();
		try {
			RecordStore rs = RecordStore.openRecordStore("settings", true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				while (in.available() > 0) {
					properties.put(in.readUTF(), in.readUTF());
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getProperty(String key) {
		String value = (String) properties.get(key);
		// A stored value wins. Otherwise, and only when a MIDlet is set, the application property
		// is used; with no MIDlet an unknown key gives null.
		return value != null || midlet == null ? value : midlet.getAppProperty(key);
	}

	/**
	 * A null or empty value removes the key, so later reads fall back to the application property.
	 * Each call rewrites the whole table into record 1; in an empty store addRecord creates it,
	 * and RMS numbers the first record 1. Pair order does not matter to loadProperties.
	 */
	public static void setProperty(String key, String value) {
		if (value == null || value.length() == 0) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (Enumeration e = properties.keys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				out.writeUTF(k);
				out.writeUTF((String) properties.get(k));
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("settings", true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * XORs each byte in place with key, so the same call both encodes and decodes. For example,
	 * with key 0x25 the byte 0x41 becomes 0x64, and 0x64 becomes 0x41 again.
	 */
	public static void decodePacket(byte[] body, byte key) {
		for (int i = 0; i < body.length; i++) {
			body[i] ^= key;
		}
	}

	public static void dispatchCommand(String command) {
		commandProcessor.process(command);
	}

	public void process(String command) {
		if (command.length() == 0) {
			return;
		}
		command = helperCommands.handleCommand(command);
		if (command.charAt(0) != '\u001b') {
			sendQueue.addElement(command);
		}
	}

	/**
	 * On the canvas the only command is the menu one, which queues a menu tag followed by
	 * HelperCommands.shortMenu. Otherwise d is the TextBox from showNext: either button returns to
	 * the canvas, and only OK sends inputPrefix plus the typed text.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == this) {
			uiQueue.addElement("<menu>菜单" + HelperCommands.shortMenu);
			return;
		}
		settingsParent.setCurrent(this);
		if (c.getCommandType() == Command.OK) {
			process(inputPrefix + ((TextBox) d).getString());
		}
	}

	/**
	 * A key that HelperCommands.filterKey maps to -1000 gets no further handling here.
	 */
	protected void keyPressed(int key) {
		key = HelperCommands.filterKey(key);
		if (key != -1000) {
			adjustKey(key);
		}
	}

	public int adjustKey(int key) {
		// KEY_NUM5 counts as FIRE whatever getGameAction maps it to. FIRE runs the selected item's
		// command only when one is selected. UP or DOWN move the selection and repaint. The game
		// action is returned.
		int action = key == KEY_NUM5 ? FIRE : getGameAction(key);
		if (action == FIRE && selected >= 0) {
			process((String) commands.elementAt(selected));
		} else if (action == UP || action == DOWN) {
			select(action == UP ? -1 : 1);
			repaint();
		}
		return action;
	}

	private void select(int step) {
		// Walks from selected + step in the given direction to the first non-null command. If
		// there is none, selected is unchanged, so with selected at -1 and no items it stays -1.
		for (int i = selected + step; i >= 0 && i < commands.size(); i += step) {
			if (commands.elementAt(i) != null) {
				selected = i;
				return;
			}
		}
	}

	/**
	 * Parses "<tag(opt)(opt)...>body". An option "x:P" sets the prefix put before every command,
	 * and "c:L" gives a |-separated item list shown under plain text. For example,
	 * "<menu(g:a)(x:go )>Where|[north]North|[south]South" yields tag "menu" and prefix "go ". It
	 * shows the lines Where, North and South, and the last two carry the commands "go north" and
	 * "go south". Any parse failure is printed and the message dropped. The result is always 0.
	 */
	public byte showNext(Vector queue) {
		String s = queue.elementAt(0).toString();
		queue.removeElementAt(0);
		String tag = "", prefix = "", choices = "";
		Vector options = new Vector();
		try {
			if (s.startsWith("<") && s.indexOf('>') > 0) {
				int i = 1;
				// Stops at the first '(' or '>'. The earlier check guarantees a '>' exists, so the
				// index stays inside the string.
				while ("(>".indexOf(s.charAt(i)) < 0) {
					i++;
				}
				tag = s.substring(1, i);
				// Each pass takes the text between '(' and the next ')' as one option, so options
				// cannot contain ')'. i ends on the closing '>', which substring(i + 1) skips.
				for (int j; s.charAt(i) == '(' && (j = s.indexOf(')', i)) > 0; i = j + 1) {
					String option = s.substring(i + 1, j);
					options.addElement(option);
					prefix = option.startsWith("x:") ? option.substring(2) : prefix;
					choices = option.startsWith("c:") ? option.substring(2) : choices;
				}
				s = s.substring(i + 1);
			}
			// Needs at least two options: the second is the maximum text length and the body
			// becomes the box title.
			if (tag.equals("input")) {
				TextBox box = new TextBox(s, "", Integer.parseInt((String) options.elementAt(1)), TextField.ANY);
				box.addCommand(new Command("确定", Command.OK, 1));
				box.addCommand(new Command("返回", Command.BACK, 1));
				box.setCommandListener(this);
				inputPrefix = prefix;
				settingsParent.setCurrent(box);
			} else if (tag.equals("http")) {
				// Proxy mode is on whenever a "proxy" property exists. The first option is parsed
				// as a byte request kind and the second is the URL. An optional third option is
				// sent as a UTF-8 body, and the message body is passed along as text.
				new HttpRequest().send(getProperty("proxy") != null, (String) options.elementAt(1),
						options.size() > 2 ? ((String) options.elementAt(2)).getBytes("UTF-8") : null, s,
						(byte) Integer.parseInt((String) options.elementAt(0)));
			} else {
				// Any other tag, or no tag, replaces the whole screen content.
				lines.removeAllElements();
				commands.removeAllElements();
				if (tag.equals("menu")) {
					items(s, prefix);
				} else {
					wrap(s);
					items(choices, prefix);
				}
				// Resets the selection, then select(1) picks the first selectable line, or leaves
				// -1 when there is none.
				selected = -1;
				select(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * split drops empty parts. A part "[cmd]label" adds a selectable line whose command is prefix
	 * + cmd; any other part is wrapped as plain text.
	 */
	private void items(String s, String prefix) {
		Vector parts = TextUtil.split(s);
		for (int i = 0; i < parts.size(); i++) {
			String part = (String) parts.elementAt(i);
			int end = part.indexOf(']');
			if (part.startsWith("[") && end > 0) {
				lines.addElement(part.substring(end + 1));
				commands.addElement(prefix + part.substring(1, end));
			} else {
				wrap(part);
			}
		}
	}

	/**
	 * Characters below 4 are colour codes for paint and take no width. A line breaks at '\n',
	 * which is dropped, or when the running width passes the canvas width minus 4; the overflowing
	 * character starts the next line. For example, with 10 px characters on a 100 px canvas, the
	 * 10th character brings the width to 100 > 96, so lines hold 9 characters.
	 */
	private void wrap(String s) {
		Font font = Font.getDefaultFont();
		int width = 0, start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			width += c < 4 ? 0 : font.charWidth(c);
			if (c == '\n' || width > getWidth() - 4) {
				lines.addElement(s.substring(start, i));
				commands.addElement(null);
				start = c == '\n' ? i + 1 : i;
				width = c == '\n' ? 0 : font.charWidth(c);
			}
		}
		lines.addElement(s.substring(start));
		commands.addElement(null);
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		Font font = Font.getDefaultFont();
		int height = font.getHeight(), colour = 0;
		for (int i = Math.max(0, selected + 1 - getHeight() / height), y = 0; i < lines.size(); i++, y += height) {
			String line = (String) lines.elementAt(i);
			if (i == selected) {
				g.setColor(0xC0C0C0);
				g.fillRect(0, y, getWidth(), height);
			}
			for (int k = 0, x = 2; k < line.length(); k++) {
				char c = line.charAt(k);
				if (c < 4) {
					colour = c == 1 ? 0xFF0000 : c == 2 ? 0x0000FF : 0;
				} else {
					g.setColor(colour);
					g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
					x += font.charWidth(c);
				}
			}
		}
	}
}
