/*
 * Shared test setup. Once per JVM it starts StandIn on two free ports, gives user.home a fresh
 * temporary directory, and replaces Engine.uiQueue with a Vector that also copies every added
 * message into shown. start launches a MIDlet in the MicroEmulator Headless runner with an edited
 * JAD, and stop destroys it after each test. await polls up to 100 times at 50 ms for text to
 * appear.
 */
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.file.*;
import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

public abstract class Harness {
	static final Vector shown = new Vector();
	static int gamePort, httpPort;

	@BeforeClass
	public static void standIn() throws Exception {
		// @BeforeClass runs for every test class, but static fields last for the JVM, so the
		// servers start only once.
		if (gamePort == 0) {
			gamePort = freePort();
			httpPort = freePort();
			StandIn.main(new String[] { "" + gamePort, "" + httpPort });
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
			// Only addElement is recorded, which is the call every shown producer uses. The
			// replacement must be in place before Engine code queues anything.
			Engine.uiQueue = new Vector() {
				public synchronized void addElement(Object o) {
					shown.addElement(o);
					super.addElement(o);
				}
			};
			Message.addListener((level, title, text, e) -> shown.addElement(text));
		}
	}

	/**
	 * The port is free once the socket closes, though nothing reserves it until StandIn binds it.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void start(String midlet, String extra) throws Exception {
		shown.clear();
		Engine.receivedHeaders.clear();
		// Points the JAD's ":7000" address at the test game port, then appends zhuoTimeOut: 1500
		// and the extra lines; extra must end with a newline.
		String jad = Files.readString(Paths.get("Heart.jad")).replace(":7000", ":" + gamePort) + "zhuoTimeOut: 1500\n" + extra;
		Path file = Files.writeString(Files.createTempFile("heart", ".jad"), jad);
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--propertiesjad", file.toString(), midlet });
		if (midlet.equals("Heart")) {
			// For Heart, waiting for the greeting StandIn sends on connect ensures the socket is
			// up before the test continues.
			await(Engine.screen.lines, "欢迎");
		}
	}

	@After
	public void stop() throws Exception {
		// Setting midlet to null makes a second stop, explicit and then @After, do nothing.
		if (Engine.midlet != null) {
			((Heart) Engine.midlet).destroyApp(true);
			Engine.midlet = null;
		}
		Thread.sleep(300);
	}

	static void await(Vector where, String text) throws Exception {
		// Matches against toString, so text can be found inside a longer entry or across the ", "
		// separators. After a match it sleeps another 100 ms.
		for (int i = 0; i < 100 && !where.toString().contains(text); i++) {
			Thread.sleep(50);
		}
		assertTrue(text + " not in " + where, where.toString().contains(text));
		Thread.sleep(100);
	}

	static void process(String command) {
		Engine.commandProcessor.process(command);
	}

	static Displayable current(Class type) throws Exception {
		// Returns whatever is current even after the wait runs out, so a caller's cast then fails.
		for (int i = 0; i < 100 && !type.isInstance(Engine.settingsParent.getCurrent()); i++) {
			Thread.sleep(50);
		}
		return Engine.settingsParent.getCurrent();
	}

	static void press(CommandListener listener, Displayable d, int type) {
		listener.commandAction(new Command("", type, 1), d);
	}
}
