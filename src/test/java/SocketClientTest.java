import static org.junit.Assert.*;

import java.net.Socket;

import org.junit.Test;

public class SocketClientTest extends Harness {
	@Test
	public void packetsTravelFramedHeadersComeBackKeepAlivePassesOver() throws Exception {
		start("Heart", "");
		process("你好 one");
		await(Engine.screen.lines, "你好 one");
		SocketClient.idleTicks = 1000;
		await(StandIn.received, "keep-alive");
		process("two");
		await(Engine.screen.lines, "two");
		int n = StandIn.headers.size();
		int greeting = (Integer) StandIn.headers.get(n - 2);
		assertTrue(greeting % 100 == 0 && greeting > 0);
		assertEquals(greeting + 1, StandIn.headers.get(n - 1));
		assertEquals(3, shown.size());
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
