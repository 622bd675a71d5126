package emailapp.app;

import emailapp.ui.AppEnvironment;
import emailapp.ui.Form;

import javax.microedition.midlet.MIDlet;

public final class AppContext {

	public static MIDlet midlet;
	public static AppNavigator appController;
	public static AppEnvironment display;
	public static final AppContext instance = new AppContext();

	public void show(Form form) {
		display.setCurrent(form);
	}

	public static Form currentScreen() {
		return null;
	}

	public static Form getMailList() {
		return null;
	}

	public static Form getScreen(Object key) {
		return null;
	}

	public static Form getBeforeOpenCondition(short id, Object owner) {
		return null;
	}
}
