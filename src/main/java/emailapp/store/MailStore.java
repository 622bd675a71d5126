package emailapp.store;

import emailapp.app.ItemCommandListener;
import emailapp.util.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Accounts (RMS store "accounts", one record per account: 29 UTF fields), settings (RMS store
 * "settings", one record: current account, then key/value shorts), cookies (RMS store "cookies",
 * records of UTF name and value) and the provider table (/providers.txt).
 */
public final class MailStore {

	public static int iconBase = 1117952;
	public static String[] primaryNames = { "@example.com", "@example.net", "@example.org" };
	public static String[] secondaryNames = { "@mail.example.com", "@mail.example.net" };
	public static String[] statusNames = { "@status.example.com", "@status.example.org" };

	/**
	 * Every account row has exactly this many fields. load reads this many UTF strings per record
	 * and write writes this many, so changing it breaks reading records already stored.
	 */
	private static final int FIELDS = 29;
	/**
	 * Guards rows, recordIds, settings and currentAccount. The row and RMS helpers assume the
	 * caller holds it.
	 */
	private static final Object lock = new Object();

	// Loaded on first use (null = not loaded): rows of the accounts and their RMS record ids.
	private static Vector rows;
	/**
	 * Parallel to rows, index for index. A value of -1 marks a row that has no RMS record yet.
	 */
	private static Vector recordIds;
	private static Hashtable settings;
	private static int currentAccount = -1;

	private static String[][] providers;
	private static int selection = -1;

	private static ItemCommandListener syncListener;
	private static final Vector listeners = new Vector();

	// accounts
	public static int accountCount() {
		synchronized (lock) {
			load();
			return rows.size();
		}
	}

	/**
	 * Returns a copy, so changing the returned array does not change the stored row.
	 */
	public static String[] getAccount(int i) {
		synchronized (lock) {
			String[] row = row(i);
			if (row == null)
				return null;
			String[] copy = new String[FIELDS];
			System.arraycopy(row, 0, copy, 0, FIELDS);
			return copy;
		}
	}

	public static String readValue(int i, int field) {
		synchronized (lock) {
			String[] row = row(i);
			return row == null ? null : row[field];
		}
	}

	/**
	 * Index i equal to the row count appends a new row first. Any larger index, or a negative one,
	 * does nothing.
	 */
	public static void store(int i, int field, String value, boolean persist) {
		synchronized (lock) {
			load();
			if (i == rows.size()) {
				String[] row = new String[FIELDS];
				for (int f = 0; f < FIELDS; f++)
					row[f] = "";
				// The new row's field 0 is one more than the largest numeric field 0 so far, e.g.
				// rows "1" and "4" give "5". A non-numeric field 0 counts as 0.
				int id = 0;
				for (int r = 0; r < rows.size(); r++)
					id = Math.max(id, parseInt(((String[]) rows.elementAt(r))[0], 0));
				row[0] = Integer.toString(id + 1);
				row[3] = row[7] = row[11] = row[12] = row[14] = row[16] = row[18] = "0";
				rows.addElement(row);
				// The record id is -1 until write adds the record.
				recordIds.addElement(new Integer(-1));
			}
			String[] row = row(i);
			if (row == null)
				return;
			row[field] = value;
			if (persist)
				write(i);
		}
		// Listeners are called after the lock is released, so listener code never runs while
		// holding it.
		changed(persist);
	}

	public static void setFlag(int i, int flag, boolean on) {
		synchronized (lock) {
			String[] row = row(i);
			if (row == null)
				return;
			// Field 12 is a bit mask with flag as the bit number, e.g. "5" with flag 1 set becomes
			// "7". Only flags 0 to 31 are distinct bits.
			int bits = parseFlags(row[12], 0);
			bits = on ? bits | (1 << flag) : bits & ~(1 << flag);
			row[12] = Integer.toString(bits);
		}
		// The change stays in memory; changed(false) asks the sync listener to persist it.
		changed(false);
	}

	public static boolean hasFlag(int i, int flag) {
		String bits = readValue(i, 12);
		return bits != null && (parseFlags(bits, 0) & (1 << flag)) != 0;
	}

	public static boolean isEnabled(int i) {
		String url = readValue(i, 10);
		return url != null && url.length() > 0;
	}

	public static void deleteAccount(int i) {
		synchronized (lock) {
			if (row(i) == null)
				return;
			// The id is read before the row is removed, since both vectors shift down after
			// removal.
			int id = ((Integer) recordIds.elementAt(i)).intValue();
			rows.removeElementAt(i);
			recordIds.removeElementAt(i);
			// A row never written has id -1, so there is no record to delete. A failed delete is
			// ignored.
			if (id > 0) {
				RecordStore rs = null;
				try {
					rs = RecordStore.openRecordStore("accounts", true);
					rs.deleteRecord(id);
				} catch (Exception e) {
				}
				close(rs);
			}
			// Keeps currentAccount pointing at the same account, e.g. deleting index 1 while index
			// 3 is current makes it 2.
			if (currentAccount == i)
				currentAccount = -1;
			else if (currentAccount > i)
				currentAccount--;
			saveSettings();
		}
		changed(true);
	}

