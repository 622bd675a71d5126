package emailapp.resources;

/**
 * Texts stay ids: a neutral token for the id, with the caller's values after it.
 */
public final class TextSource {

	public static String lookup(int id, String[] values) {
		// lookup(7, {"a", "b"}) gives "#7 a b", and null values give just "#7".
		StringBuffer buf = new StringBuffer("#").append(id);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				buf.append(' ').append(values[i]);
			}
		}
		return buf.toString();
	}
}
