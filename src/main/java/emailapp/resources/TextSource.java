package emailapp.resources;

/**
 * Texts stay ids: a neutral token for the id, with the caller's values after it.
 */
public final class TextSource {

	public static String lookup(int id, String[] values) {
		return null;
	}
}
