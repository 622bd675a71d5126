package emailapp.storage;

/**
 * Named RMS-backed records keyed by string.
 */
public final class UserDataFile {

	public UserDataFile(String name, int a, int b, boolean c, String key) {
	}

	public void setLocked(boolean locked) {
	}

	public String[] readRecords(String key) {
		return null;
	}

	public void writeRecord(String key, String value) {
	}

	public void writeRecords(String key, String[] values) {
	}

	public void deleteRecord(String key) {
	}
}
