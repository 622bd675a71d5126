package emailapp.store;

import emailapp.storage.UserDataFile;

import java.util.Vector;

public class MailMessage {

	public String key;
	public boolean draft;

	public MailMessage(String key, String title, int kind, boolean flag) {
		this.key = key;
	}

	public MailMessage(String key, String title, String body, short a, short b, boolean c, boolean d, boolean e,
			boolean f, int g, int h, int kind) {
		this.key = key;
	}

	public Vector getContent() {
		return null;
	}

	public static void release() {
	}

	/** Writes a folder header. */
	public boolean store(UserDataFile file, String key) {
		return false;
	}

	/** Saves one message. */
	public boolean store(UserDataFile file, String accountName, String key, Vector content) {
		return false;
	}

	/** Loads the folder. */
	public boolean store(UserDataFile file, int index, boolean load, String key, Vector content) {
		return false;
	}

	/** Appends or replaces message ids. */
	public boolean store(UserDataFile file, String[] ids, boolean replace, String key, Vector content) {
		return false;
	}

	/** Appends or replaces messages. */
	public boolean store(UserDataFile file, Vector messages, boolean replace, boolean b, String key, Vector content) {
		return false;
	}
}
