package emailapp.compose;

import emailapp.app.AppNavigator;
import emailapp.ui.ActionListener;
import emailapp.ui.BaseItem;
import emailapp.ui.Form;

import javax.microedition.lcdui.Command;

/**
 * The help form; its command goes back to the owner through the navigator.
 */
public final class HelpScreen implements ActionListener {

	public HelpScreen(AppNavigator navigator, Object owner, boolean b, String title) {
	}

	public void show() {
	}

	public void commandAction(Command command, BaseItem item, Form form) {
	}

	public Command[] getCommands(BaseItem item) {
		return new Command[0];
	}

	public void itemFocused(BaseItem item) {
	}
}
