package emailapp.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The items the screens build: headers, labels, rows, sections, choices and text fields.
 */
public class FormItem extends BaseItem {

	public static FormItem createHeader(Form form, int style, String text, boolean b) {
		return null;
	}

	public static FormItem createHeader(Form form, String text, int style) {
		return null;
	}

	public static FormItem createLabel(Form form, String text, boolean b1, boolean b2, int style, int labelStyle) {
		return null;
	}

	public static FormItem createLabel(Form form, String text, int style) {
		return null;
	}

	/** type 1 exclusive, 2 multiple (MIDP Choice); layout holds the icons of unset/set. */
	public static FormItem createChoice(Form form, String label, int type, String[] choices, int[] layout) {
		return null;
	}

	public static FormItem createTextItem(Form form, int style, String text, boolean b) {
		return null;
	}

	public static FormItem createTextField(Form form, String label, String text, int constraints, int width) {
		return null;
	}

	public static FormItem createEditField(Form form, String label, String text, int constraints, int width, boolean focused) {
		return null;
	}

	public static FormItem createTextBox(Form form, String label, int layout, String text, int constraints, int height) {
		return null;
	}

	public static FormItem createRow(Form form, String[] texts, int[] icons, int[] layout, boolean b1, boolean b2, short s, int style) {
		return null;
	}

	public static FormItem createTextRow(Form form, int style, String text) {
		return null;
	}

	public static BaseItem[] createSection(Form form, String title, boolean b1, boolean b2, int style, boolean b3, int i, boolean b4) {
		return null;
	}

	public static void drawIcon(Graphics g, int icon, int x, int y, int anchor) {
	}

	public String getText() {
		return null;
	}

	public void setText(String text) {
	}

	public int getSelectedIndex() {
		return -1;
	}

	public void setSelectedIndex(int index, boolean selected) {
	}

	public boolean isItemSelected(int index) {
		return false;
	}

	public void setItemSelected(int index, boolean selected) {
	}

	public void setFlag(int flag, boolean on) {
	}

	public void setLayout(int layout) {
	}
}
