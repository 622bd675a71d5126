package emailapp.store;

import static org.junit.Assert.*;

import emailapp.MidletTestBase;
import emailapp.app.AppNavigator;
import emailapp.app.ValueCodec;
import emailapp.net.Session;
import emailapp.net.Transport;
import emailapp.settings.SettingsStore;
import emailapp.storage.UserDataFile;
import emailapp.sync.SyncSession;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Accounts and settings kept in RMS, the folder worker's records, the setting ranges. */
public class StoreTest extends MidletTestBase {

	/**
	 * The user-data store that holds the folder list and the fetched messages.
	 */
	static final String FILE = "OZEMAIL-SPECIAL-FILE-USER-DATA";
	/**
	 * Every fire made by the workers, kept as its argument array: a[0] is the worker and a[1] is
	 * the command as an Integer. It is never cleared, so matching is by worker identity.
	 */
	static final Vector fired = new Vector();

	/** A worker made as AppNavigator.send makes it; startup is its startup account. */
	static SyncSession worker(String userId, String startup) {
		Session session = new Session();
		session.transport = new Transport(serverUrl);
		return new SyncSession("1", userId, (short) 1, userId, null, userId, "", "", "", "secret", "", (short) 0,
				new ValueCodec() {
					public void fire(Object[] args) {
						fired.addElement(args);
						super.fire(args);
					}
				}, AppNavigator.instance, false, startup, session);
	}

	static boolean fired(Object worker, int command) {
		for (int i = 0; i < fired.size(); i++) {
			Object[] a = (Object[]) fired.elementAt(i);
			if (a[0] == worker && a[1].equals(new Integer(command)))
				return true;
		}
		return false;
	}

	static String[] udf(String store, String key) {
		return new UserDataFile(store, -1, -1, false, "").readRecords(key);
	}

