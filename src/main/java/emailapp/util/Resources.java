package emailapp.util;

import emailapp.app.AppContext;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Text and string helpers, and the images named by id. The images are not shipped: getImage hands
 * out blank placeholders of icon size in their place.
 */
public final class Resources {

	/**
	 * Cached by id, so each id always yields the same Image instance.
	 */
	private static Hashtable images = new Hashtable();

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The tokens of s between separators; empty tokens are dropped unless keepEmpty. */
	public static String[] split(String s, char separator, boolean keepEmpty) {
		Vector v = new Vector();
		if (!isEmpty(s)) {
			int start = 0;
			while (true) {
				int end = s.indexOf(separator, start);
				String token = s.substring(start, end < 0 ? s.length() : end);
				if (keepEmpty || token.length() > 0) {
					v.addElement(token);
				}
				if (end < 0) {
					break;
				}
				start = end + 1;
			}
		}
		String[] parts = new String[v.size()];
		v.copyInto(parts);
		return parts;
	}

	/** The parts joined by the separator; empty (or null) parts are left out unless keepEmpty. */
	public static String join(String[] parts, char separator, boolean keepEmpty) {
		StringBuffer buf = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i] == null ? "" : parts[i];
			if (!keepEmpty && part.length() == 0) {
				continue;
			}
			if (!first) {
				buf.append(separator);
			}
			buf.append(part);
			first = false;
		}
		return buf.toString();
	}

	/** s without the pad characters on its left; null gives "". */
	public static String padLeft(char pad, String s) {
		if (s == null) {
			return "";
		}
		int i = 0;
		while (i < s.length() && s.charAt(i) == pad) {
			i++;
		}
		return s.substring(i);
	}

	/** A blank placeholder image of icon size, one per id. */
	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image == null) {
			// A 16x16 mutable image, matching the icon step FormItem uses.
			image = Image.createImage(16, 16);
			images.put(key, image);
		}
		return image;
	}

	public static int iconFor(int base, int type) {
		return base + type;
	}

	public static int labelStyle() {
		return 0;
	}

	public static void clickFeedback() {
		// Without a MIDlet there is no Display to vibrate, so nothing happens.
		if (AppContext.midlet != null) {
			Display.getDisplay(AppContext.midlet).vibrate(20);
		}
	}
}
