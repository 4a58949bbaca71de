/*
 * Drives Engine inside the headless emulator against StandIn. It checks that keys select and send
 * a menu command and that input boxes send their prefix and text. It also checks that destroying
 * the MIDlet closes the socket and that a second MIDlet sees a stored login or none.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.*;

import org.junit.Test;

public class EngineTest extends Harness {
	@Test
	public void menuItemChosenWithKeysSendsItsCommand() throws Exception {
		start("Heart", "");
		Engine.screen.commandAction(null, Engine.screen);
		await(Engine.screen.lines, "菜单");
		// Where is plain text, so selection starts on North; one DOWN moves to South and KEY_NUM5
		// fires "go south", which StandIn records.
		process("<menu(g:a)(x:go )>Where|[north]North|[south]South");
		await(Engine.screen.lines, "South");
		assertEquals(Arrays.asList("Where", "North", "South"), Engine.screen.lines);
		Engine.screen.keyPressed(Engine.screen.getKeyCode(Canvas.DOWN));
		Engine.screen.keyPressed(Canvas.KEY_NUM5);
		await(StandIn.received, "go south");
	}

	@Test
	public void inputTextGoesOutWithPrefixAndEmptyInputSendsNothing() throws Exception {
		start("Heart", "");
		// The second option, 20, is the box's maximum length; the x: option makes the prefix "say
		// ".
		process("<input(@)(20)(x:say )>Talk");
		TextBox box = (TextBox) current(TextBox.class);
		box.setString("hi");
		press(Engine.screen, box, Command.OK);
		await(StandIn.received, "say hi");
		// With no x: option and empty text, process gets an empty string and sends nothing, so the
		// last three received entries come only from the test's own process calls and typed input.
		process("<input(@)(9)>Code");
		press(Engine.screen, current(TextBox.class), Command.OK);
		process("after");
		await(StandIn.received, "after");
		int n = StandIn.received.size();
		assertEquals(Arrays.asList("say hi", "<input(@)(9)>Code", "after"), StandIn.received.subList(n - 3, n));
	}

	@Test
	public void destroyEndsTheConnection() throws Exception {
		start("Heart", "");
		StandIn.received.clear();
		stop();
		// StandIn logs "closed" when reading from its socket fails.
		await(StandIn.received, "closed");
	}

	@Test
	public void adPageGetsTheStoredSessionOrNone() throws Exception {
		start("Heart", "");
		process("<http(0)(http://127.0.0.1:" + httpPort + "/login?u=ann)>in");
		await(shown, "in");
		stop();
		start("Heart2", "");
		await(shown, "ad.jsp?u=ann&p=");
		start("Heart", "");
		process("<http(0)(http://127.0.0.1:" + freePort() + "/login)>failed");
		await(shown, "failed");
		stop();
		start("Heart2", "");
		await(shown, "ad.jsp");
		assertFalse(shown.toString().contains("?u="));
	}
}
