package com.oz.mobile.email.application;

import emailapp.ui.AppEnvironment;
import emailapp.app.AppContext;
import emailapp.app.AppLauncher;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MobileClient extends MIDlet {

	/**
	 * Thread lock on application initialization.
	 */
	private static Object startLock = new Object();

	/**
	 * Application flag indicating whether its contents are already shown
	 * (started) or not (hidden).
	 */
	private static boolean started = false;

	/**
	 * Creates the application object and runs it.
	 */
	public MobileClient() {
		AppContext.midlet = this;

		AppEnvironment.init(this);

		// preparing application startup
		AppLauncher appLauncher = new AppLauncher(Display
				.getDisplay(this));
		appLauncher.init();

		// running the application
		final Thread thread = new Thread(appLauncher);
		AppLauncher.thread = thread;
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();

		try {
			// Give the launcher thread a head start before the first screen is shown, so startup
			// work can progress while the constructor blocks.
			Thread.sleep(AppLauncher.getDelay());
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

		// startLock guards the started flag; startApp() waits on it until the application has been
		// shown.
		synchronized (startLock) {
			if (!started) {
				AppLauncher.show(Display.getDisplay(this), this);
				started = true;
			}
			startLock.notify();
		}
	}

	/**
	 * Blocks until the constructor has shown the application, so the controller is never resumed
	 * before it exists.
	 */
	protected void startApp() {
		synchronized (startLock) {
			if (!started) {
				try {
					startLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		if (!AppContext.appController.isRunning()) {
			AppContext.appController.resume();
		}
	}

	protected void pauseApp() {
		AppContext.appController.pause();
	}

	public void destroyApp(boolean unconditional) {
		AppContext.appController.destroy();
	}
}
