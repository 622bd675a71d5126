package emailapp.util;

import javax.microedition.lcdui.Image;

public final class Resources {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String[] split(String s, char separator, boolean keepEmpty) {
		return null;
	}

	public static String join(String[] parts, char separator, boolean keepEmpty) {
		return null;
	}

	public static String padLeft(char pad, String s) {
		return null;
	}

	public static Image getImage(int id) {
		return null;
	}

	public static int iconFor(int base, int type) {
		return base + type;
	}

	public static int labelStyle() {
		return 0;
	}

	public static void clickFeedback() {
	}
}
