package emailapp.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * One item of a Form. The Form paints it, asks its height, offers its commands and hands it the
 * keys and commands it gets while the item has the focus.
 */
public class BaseItem {

	/**
	 * Set by Form.append.
	 */
	public Form form;
	public boolean visible = true;
	public boolean focusable = true;
	protected boolean editable = true;
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Paints the item at (0, 0) of the translated graphics, clipped to the form's width. */
	protected void paint(Graphics g, boolean focused, boolean pressed) {
	}

	protected Command getLeftCommand() {
		return null;
	}

	/**
	 * A null result means no commands.
	 */
	protected Command[] getCommands() {
		return null;
	}

	protected boolean handleCommand(Command cmd) {
		return false;
	}

	/** Returns true when the key was used by the item. */
	protected boolean handleKey(int code) {
		return false;
	}

	protected void setFocus(boolean focus) {
	}

	public int getHeight() {
		return 0;
	}

	/**
	 * Defaults to the full height.
	 */
	public int getMinHeight() {
		return getHeight();
	}

	public int getPriority() {
		return 0;
	}
}
