package emailapp.ui;

import javax.microedition.lcdui.Command;

/**
 * Receives the commands of a Form, offers the commands of its focused item and hears when the
 * focused item or its value changes.
 */
public interface ActionListener {

	/**
	 * The item is null when the form has no focused item.
	 */
	void commandAction(Command command, BaseItem item, Form form);

	Command[] getCommands(BaseItem item);

	/**
	 * Also called after a value changes, and with null when nothing is focused.
	 */
	void itemFocused(BaseItem item);
}
