package emailapp.compose;

import emailapp.app.AppContext;
import emailapp.app.AppNavigator;
import emailapp.resources.Palette;
import emailapp.ui.ActionListener;
import emailapp.ui.BaseItem;
import emailapp.ui.Form;
import emailapp.ui.FormItem;

import javax.microedition.lcdui.Command;

/**
 * The help form; its command goes back to the owner through the navigator.
 */
public final class HelpScreen implements ActionListener {

	private AppNavigator navigator;
	private Object owner;
	private Form form;

	public HelpScreen(AppNavigator navigator, Object owner, boolean b, String title) {
		this.navigator = navigator;
		this.owner = owner;
		// The screen is its own listener, so the form's back command comes to commandAction.
		form = new Form(this);
		form.append(FormItem.createHeader(form, title, Form.defaultStyle));
		form.append(FormItem.createTextItem(form, Form.defaultStyle, Palette.getText(129), false));
		form.append(FormItem.createTextItem(form, Form.defaultStyle, Palette.getText(130), false));
		form.installCommand(Form.backCommand);
	}

	public void show() {
		AppContext.display.setCurrent(form);
	}

	public void commandAction(Command command, BaseItem item, Form form) {
		// Only backCommand acts. The navigator shows owner when it is a Form, else the mail list.
		if (command == Form.backCommand) {
			navigator.goBack(owner);
		}
	}

	public Command[] getCommands(BaseItem item) {
		// The texts carry no commands of their own.
		return new Command[0];
	}

	public void itemFocused(BaseItem item) {
	}
}