	/** The number of accounts left, as text. */
	public static String getAccountInfo(int i) {
		// The index i is not used.
		return Integer.toString(accountCount());
	}

	public static void beginEdit() {
		String type = readValue(getCurrentAccount(), 3);
		if (type != null)
			setSelection(parseInt(type, -1), false);
	}

	public static int getCurrentAccount() {
		synchronized (lock) {
			load();
			return currentAccount;
		}
	}

	/**
	 * The new index is only held in memory. A real change asks the sync listener to persist the
	 * global settings.
	 */
	public static void setCurrentAccount(int i) {
		boolean change;
		synchronized (lock) {
			load();
			change = currentAccount != i;
			currentAccount = i;
		}
		if (change && syncListener != null)
			syncListener.onDataChanged("PERSIST_GLOBAL");
	}

	public static int findAccountIndex(String address) {
		synchronized (lock) {
			load();
			for (int i = 0; i < rows.size(); i++) {
				// Field 8 is the lookup key. A null address matches nothing.
				if (((String[]) rows.elementAt(i))[8].equals(address))
					return i;
			}
			return -1;
		}
	}

	public static void persistAccount(int i) {
		synchronized (lock) {
			if (row(i) == null)
				return;
			write(i);
		}
		changed(true);
	}

	public static void persistGlobal() {
		save();
	}

	// providers
	public static int providerCount() {
		return table().length;
	}

	public static String[][] getProviders() {
		return table();
	}

	public static String[][] getMoreProviders() {
		String[][] all = table();
		// Rows after the first 8, e.g. 11 rows give the last 3. With 8 or fewer rows the array is
		// empty.
		String[][] more = new String[Math.max(0, all.length - 8)][];
		System.arraycopy(all, all.length - more.length, more, 0, more.length);
		return more;
	}

	public static String getProviderName(String key) {
		String[][] all = table();
		for (int i = 0; i < all.length; i++) {
			// Field 8 is the key and field 0 the name. A null key matches nothing.
			if (all[i][8].equals(key))
				return all[i][0];
		}
		return null;
	}

	public static boolean hasTemplate(int provider) {
		return "1".equals(getField(provider, (short) 5));
	}

	public static int templateFor(int provider) {
		return provider;
	}

	public static boolean needsSetup(int provider, boolean b) {
		return "1".equals(getField(provider, (short) 3));
	}

	public static boolean isExternal(int type) {
		return "1".equals(getField(type, (short) 4));
	}

	public static boolean keepsDomain(int type, boolean dismissed) {
		return "1".equals(getField(type, (short) 6)) && !dismissed;
	}

	public static void prepare(int type) {
		table();
		// Sets the type only when nothing is selected yet.
		if (selection == -1)
			selection = type;
	}

	public static String[] getRecord(int type) {
		String[][] all = table();
		for (int i = 0; i < all.length; i++) {
			// Field 2 is the type number. A non-numeric field 2 reads as -1.
			if (parseInt(all[i][2], -1) == type)
				return all[i];
		}
		return null;
	}

	public static String getField(int type, short field) {
		String[] record = getRecord(type);
		return record == null ? null : record[field];
	}

	public static int badgeIcon(int type) {
		return 1050368 + type;
	}

	public static int currentType() {
		return selection;
	}

	public static void setSelection(int selection, boolean reset) {
		MailStore.selection = selection;
	}

	/** True when an account other than index already has text as its name or userId. */
	public static boolean needsConfirm(String text, int type, int index) {
		synchronized (lock) {
			load();
			for (int i = 0; i < rows.size(); i++) {
				String[] row = (String[]) rows.elementAt(i);
				if (i != index && (row[4].equals(text) || row[8].equals(text)))
					return true;
			}
			return false;
		}
	}

	public static String buildSummary(String[] record) {
		return record[2];
	}

	// settings
	public static short readSetting(short key) {
		synchronized (lock) {
			load();
			// A key that was never written reads as 0.
			Short value = (Short) settings.get(new Short(key));
			return value == null ? 0 : value.shortValue();
		}
	}

	public static void writeSetting(short key, short value) {
		synchronized (lock) {
			load();
			// Held in memory only, until save() writes the settings record.
			settings.put(new Short(key), new Short(value));
		}
	}

	public static void save() {
		synchronized (lock) {
			load();
			saveSettings();
		}
	}

	// cookies
	public static int cookieCount() {
		return loadCookieRows().length;
	}

