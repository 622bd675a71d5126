package emailapp.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Named RMS-backed records keyed by string: the record store `name` holds one RMS record per
 * value, each written as UTF key then UTF value; values of a key come back in the order written.
 */
public final class UserDataFile {

	// All record store access goes through this lock; stores are opened and closed per call.
	private static final Object rmsLock = new Object();

	private final String name;
	private boolean locked;

	public UserDataFile(String name, int a, int b, boolean c, String key) {
		this.name = name;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String[] readRecords(String key) {
		Vector values = new Vector();
		synchronized (rmsLock) {
			RecordStore rs = null;
			try {
				// RMS ids start at 1 and are not reused, so every id below getNextRecordID() is
				// tried and deleted ones read as null.
				rs = RecordStore.openRecordStore(name, true);
				int next = rs.getNextRecordID();
				for (int id = 1; id < next; id++) {
					String[] kv = read(rs, id);
					if (kv != null && kv[0].equals(key))
						values.addElement(kv[1]);
				}
			} catch (Exception e) {
			}
			close(rs);
		}
		String[] result = new String[values.size()];
		values.copyInto(result);
		return result;
	}

	public void writeRecord(String key, String value) {
		writeRecords(key, new String[] { value });
	}

	public void writeRecords(String key, String[] values) {
		// A null array writes nothing.
		if (values == null)
			return;
		synchronized (rmsLock) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(name, true);
				for (int i = 0; i < values.length; i++) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					out.writeUTF(key);
					// A null value is stored as "" and reads back as "", not null.
					out.writeUTF(values[i] == null ? "" : values[i]);
					byte[] data = bytes.toByteArray();
					// Each value is a new record, so order is kept. Writing a key again adds to
					// it, so callers delete first to replace.
					rs.addRecord(data, 0, data.length);
				}
			} catch (Exception e) {
			}
			close(rs);
		}
	}

	public void deleteRecord(String key) {
		synchronized (rmsLock) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(name, true);
				int next = rs.getNextRecordID();
				for (int id = 1; id < next; id++) {
					String[] kv = read(rs, id);
					// Deleting during the scan is fine: ids don't shift, and a deleted one reads
					// as null.
					if (kv != null && kv[0].equals(key))
						rs.deleteRecord(id);
				}
			} catch (Exception e) {
			}
			close(rs);
		}
	}

	/** The {key, value} of record id, or null when the id was deleted. */
	private static String[] read(RecordStore rs, int id) throws Exception {
		byte[] data;
		try {
			data = rs.getRecord(id);
		} catch (InvalidRecordIDException e) {
			return null;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		return new String[] { in.readUTF(), in.readUTF() };
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
