package emailapp.ui;

import javax.microedition.midlet.MIDlet;

/**
 * The one MIDP Canvas of the program: it paints the current Form and hands it keys and soft-key
 * commands. init(midlet) makes it; AppContext.display is it.
 */
public final class AppEnvironment {

	public static AppEnvironment init(MIDlet midlet) {
		return null;
	}

	public static Form getCurrent() {
		return null;
	}

	public static int getWidth() {
		return 0;
	}

	public static void clearScreen() {
	}

	/** Puts the form on the canvas, and the canvas on the display. */
	public void setCurrent(Form form) {
	}
}