	static DataInputStream settingsRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("settings", false);
		try {
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		} finally {
			rs.closeRecordStore();
		}
	}

	static int rmsCurrent() {
		try {
			return settingsRecord().readInt();
		} catch (Exception e) {
			// Returns -2 when the settings record can't be read, kept apart from -1, which means
			// no current account.
			return -2;
		}
	}

	/** The account record of userId (field 8) as RMS holds it, or null. */
	static String[] rmsAccount(String userId) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("accounts", true);
		try {
			for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
				// Each account record is 29 writeUTF fields, in field order.
				String[] row = new String[29];
				for (int f = 0; f < 29; f++)
					row[f] = in.readUTF();
				if (row[8].equals(userId))
					return row;
			}
			return null;
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * Both ends are included: ids("a", 1, 3) gives a1, a2, a3.
	 */
	static String[] ids(String prefix, int from, int to) {
		String[] s = new String[to - from + 1];
		for (int i = from; i <= to; i++)
			s[i - from] = prefix + i;
		return s;
	}

	@Test
	public void signedInAccountAndCurrentAccountStayInRmsUntilDeleted() throws Exception {
		AppNavigator.instance.saveAndSignIn(-1, null, null, "alice", "@example.com", "secret", true, null, 1, false,
				false);
		int i = MailStore.findAccountIndex("alice@example.com");
		waitFor(() -> MailStore.isEnabled(i));
		waitFor(() -> rmsCurrent() == i);
		String[] row = rmsAccount("alice@example.com");
		// Fields 2, 5 and 10 hold the password, the login without its suffix and the server URL.
		assertEquals(Arrays.asList("secret", "1", "alice", "1", serverUrl),
				Arrays.asList(row[2], row[3], row[5], row[9], row[10]));
		MailStore.deleteAccount(i);
		assertNull(rmsAccount("alice@example.com"));
		// Deleting the current account stores -1 as the current account.
		assertEquals(-1, rmsCurrent());
	}

	@Test
	public void writtenSettingsComeBackFromRms() throws Exception {
		MailStore.writeSetting((short) 1, (short) 2);
		MailStore.writeSetting((short) 9, (short) -1);
		MailStore.save();
		DataInputStream in = settingsRecord();
		assertEquals(MailStore.getCurrentAccount(), in.readInt());
		Hashtable back = new Hashtable();
		// The settings record holds an int for the current account, then an int count, then that
		// many key and value short pairs.
		for (int n = in.readInt(); n > 0; n--)
			back.put(new Short(in.readShort()), new Short(in.readShort()));
		assertEquals(new Short((short) 2), back.get(new Short((short) 1)));
		assertEquals(new Short((short) -1), back.get(new Short((short) 9)));
	}

	@Test
	public void workerKeepsDraftsAndUidAndSwitchesToTheStartupAccount() throws Exception {
		SyncSession bob = worker("bob@example.com", "");
		assertTrue(bob.isDraftsSaved());
		waitFor(() -> fired(bob, 2)); // drafts folder loaded, told to the options
		assertTrue(bob.isDraftsSaved());
		assertEquals(0, bob.getDraftsMessage().getContent().size());
		MailMessage draft = new MailMessage("DRAFTS_MB_ID^###^\n", "", 10, false);
		draft.getContent().addElement("b1");
		assertTrue(bob.saveDraft(draft, "bob@example.com"));
		// A draft is saved only under the worker's own user id; an empty id gives false.
		assertFalse(bob.saveDraft(draft, ""));
		int uid = Integer.parseInt(bob.nextUid());
		assertEquals(String.valueOf(uid + 1), bob.nextUid());
		bob.enqueueWithArgs(0, new String[] { "b2" }); // append to drafts, keeping the next uid
		waitFor(() -> fired(bob, 0));
		assertEquals(Arrays.asList("b2"), bob.getDraftsMessage().getContent());
		bob.shutdown(true);

		// carol's startup account is bob, so it takes over bob's drafts, b1 and b2, and his uid
		// counter, which continues at uid + 2.
		SyncSession carol = worker("carol@example.com", "bob@example.com");
		waitFor(() -> carol.getDraftsMessage() != null && carol.getDraftsMessage().getContent().size() == 2);
		assertEquals(Arrays.asList("b1", "b2"), carol.getDraftsMessage().getContent());
		assertEquals(String.valueOf(uid + 2), carol.nextUid());
		carol.shutdown(true);
	}

	@Test
	public void workerKeepsTheLast20SentIdsAcrossRestart() throws Exception {
		SyncSession w = worker("dave@example.com", "");
		waitFor(() -> fired(w, 2)); // the sent list is loaded before the drafts
		w.addRecent(ids("a", 1, 5));
		w.addRecent(ids("b", 1, 18));
		// Only the last 20 are kept: 5 + 18 = 23 ids leave a4, a5 and b1..b18.
		Vector expect = MailStore.toVector(ids("a", 4, 5));
		expect.addAll(Arrays.asList(ids("b", 1, 18)));
		assertEquals(expect, Arrays.asList(w.getRecentSent()));
		w.addRecent(ids("c", 1, 21));
		// Adding 21 more ids keeps c2..c21.
		String[] last = ids("c", 2, 21);
		assertArrayEquals(last, w.getRecentSent());
		waitFor(() -> Arrays.equals(last, udf("LD@((%##!#!#_Sent", "LD@((%##!#!#_SentRecord")));
		w.shutdown(true);

		SyncSession again = worker("dave@example.com", "");
		again.addRecent(new String[] { "d1" }); // before the list is loaded: kept after the stored ids
		// The stored c2..c21 plus d1 make 21, so c2 is dropped to stay at 20.
		String[] kept = ids("c", 3, 22);
		kept[19] = "d1";
		waitFor(() -> Arrays.equals(kept, udf("LD@((%##!#!#_Sent", "LD@((%##!#!#_SentRecord")));
		assertArrayEquals(kept, again.getRecentSent());
		again.shutdown(true);
	}

	@Test
	public void workerStoresFetchedMessagesAndFolderListAcrossRestart() throws Exception {
		String list = "LD@^^#%#_Folder_List(@#$\nfred@example.com\n1";
		SyncSession w = worker("fred@example.com", "");
		MailMessage a = new MailMessage("A", "", 10, false), b = new MailMessage("B", "", 10, false);
		w.onMessagesFetched(a, MailStore.toVector(new String[] { "m1", "m2" }));
		waitFor(() -> a.getContent().size() == 2);
		w.onMessagesFetched(b, MailStore.toVector(new String[] { "m3" }));
		waitFor(() -> b.getContent().size() == 1);
		// The folder list keeps A and B in the order they were first fetched. Each folder's
		// messages are stored under the user id, "1" and the folder name, joined by newlines.
		assertArrayEquals(new String[] { "A", "B" }, udf(FILE, list));
		assertArrayEquals(new String[] { "m1", "m2" }, udf(FILE, "fred@example.com\n1\nA"));
		assertFalse(fired(w, 8));
		w.shutdown(true);

		// the new worker reads the list back: B is known, so the list is not rewritten as B alone
		SyncSession again = worker("fred@example.com", "");
		MailMessage b2 = new MailMessage("B", "", 10, false);
		again.onMessagesFetched(b2, MailStore.toVector(new String[] { "m4" }));
		waitFor(() -> b2.getContent().size() == 1);
		assertArrayEquals(new String[] { "A", "B" }, udf(FILE, list));
		// B's stored m3 is kept and m4 is appended after it.
		assertArrayEquals(new String[] { "m3", "m4" }, udf(FILE, "fred@example.com\n1\nB"));

		// chunks queued before the worker runs: one whose store fails, then two for other folders
		MailMessage bad = new MailMessage("E", "", 10, false) {
			public boolean store(UserDataFile f, Vector m, boolean r, boolean b, String k, Vector c) {
				throw new IllegalStateException("file error");
			}
		};
		MailMessage c = new MailMessage("C", "", 10, false), d = new MailMessage("D", "", 10, false);
		again.onMessagesFetched(bad, MailStore.toVector(new String[] { "m5" }));
		again.onMessagesFetched(c, MailStore.toVector(new String[] { "m6" }));
		again.onMessagesFetched(d, MailStore.toVector(new String[] { "m7" }));
		// A failing store does not stop the queue: C and D still get their messages, and C's are
		// stored.
		waitFor(() -> d.getContent().size() > 0);
		assertEquals(Arrays.asList("m6"), c.getContent());
		assertEquals(Arrays.asList("m7"), d.getContent());
		assertArrayEquals(new String[] { "m6" }, udf(FILE, "fred@example.com\n1\nC"));
		again.shutdown(true);
	}

	@Test
	public void setValueKeepsItsRangesAndIndexOfFindsExactNames() {
		SettingsStore s = new SettingsStore();
		s.setValue((short) 108, true, 5, null); // the last body flag, not an int
		s.setValue((short) 110, false, 9, null);
		s.setValue((short) 111, false, 8, null); // past the ints: ignored
		// Only key 110 is stored; the other int keeps its -1.
		assertArrayEquals(new int[] { -1, 9 }, s.intValues);
		s.setValue((short) 200, false, 1, null);
		s.setValue((short) 201, false, 1, null);
		s.setValue((short) 200, false, 2, null); // no such mode: unchanged
		assertArrayEquals(new String[] { "relative", "previous" }, s.rangeChoice);
		s.setValue((short) 300, false, 6, null);
		s.setValue((short) 301, false, 0, null);
		s.setValue((short) -300, false, 0, null);
		assertArrayEquals(new String[] { "caching" }, s.settingKeySelection);
		assertEquals(3, SettingsStore.indexOf(SettingsStore.folderNames, "sent"));
		// indexOf matches case-sensitively. Empty and null names give -1.
		assertEquals(-1, SettingsStore.indexOf(SettingsStore.folderNames, "Sent"));
		assertEquals(-1, SettingsStore.indexOf(SettingsStore.folderNames, ""));
		assertEquals(-1, SettingsStore.indexOf(SettingsStore.folderNames, null));
	}
}