	/**
	 * Reads the store on every call. A record that fails to parse ends the scan, and the rows read
	 * before it are kept.
	 */
	public static String[][] loadCookieRows() {
		Vector cookies = new Vector();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("cookies", true);
			// Record ids run from 1 to below getNextRecordID. Deleted ids give null and are
			// skipped.
			for (int id = 1; id < rs.getNextRecordID(); id++) {
				byte[] data = record(rs, id);
				if (data != null) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					cookies.addElement(new String[] { in.readUTF(), in.readUTF() });
				}
			}
		} catch (Exception e) {
		}
		close(rs);
		String[][] result = new String[cookies.size()][];
		cookies.copyInto(result);
		return result;
	}

	// listeners
	public static void setListener(ItemCommandListener listener) {
		syncListener = listener;
	}

	public static void addListener(ItemCommandListener listener) {
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public static boolean hasListener(ItemCommandListener listener) {
		return listeners.contains(listener);
	}

	public static void removeListener(ItemCommandListener listener) {
		listeners.removeElement(listener);
	}

	// helpers
	public static int parseFlags(String s, int dflt) {
		return parseInt(s, dflt);
	}

	/**
	 * A null or non-numeric string gives dflt. Surrounding whitespace is ignored.
	 */
	public static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	public static Vector toVector(String[] values) {
		Vector v = new Vector();
		for (int i = 0; values != null && i < values.length; i++)
			v.addElement(values[i]);
		return v;
	}

	public static String[] toStringArray(Vector v) {
		String[] values = new String[v == null ? 0 : v.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = (String) v.elementAt(i);
		return values;
	}

	// internals; the row and RMS helpers run under lock

	/** Tells the screens of a change; an unsaved change also asks the worker to persist it. */
	private static void changed(boolean persisted) {
		if (!persisted && syncListener != null)
			syncListener.onDataChanged("PERSIST_ACC");
		// Notifies from a copy, so a listener may add or remove listeners during the call.
		Object[] copy = new Object[listeners.size()];
		listeners.copyInto(copy);
		for (int i = 0; i < copy.length; i++)
			((ItemCommandListener) copy[i]).onDataChanged("");
	}

	private static String[] row(int i) {
		load();
		return i < 0 || i >= rows.size() ? null : (String[]) rows.elementAt(i);
	}

	private static void load() {
		if (rows != null)
			return;
		rows = new Vector();
		recordIds = new Vector();
		settings = new Hashtable();
		currentAccount = -1;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("accounts", true);
			for (int id = 1; id < rs.getNextRecordID(); id++) {
				byte[] data = record(rs, id);
				if (data != null) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					String[] row = new String[FIELDS];
					for (int f = 0; f < FIELDS; f++)
						row[f] = in.readUTF();
					rows.addElement(row);
					recordIds.addElement(new Integer(id));
				}
			}
		} catch (Exception e) {
		}
		close(rs);
		rs = null;
		try {
			rs = RecordStore.openRecordStore("settings", true);
			byte[] data = record(rs, 1);
			if (data != null) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				// The settings record holds the current account index, then a pair count, then
				// short key/value pairs.
				currentAccount = in.readInt();
				for (int n = in.readInt(); n > 0; n--)
					settings.put(new Short(in.readShort()), new Short(in.readShort()));
			}
		} catch (Exception e) {
		}
		close(rs);
	}

	/** Writes row i to its record, adding the record when the row has none yet. */
	private static void write(int i) {
		RecordStore rs = null;
		try {
			String[] row = (String[]) rows.elementAt(i);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int f = 0; f < FIELDS; f++)
				out.writeUTF(row[f] == null ? "" : row[f]);
			byte[] data = bytes.toByteArray();
			rs = RecordStore.openRecordStore("accounts", true);
			int id = ((Integer) recordIds.elementAt(i)).intValue();
			if (id > 0)
				rs.setRecord(id, data, 0, data.length);
			else
				recordIds.setElementAt(new Integer(rs.addRecord(data, 0, data.length)), i);
		} catch (Exception e) {
		}
		close(rs);
	}

	/** Writes the settings record (id 1): current account, count, then key/value pairs. */
	private static void saveSettings() {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(currentAccount);
			out.writeInt(settings.size());
			// The pairs are written in Hashtable order, which is arbitrary; load does not depend
			// on it.
			for (Enumeration e = settings.keys(); e.hasMoreElements();) {
				Short key = (Short) e.nextElement();
				out.writeShort(key.shortValue());
				out.writeShort(((Short) settings.get(key)).shortValue());
			}
			byte[] data = bytes.toByteArray();
			rs = RecordStore.openRecordStore("settings", true);
			if (rs.getNextRecordID() > 1)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
		}
		close(rs);
	}

	private static byte[] record(RecordStore rs, int id) {
		try {
			return rs.getRecord(id);
		} catch (Exception e) {
			return null;
		}
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** The provider table, read from /providers.txt on first use. */
	private static String[][] table() {
		synchronized (lock) {
			if (providers != null)
				return providers;
			Vector lines = new Vector();
			try {
				InputStream in = MailStore.class.getResourceAsStream("/providers.txt");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				for (int b = in.read(); b != -1; b = in.read())
					bytes.write(b);
				in.close();
				String text = new String(bytes.toByteArray(), "UTF-8");
				int start = 0;
				while (start < text.length()) {
					int end = text.indexOf('\n', start);
					if (end < 0)
						end = text.length();
					// Each line is trimmed, so "\r\n" endings work and blank lines are skipped.
					String line = text.substring(start, end).trim();
					if (line.length() > 0)
						lines.addElement(Resources.split(line, '|', true));
					start = end + 1;
				}
			} catch (Exception e) {
			}
			providers = new String[lines.size()][];
			lines.copyInto(providers);
			return providers;
		}
	}
}
