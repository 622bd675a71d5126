package emailapp.sync;

import static org.junit.Assert.*;

import emailapp.MidletTestBase;
import emailapp.app.AppNavigator;
import emailapp.app.ValueCodec;
import emailapp.net.OutgoingRequest;
import emailapp.net.Session;
import emailapp.net.Transport;
import emailapp.protocol.ResponseCursor;
import emailapp.protocol.SyncResponse;
import emailapp.resources.Palette;
import emailapp.store.MailStore;
import emailapp.text.TextTemplate;
import emailapp.ui.AppEnvironment;
import emailapp.ui.Form;
import emailapp.ui.FormItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sign-in through the navigator's SyncSession against the stub server, and the reply rules under it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncTest extends MidletTestBase {

	/**
	 * Sign-in uses this login and fails unless the stub server's accounts file holds it with the
	 * password "secret".
	 */
	static final String ALICE = "alice@example.com";

	/** A SyncSession made as AppNavigator.send makes it. */
	static SyncSession session(String[] row, String url) {
		Session s = new Session();
		s.transport = new Transport(url);
		// row[3] must hold a decimal integer: Integer.parseInt throws on null or other text, and
		// the cast keeps only its low 16 bits.
		return new SyncSession(row[0], row[8], (short) Integer.parseInt(row[3]), row[8], null, row[8], "", "", "",
				row[2], "", (short) 0, new ValueCodec(), AppNavigator.instance, false, "", s);
	}

	/** The navigator's sign-in, as the editor's OK calls it; waits for the screen its reply shows. */
	static int signIn(String login, String password) throws Exception {
		// This removes index 0 until the store is empty, so the sign-in starts with no accounts.
		while (MailStore.accountCount() > 0)
			MailStore.deleteAccount(0);
		// The sign-in replaces the screen, so the screen shown before it marks when the reply has
		// arrived.
		Form before = AppEnvironment.getCurrent();
		AppNavigator.instance.saveAndSignIn(-1, null, null, login, "", password, true, null, 1, false, false);
		// A rebuilt list clears the screen (null) before it shows.
		waitFor(() -> AppEnvironment.getCurrent() != before && AppEnvironment.getCurrent() != null);
		return MailStore.findAccountIndex(login);
	}

	static String shownText() {
		return ((FormItem) AppEnvironment.getCurrent().getCurrentItem()).getText();
	}

	/**
	 * A stored account (needs-flags 0 and 1 on, field 15 "old") and its session. A new session drops
	 * replies (state 1); a first request that finds nothing listening (code 200201) makes it ready.
	 */
	static SyncSession stored(String userId) throws Exception {
		int i = MailStore.accountCount();
		MailStore.store(i, 3, "1", false);
		MailStore.store(i, 8, userId, false);
		MailStore.store(i, 2, "pw", false);
		MailStore.store(i, 15, "old", false);
		MailStore.setFlag(i, 0, true);
		MailStore.setFlag(i, 1, true);
		// The port is bound and released at once, so the first request finds nothing listening,
		// unless another process takes the port in between.
		int port;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SyncSession s = session(MailStore.getAccount(i), "http://localhost:" + port + "/sync");
		s.sendRequest(new SyncPart[] { new SyncPart("Alert", "200") }, SyncSession.STATE_DONE, AppNavigator.instance);
		waitFor(s::isReady);
		return s;
	}

	static String reply(String target, String status, String path) {
		return "<SyncML><SyncHdr><Target><LocURI>" + target + "</LocURI></Target></SyncHdr><SyncBody>"
				+ "<Status><CmdRef>0</CmdRef><Item><Source><LocURI>" + path + "</LocURI></Source></Item><Data>"
				+ status + "</Data></Status><Status><CmdRef>1</CmdRef><Data>200</Data></Status></SyncBody></SyncML>";
	}

	/**
	 * This hands a made-up reply straight to the session with no network. The session's own
	 * address is the target used when the reply has no body.
	 */
	static void deliver(SyncSession s, int http, String retryAfter, String xml) {
		SyncResponse r = new SyncResponse(http, retryAfter, xml, s.getAddress());
		OutgoingRequest req = new OutgoingRequest(new SyncPart[] { new SyncPart("Alert", "200") }, s,
				SyncSession.STATE_DONE, "1", AppNavigator.instance);
		s.dispatchWithCallback(r.getHttpCode(), null, r, SyncSession.STATE_DONE, req);
	}

	static String field(String userId, int f) {
		return MailStore.readValue(MailStore.findAccountIndex(userId), f);
	}

	@Test
	public void a_rightPasswordEnablesTheAccountAndStoresTheReplysPath() throws Exception {
		int i = signIn(ALICE, "secret");
		assertEquals(serverUrl, MailStore.readValue(i, 10));
		// Field 15 takes the part after the "/email/<type>/" prefix of the server's LocURI, here
		// "inbox-" plus the login.
		assertEquals("inbox-" + ALICE, MailStore.readValue(i, 15));
		assertFalse(MailStore.hasFlag(i, 0) || MailStore.hasFlag(i, 1));
		assertEquals(i, MailStore.getCurrentAccount());
	}

	@Test
	public void b_wrongPasswordShows401sTextAndLeavesTheAccountDisabled() throws Exception {
		int i = signIn(ALICE, "wrong");
		// Field 10 stays empty when sign-in fails, and gets the server URL when it succeeds.
		assertEquals("", MailStore.readValue(i, 10));
		assertEquals(Palette.getText(390), shownText());
	}

	@Test
	public void c_requestCarriesHeaderFieldsAndEncodedCommands() throws Exception {
		String[] row = new String[29];
		row[0] = "7"; row[2] = "pw"; row[3] = "4"; row[8] = "new@example.com";
		assertArrayEquals(new String[] { "new@example.com", "4", "new@example.com", "", "pw", "", ";userId,pwd" },
				session(row, serverUrl).headerFields());
		SyncSession s = stored("flags@example.com");
		int i = MailStore.findAccountIndex("flags@example.com");
		// The last header field depends on the needs-flags: 0 and 1 on gives ";userId,pwd", flag 0
		// off gives ";pwd", and flag 2 on gives ";cached".
		assertEquals(";userId,pwd", s.headerFields()[6]);
		MailStore.setFlag(i, 0, false);
		assertEquals(";pwd", s.headerFields()[6]);
		MailStore.setFlag(i, 2, true);
		assertEquals(";cached", s.headerFields()[6]);
		// Commands are numbered from 1, and '<', '&' and '>' in their data are escaped.
		assertEquals("<Alert><CmdID>1</CmdID><Item><Data>200</Data></Item></Alert>"
				+ "<Remove><CmdID>2</CmdID><Item><Data>a&lt;b&amp;c&gt;</Data></Item></Remove>",
				new String(TextTemplate.encode(new SyncPart[] { new SyncPart("Alert", "200"),
						new SyncPart("Remove", "a<b&c>") }, (short) 0), "UTF-8"));
	}

	@Test
	public void d_212WithRetryAfterSchedulesTheNextCheck() throws Exception {
		SyncSession s = stored("retry@example.com");
		long t0 = System.currentTimeMillis();
		deliver(s, 212, "30", reply("retry@example.com", "200", "/email/1/inbox-r"));
		long next = Long.parseLong(field("retry@example.com", 16));
		// Retry-After is in seconds. With "30", the next check lies 30000 ms after a time between
		// t0 and now.
		assertTrue(next >= t0 + 30000 && next <= System.currentTimeMillis() + 30000);
		assertEquals("1", field("retry@example.com", 18));
		assertEquals("inbox-r", field("retry@example.com", 15));
		// A Retry-After that does not parse stores Long.MAX_VALUE.
		deliver(s, 212, "soon", reply("retry@example.com", "200", "/email/1/inbox-r"));
		assertEquals(String.valueOf(Long.MAX_VALUE), field("retry@example.com", 16));
	}

	@Test
	public void e_401Or407StatusDisablesAKnownAccountWithoutTakingThePath() throws Exception {
		SyncSession s = stored("off@example.com");
		// With no body, the HTTP code 401 becomes the status, and the session is disabled.
		deliver(s, 401, null, null);
		assertFalse(s.enabled);
		assertEquals("old", field("off@example.com", 15));
		assertTrue(Long.parseLong(field("off@example.com", 16)) < System.currentTimeMillis());
		// A 407 header status disables the session even under HTTP 200, and needs-flag 1 stays on.
		deliver(s, 200, null, reply("off@example.com", "407", "/email/1/inbox-x"));
		assertFalse(s.enabled);
		assertEquals("old", field("off@example.com", 15));
		assertTrue(MailStore.hasFlag(MailStore.findAccountIndex("off@example.com"), 1));
	}

	@Test
	public void f_replyToAnotherTargetChangesNothing() throws Exception {
		SyncSession s = stored("mine@example.com");
		// The target differs from the session's address, so the path, field 16 and the needs-flags
		// keep their values.
		deliver(s, 200, null, reply("other@example.com", "200", "/email/1/inbox-o"));
		assertEquals("old", field("mine@example.com", 15));
		assertEquals("0", field("mine@example.com", 16));
		assertTrue(MailStore.hasFlag(MailStore.findAccountIndex("mine@example.com"), 0));
	}

	@Test
	public void g_replyParsingRules() {
		ResponseCursor c = new ResponseCursor();
		// An element with no closing tag is not found.
		assertFalse(SyncResponse.findElement("<a>x", 0, "a", c));
		// The search starts at offset 3, so the first element is skipped. The offset 16 is just
		// past "</a>" of the second: two elements of 8 characters each.
		assertTrue(SyncResponse.findElement("<a>1</a><a>2</a>", 3, "a", c));
		assertEquals("2", c.content);
		assertEquals(16, c.offset);
		// Only &lt;, &gt; and &amp; are decoded. "&x" stays as it is.
		assertEquals("<b> & &x", SyncResponse.getTagValue("<t>&lt;b&gt; &amp; &x</t>", "t"));
		assertNull(SyncResponse.getTagValue("<u>1</u>", "t"));
		// header status is the Data of CmdRef 0, wherever it stands; none (or no body) gives the HTTP code
		String xml = "<SyncHdr><Target><LocURI>a&amp;b</LocURI></Target></SyncHdr><SyncBody>"
				+ "<Status><CmdRef>1</CmdRef><Data>500</Data></Status><Status><CmdRef>0</CmdRef><Data>401</Data></Status><Deferred/></SyncBody>";
		SyncResponse r = new SyncResponse(200, null, xml, "req");
		assertEquals("a&b", r.getTarget());
		// The CmdRef 0 status wins, even though it stands after CmdRef 1.
		assertEquals(401, r.getStatus());
		assertTrue(r.deferred);
		r = new SyncResponse(401, null, null, "req");
		assertEquals("req", r.getTarget());
		assertEquals(401, r.getStatus());
		// A body with no header target gives "", not the request address.
		assertEquals("", new SyncResponse(200, null, "<x/>", "req").getTarget());
		// path: the first LocURI under the prefix, the part after its "/"
		assertArrayEquals(new String[] { "/email/1/in&x", "in&x" },
				SyncResponse.findLocUri("/email/1", "<LocURI>/sync</LocURI><LocURI>/email/1/in&amp;x</LocURI>"));
		assertArrayEquals(new String[] { "/email/1", "" }, SyncResponse.findLocUri("/email/1", "<LocURI>/email/1</LocURI>"));
		assertArrayEquals(new String[] { "", "" }, SyncResponse.findLocUri("/email/1", "<LocURI>/sync</LocURI>"));
		// codes: the table's text (401 through the variant map), else the general error
		assertEquals(Palette.getText(390), SyncResponse.describeStatus(401));
		assertEquals(Palette.getText(394), SyncResponse.describeStatus(403));
		assertEquals(Palette.getText(388), SyncResponse.describeStatus(404));
	}

	/**
	 * The z_ prefix makes NAME_ASCENDING run this test last, after the tests that sign in against
	 * the server it stops.
	 */
	@Test
	public void z_serverStoppedShowsTheConnectionErrorText() throws Exception {
		server.destroy();
		// The process has exited before sign-in, so the request cannot connect.
		server.waitFor();
		int i = signIn(ALICE, "secret");
		assertEquals("", MailStore.readValue(i, 10));
		assertEquals(Palette.getText(370), shownText());
	}
}
