package emailapp.app;

import emailapp.compose.SettingsForm;
import emailapp.resources.Palette;
import emailapp.ui.AppEnvironment;
import emailapp.ui.Form;

import javax.microedition.midlet.MIDlet;

/**
 * What every screen reaches: the MIDlet, its controller, the canvas and the screens to go to.
 */
public final class AppContext {

	public static MIDlet midlet;
	public static AppNavigator appController;
	public static AppEnvironment display;
	public static final AppContext instance = new AppContext();

	public void show(Form form) {
		display.setCurrent(form);
	}

	/** The main screen, shown again with what changed meanwhile. */
	public static Form currentScreen() {
		return getMailList();
	}

	public static Form getMailList() {
		AppNavigator.instance.mailList.show();
		// Returns whatever form is current once show() has run, which is the mail list screen.
		return AppEnvironment.getCurrent();
	}

	/** The start screen. */
	public static Form getStartScreen(Object key) {
		return getMailList();
	}

	/** The settings screen; its OK and Cancel go back to owner. */
	public static Form getSettingsScreen(short id, Object owner) {
		// The form is not kept here. It is read back as the current form after refresh().
		new SettingsForm(AppNavigator.instance, owner, true, Palette.getText(470)).refresh();
		return AppEnvironment.getCurrent();
	}
}
