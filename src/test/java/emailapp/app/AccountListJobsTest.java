package emailapp.app;

import static org.junit.Assert.*;

import emailapp.MidletTestBase;
import emailapp.store.MailStore;
import emailapp.ui.AppEnvironment;
import emailapp.ui.Form;
import emailapp.ui.FormItem;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Edit, delete, settings, help and the account limit, pause and exit of the account list, through
 * the real MIDlet's screens against the stub server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountListJobsTest extends MidletTestBase {

	static AppNavigator nav() {
		return AppNavigator.instance;
	}

	static Form cur() {
		return AppEnvironment.getCurrent();
	}

	/**
	 * Only the target's own class is searched, matching by name and argument count. The first
	 * match wins.
	 */
	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		throw new NoSuchMethodException(name);
	}

	/** The command labelled label that the current screen offers, or null. */
	static Command cmd(String label) throws Exception {
		Form f = cur();
		for (Object c : f == null ? new Vector<>() : (Vector<?>) call(f, "getOfferedCommands"))
			if (((Command) c).getLabel().equals(label))
				return (Command) c;
		return null;
	}

	static void fire(String label) throws Exception {
		Command c = cmd(label);
		assertNotNull(label, c);
		// The handler runs on the test thread, so it has finished when this returns.
		call(cur(), "commandAction", c);
	}

	static void key(int action) throws Exception {
		call(cur(), "keyPressed", action);
	}

	/** FIRE on the focused field, the text typed in the TextBox, then its OK. */
	static void type(String text) throws Exception {
		// Reads AppEnvironment's static textBox and canvas, and hands OK to the canvas as its
		// command listener.
		key(Canvas.FIRE);
		TextBox box = (TextBox) field("textBox");
		box.setString(text);
		((CommandListener) field("canvas")).commandAction(Form.okCommand, box);
	}

	static Object field(String name) throws Exception {
		java.lang.reflect.Field f = AppEnvironment.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The account list, shown anew. */
	static Form home() throws Exception {
		nav().showAccountList();
		// Being offered #470 is what marks the account list.
		waitFor(() -> cmd("#470") != null);
		return cur();
	}

	/** Adds an account the way the editor's OK does and waits for its sign-in reply. */
	static int add(String login, String suffix, String password, int type) throws Exception {
		Form before = home();
		nav().saveAndSignIn(-1, null, null, login, suffix, password, false, null, type, true, true);
		// Either #470 or #512 being offered shows that the sign-in reply has been handled.
		waitFor(() -> cur() != before && (cmd("#470") != null || cmd("#512") != null));
		return MailStore.findAccountIndex(login.indexOf('@') < 0 ? login + suffix : login);
	}

	static int records() throws Exception {
		// Passing true creates the store when it is missing, so an empty store counts 0 instead of
		// throwing.
		RecordStore rs = RecordStore.openRecordStore("accounts", true);
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}

	@Test
	public void a_editChangedLoginAsksThenResendsOrReturns() throws Exception {
		int i = add("alice", "@example.com", "secret", 1);
		assertEquals(serverUrl, MailStore.readValue(i, 10));
		home();
		fire("#474");
		waitFor(() -> cmd("#529") != null);
		Form editor = cur();
		type("bob");
		fire("#529");
		// A changed login asks first. #511 returns to the same editor and leaves the stored login
		// (field 5) as alice, while #525 replays the send.
		assertNotNull(cmd("#525"));
		fire("#511");
		assertSame(editor, cur());
		assertEquals("alice", MailStore.readValue(i, 5));
		fire("#529");
		fire("#525");
		// The replayed send stores the new login and signs it in: the stub refuses bob.
		assertEquals("bob@example.com", MailStore.readValue(i, 8));
		// The stub refuses bob, so field 10 ends up cleared and #512 is offered.
		waitFor(() -> "".equals(MailStore.readValue(i, 10)) && cmd("#512") != null);
	}

	@Test
	public void b_deleteAsksThenRemovesAndTellsTheServer() throws Exception {
		int i = add("alice@example.com", "", "secret", 2);
		assertTrue(MailStore.isEnabled(i));
		Vector<String> got = new Vector<>();
		// Every request is recorded and answered 500, so only what the client sends is checked.
		HttpServer rec = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		rec.createContext("/", ex -> {
			got.add(new java.util.Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		rec.start();
		try {
			// The account's own server (field 10) is told, here a recorder standing for the stub.
			MailStore.store(i, 10, "http://localhost:" + rec.getAddress().getPort() + "/sync", true);
			home();
			int n = MailStore.accountCount(), r = records();
			// #473 asks first; #511 keeps both the account and its record, and the focus stays on
			// its row.
			fire("#473");
			fire("#511");
			assertEquals(n, MailStore.accountCount());
			assertEquals(r, records());
			assertEquals(i, Integer.parseInt(cur().getCurrentItem().getKey()));
			fire("#473");
			fire("#525");
			assertEquals(-1, MailStore.findAccountIndex("alice@example.com"));
			assertEquals(n - 1, MailStore.accountCount());
			// One RMS record per account, so the record count drops along with it.
			assertEquals(r - 1, records());
			waitFor(() -> got.size() == 1);
			assertTrue(got.get(0), got.get(0).contains("<UserId>alice@example.com</UserId>"));
			assertTrue(got.get(0), got.get(0).contains("<Remove>"));
			assertNotNull(cmd("#470"));
		} finally {
			rec.stop(0);
		}
	}

	@Test
	public void c_settingsSaveOnOkOnly() throws Exception {
		home();
		// Each round flips the four settings by pressing FIRE on consecutive rows. #513 comes
		// first and must leave them unchanged, so before still holds when #527 must store 1 -
		// before.
		short[] keys = { 1, 2, 3, 9 };
		short[] before = new short[4];
		for (int k = 0; k < 4; k++)
			before[k] = MailStore.readSetting(keys[k]);
		for (String end : new String[] { "#513", "#527" }) {
			fire("#470");
			for (int k = 0; k < 4; k++) {
				if (k > 0)
					key(Canvas.DOWN);
				key(Canvas.FIRE);
			}
			fire(end);
			assertNotNull(cmd("#470"));
			for (int k = 0; k < 4; k++)
				assertEquals("setting " + keys[k] + " after " + end, end.equals("#513") ? before[k] : 1 - before[k],
						MailStore.readSetting(keys[k]));
		}
	}

	@Test
	public void d_helpAndAccountLimit() throws Exception {
		home();
		fire("#128");
		assertNull(cmd("#470"));
		fire("#512");
		assertNotNull(cmd("#470"));
		// Fills up to the ten-account limit. The keyless row then shows a #373 text instead of an
		// editor, and the count stays at ten.
		for (int n = MailStore.accountCount(); n < 10; n++)
			add("u" + n + "@example.com", "", "x", 2);
		assertEquals(10, MailStore.accountCount());
		home();
		while (cur().getCurrentItem().getKey() != null)
			key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertTrue(((FormItem) cur().getCurrentItem()).getText().startsWith("#373"));
		fire("#512");
		assertNotNull(cmd("#470"));
		assertEquals(10, MailStore.accountCount());
	}

	@Test
	public void z_pauseResumeThenExit() throws Exception {
		// A folder worker's late save would mark the list for a rebuild, which clears the screen
		// while paused; the workers stop first.
		java.lang.reflect.Field sessions = AppNavigator.class.getDeclaredField("sessions");
		sessions.setAccessible(true);
		for (Object s : (Vector<?>) sessions.get(nav()))
			((emailapp.sync.SyncSession) s).shutdown(false);
		home();
		fire("#128");
		Form help = cur();
		MIDletBridge.getMIDletAccess(AppContext.midlet).pauseApp();
		assertTrue(nav().paused);
		// getMailList while paused must not replace the shown screen.
		AppContext.getMailList();
		assertSame(help, cur());
		MIDletBridge.getMIDletAccess(AppContext.midlet).startApp();
		assertTrue(nav().isRunning() && !nav().paused);
		AppContext.getMailList();
		key(Canvas.DOWN);
		int row = Integer.parseInt(cur().getCurrentItem().getKey());
		fire("#514");
		assertFalse(nav().isRunning());
		// Exit destroys the MIDlet, so the emulator keeps no context for it.
		assertNull(MIDletBridge.getMIDletContext(AppContext.midlet));
		// The row focused at exit is kept as the current account.
		RecordStore rs = RecordStore.openRecordStore("settings", false);
		assertEquals(row, new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1))).readInt());
	}
}
