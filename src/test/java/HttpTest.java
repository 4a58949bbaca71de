/*
 * Exercises the http tag against StandIn's web server. It covers a login storing userId and key,
 * and kind 1 showing the prefix plus the reply for GET and POST. It also covers kind 2 reporting a
 * billing answer to the game server, a timeout showing the prefix once, proxy mode retrying past a
 * gateway page, and an sms URL.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;

public class HttpTest extends Harness {
	String web = "http://127.0.0.1:" + httpPort;

	@Test
	public void loginStoresSessionOrFollowsFailureRules() throws Exception {
		start("Heart", "");
		process("<http(0)(" + web + "/login?u=bob)>logged");
		await(shown, "logged");
		assertEquals("bob", Engine.getProperty("userId"));
		assertNotNull(Engine.getProperty("key"));
		// StandIn echoes the query, which holds no login fields; the expected userId becomes
		// "sjboy".
		process("<http(0)(" + web + "/other?short)>odd");
		await(shown, "odd");
		assertEquals("sjboy", Engine.getProperty("userId"));
	}

	@Test
	public void pageShownAfterPrefixByGetAndPost() throws Exception {
		start("Heart", "");
		// StandIn echoes the query for a GET and the body for a POST, so the screen shows the
		// prefix followed by that text.
		process("<http(1)(" + web + "/page?q=1)>P:");
		await(Engine.screen.lines, "P:q=1");
		process("<http(1)(" + web + "/page)(posted)>P:");
		await(Engine.screen.lines, "P:posted");
	}

	@Test
	public void upsessionReportsBillingAnswerToGameServer() throws Exception {
		start("Heart", "");
		// /upsession answers hRet=1 and status unpaid. Posting hRet=0 and status=0 to /echo must
		// give "upsession 0".
		process("<http(2)(" + web + "/upsession)>");
		await(StandIn.received, "upsession 1 unpaid");
		process("<http(2)(" + web + "/echo)(hRet=0\r\nstatus=0\r\n)>");
		await(StandIn.received, "upsession 0");
	}

	@Test
	public void silentServerShowsPrefixOnceAfterTimeout() throws Exception {
		start("Heart", "");
		// This socket never accepts a request, so with zhuoTimeOut 1500 the prefix must not show
		// at 1 s, only later, and only once.
		try (ServerSocket silent = new ServerSocket(0)) {
			process("<http(1)(http://127.0.0.1:" + silent.getLocalPort() + "/x)>late");
			Thread.sleep(1000);
			assertFalse(shown.contains("late"));
			await(shown, "late");
		}
		Thread.sleep(500);
		assertEquals(1, Collections.frequency(shown, "late"));
	}

	@Test
	public void proxyModeRetriesPastGatewayNotice() throws Exception {
		// StandIn answers the first proxied request with a WAP gateway page, so the same GET must
		// arrive twice with X-Online-Host set.
		start("Heart", "proxy: 127.0.0.1:" + httpPort + "\n");
		process("<http(1)(http://game.example/page?via)>P:");
		await(Engine.screen.lines, "P:via");
		assertEquals(2, Collections.frequency(StandIn.received, "GET /page?via game.example"));
	}

	@Test
	public void smsRequestEndsInFailurePath() throws Exception {
		start("Heart", "");
		process("<http(1)(sms://5550100/page)>S:");
		await(shown, "S:");
		assertEquals("other", Engine.getProperty("userId"));
	}
}
