package emailapp.store;

import emailapp.storage.UserDataFile;

import java.util.Vector;

/**
 * A message or folder: its content is a Vector of entries (text). In a UserDataFile a folder's
 * entries are the values under its key, its header under "#H\n" + key and its message ids under
 * "#I\n" + key.
 */
public class MailMessage {

	public String key;
	public boolean draft;

	private String title;
	private final Vector content = new Vector();

	public MailMessage(String key, String title, int kind, boolean flag) {
		this.key = key;
		this.title = title;
	}

	public MailMessage(String key, String title, String body, short a, short b, boolean c, boolean d, boolean e,
			boolean f, int g, int h, int kind) {
		this.key = key;
		this.title = title;
	}

	public Vector getContent() {
		return content;
	}

	/** No caches are kept, so there is nothing to drop. */
	public static void release() {
	}

	/** Writes a folder header. */
	public boolean store(UserDataFile file, String key) {
		// Delete then write, so the key holds exactly one header.
		file.deleteRecord("#H\n" + key);
		file.writeRecord("#H\n" + key, title == null ? "" : title);
		return true;
	}

	/** Saves one message: its content replaces the values under key. */
	public boolean store(UserDataFile file, String accountName, String key, Vector content) {
		// With null content nothing changes and false is returned. The content passed in is what
		// gets stored.
		if (content == null)
			return false;
		file.deleteRecord(key);
		file.writeRecords(key, MailStore.toStringArray(content));
		return true;
	}

	/** Loads the folder: the values under key become content. */
	public boolean store(UserDataFile file, int index, boolean load, String key, Vector content) {
		// Only loads: with load false nothing changes. content is cleared only after the read
		// succeeds, and the file's values replace it.
		if (!load)
			return false;
		String[] values = file.readRecords(key);
		content.removeAllElements();
		for (int i = 0; i < values.length; i++)
			content.addElement(values[i]);
		return true;
	}

	/** Appends or replaces message ids. */
	public boolean store(UserDataFile file, String[] ids, boolean replace, String key, Vector content) {
		// Without replace the ids are added after those already stored. A null ids writes nothing.
		if (replace)
			file.deleteRecord("#I\n" + key);
		file.writeRecords("#I\n" + key, ids);
		return true;
	}

	/** Appends or replaces messages, in the file and in content. */
	public boolean store(UserDataFile file, Vector messages, boolean replace, boolean b, String key, Vector content) {
		// replace clears both the file's values and content, so the two stay the same list.
		if (replace) {
			file.deleteRecord(key);
			content.removeAllElements();
		}
		file.writeRecords(key, MailStore.toStringArray(messages));
		for (int i = 0; i < messages.size(); i++)
			content.addElement(messages.elementAt(i));
		return true;
	}
}
