package emailapp.compose;

import emailapp.ui.ActionListener;
import emailapp.ui.BaseItem;
import emailapp.ui.Form;
import emailapp.ui.FormItem;

import javax.microedition.lcdui.Command;

/**
 * Builds the small forms the screens show: confirm, alert and selection.
 */
public final class ComposeScreen {

	public static Form confirm(String text, Command yes, Command no, ActionListener listener, int icon, boolean b1, boolean b2, boolean b3) {
		// The listener tells yes from no by identity with the commands passed in.
		Form form = message(icon, text, listener);
		form.installCommand(yes);
		form.installCommand(no);
		return form;
	}

	/** A message form whose one command is Form.backCommand. */
	public static Form alert(int icon, String text, ActionListener listener, Object extra) {
		Form form = message(icon, text, listener);
		form.installCommand(Form.backCommand);
		return form;
	}

	/** OK gives Form.okCommand with the picked FormItem as getCurrentItem(); Cancel gives Form.cancelCommand. */
	public static Form createSelectionScreen(String title, String[] choices, String current, ActionListener listener) {
		// Commands reach the caller's listener unchanged, with this form as the form argument.
		Form form = new Form(new Forward(listener));
		form.append(FormItem.createHeader(form, title, Form.defaultStyle));
		for (int i = 0; i < choices.length; i++) {
			FormItem row = FormItem.createTextRow(form, Form.defaultStyle, choices[i]);
			form.append(row);
			// With no choice equal to current no row is preselected. When several are equal, the
			// last one wins.
			if (choices[i].equals(current)) {
				form.setCurrentItem(row);
			}
		}
		form.installCommand(Form.okCommand);
		form.installCommand(Form.cancelCommand);
		return form;
	}

	private static Form message(int icon, String text, ActionListener listener) {
		Form form = new Form(new Forward(listener));
		// The one row carries the text and the icon number as given.
		form.append(FormItem.createRow(form, new String[] { text }, new int[] { icon }, new int[] { 2, 0 }, false, false, (short) 0, Form.defaultStyle));
		return form;
	}

	/** Hands the form's commands to the caller's listener; the form offers only its own commands. */
	private static final class Forward implements ActionListener {

		private ActionListener target;

		Forward(ActionListener target) {
			this.target = target;
		}

		public void commandAction(Command command, BaseItem item, Form form) {
			target.commandAction(command, item, form);
		}

		public Command[] getCommands(BaseItem item) {
			// null adds no item commands, so only the form's OK, Cancel or back are offered.
			return null;
		}

		public void itemFocused(BaseItem item) {
		}
	}
}
