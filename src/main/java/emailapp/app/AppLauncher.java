package emailapp.app;

import emailapp.resources.Palette;
import emailapp.store.MailStore;
import emailapp.ui.AppEnvironment;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the program: its thread loads what the screens need, show() puts up the first screen.
 */
public final class AppLauncher implements Runnable {

	public static Thread thread;

	public AppLauncher(Display display) {
	}

	public void init() {
		Palette.ensureInitialized();
	}

	/** Loads the provider table and the accounts before the first screen reads them. */
	public void run() {
		MailStore.providerCount();
		MailStore.accountCount();
	}

	public static long getDelay() {
		return 100;
	}

	/**
	 * Waits for the loader, then makes the navigator, which is also the application's controller,
	 * and the first screen.
	 */
	public static void show(Display display, MIDlet midlet) {
		try {
			// thread must be set and started before show() runs. The provider table and accounts
			// have to be loaded before the first screen reads them, and an interrupt only cuts the
			// wait short.
			thread.join();
		} catch (InterruptedException e) {
		}
		AppContext.display = AppEnvironment.init(midlet);
		AppNavigator navigator = new AppNavigator();
		// instance is set before showAccountList() because screens reach the navigator through it.
		AppNavigator.instance = navigator;
		AppContext.appController = navigator;
		navigator.showAccountList();
	}
}
