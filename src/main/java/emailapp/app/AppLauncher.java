package emailapp.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AppLauncher implements Runnable {

	public static Thread thread;

	public AppLauncher(Display display) {
	}

	public void init() {
	}

	public void run() {
	}

	public static long getDelay() {
		return 0;
	}

	public static void show(Display display, MIDlet midlet) {
	}
}
