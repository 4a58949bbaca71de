/*
 * Checks SocketClient framing against StandIn's game server: echoed text reaches the screen, a
 * forced keep-alive goes out, and outgoing headers carry the numbers from received ones. It also
 * checks that a header split across reads still arrives, and that a closed server socket clears
 * currentClient and shows the disconnect line.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.net.Socket;

import org.junit.Test;

public class SocketClientTest extends Harness {
	@Test
	public void packetsTravelFramedHeadersComeBackKeepAlivePassesOver() throws Exception {
		start("Heart", "");
		process("你好 one");
		await(Engine.screen.lines, "你好 one");
		// Any value above 300 makes the next idle tick send a zero header, which StandIn logs as
		// keep-alive.
		SocketClient.idleTicks = 1000;
		await(StandIn.received, "keep-alive");
		process("two");
		await(Engine.screen.lines, "two");
		int n = StandIn.headers.size();
		// StandIn numbers a connection's greeting at a multiple of 100 and each echo one higher.
		// "你好 one" carries the greeting header and "two" carries the first echo's header.
		int greeting = (Integer) StandIn.headers.get(n - 2);
		assertTrue(greeting % 100 == 0 && greeting > 0);
		assertEquals(greeting + 1, StandIn.headers.get(n - 1));
		// Only the greeting and two echoes reach uiQueue; the keep-alive reply does not.
		assertEquals(3, shown.size());
	}

	@Test
	public void headerSplitAcrossTwoReadsStillArrives() throws Exception {
		start("Heart", "");
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		StandIn.send(packet, 1, "分两次");
		byte[] bytes = packet.toByteArray();
		OutputStream out = ((Socket) StandIn.sockets.lastElement()).getOutputStream();
		// The first write stops mid-header, so the reader must join the two reads before decoding.
		out.write(bytes, 0, 3);
		out.flush();
		Thread.sleep(200);
		out.write(bytes, 3, bytes.length - 3);
		await(Engine.screen.lines, "分两次");
	}

	@Test
	public void closedServerShowsLostConnection() throws Exception {
		start("Heart", "");
		for (Object socket : StandIn.sockets) {
			((Socket) socket).close();
		}
		await(Engine.screen.lines, "连接已断开");
		assertNull(Engine.currentClient);
	}
}
