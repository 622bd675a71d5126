package emailapp.app;

import emailapp.ui.ActionListener;
import emailapp.ui.BaseItem;
import emailapp.ui.Form;

import javax.microedition.lcdui.Command;

public final class AppNavigator implements ActionListener {

	public static AppNavigator instance;
	public boolean paused;

	public boolean isRunning() {
		return !paused;
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}

	public void openEditor(int index, Object payload) {
	}

	public void openWizard(int provider, boolean b) {
	}

	public void openComposer(int id, String cc, String bcc, String to, String suffix, String body, boolean remember,
			Object payload, int type, boolean b1, boolean b2) {
	}

	public void openMessage(int id, boolean ask) {
	}

	public void showForm(Form form) {
	}

	public void showDialog(Form form) {
	}

	public void goBack(Object owner) {
	}

	public void refresh() {
	}

	public void saveState() {
	}

	public void cancelPending() {
	}

	public void exit(boolean b1, boolean b2, boolean b3) {
	}

	public void notifyAccountRemoved(String server, String password, String userId, int id, String info,
			String address, String f13, String f28) {
	}

	public void report(Object payload, int code, String text, Object context) {
	}

	public void commandAction(Command command, BaseItem item, Form form) {
	}

	public Command[] getCommands(BaseItem item) {
		return new Command[0];
	}

	public void itemFocused(BaseItem item) {
	}
}
