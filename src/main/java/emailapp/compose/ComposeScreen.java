package emailapp.compose;

import emailapp.ui.ActionListener;
import emailapp.ui.Form;

import javax.microedition.lcdui.Command;

/**
 * Builds the small forms the screens show: confirm, alert, message and selection.
 */
public final class ComposeScreen {

	public static Form confirm(String text, Command yes, Command no, ActionListener listener, int icon, boolean b1, boolean b2, boolean b3) {
		return null;
	}

	/** Its one command is Form.backCommand. */
	public static Form alert(int icon, String text, ActionListener listener, Object extra) {
		return null;
	}

	/** A message form whose one command is Form.backCommand. */
	public static Form createListScreen(int icon, String text, ActionListener listener, Object extra) {
		return null;
	}

	/** OK gives Form.okCommand with the picked FormItem as getCurrentItem(); Cancel gives Form.cancelCommand. */
	public static Form createSelectionScreen(String title, String[] choices, String current, ActionListener listener) {
		return null;
	}
}
