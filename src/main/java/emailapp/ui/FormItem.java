package emailapp.ui;

import emailapp.resources.Palette;
import emailapp.util.Resources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The items the screens build: headers, labels, rows, sections, choices and text fields.
 */
public class FormItem extends BaseItem {

	/**
	 * The kind decides what getHeight and paint draw. Headers, labels and sections are made
	 * unfocusable; rows, choices and fields are made focusable.
	 */
	private static final int HEADER = 0;
	private static final int LABEL = 1;
	private static final int ROW = 2;
	private static final int SECTION = 3;
	private static final int CHOICE = 4;
	private static final int FIELD = 5;

	/** MIDP TextField constraints: the input kinds 0..5 and the modifier bits. */
	private static final int MODIFIERS = TextField.PASSWORD | TextField.UNEDITABLE | TextField.SENSITIVE
			| TextField.NON_PREDICTIVE | TextField.INITIAL_CAPS_WORD | TextField.INITIAL_CAPS_SENTENCE;

	private int kind;
	private String label;
	private String text = "";
	private String suffix = "";
	private String[] texts;
	private int[] icons;
	private String[] choices;
	private boolean[] selected;
	private int choiceType;
	private int cursor;
	private int constraints;
	private int flags;
	private int layout;

	/**
	 * A null text becomes "", so getText and paint never see null.
	 */
	private FormItem(Form form, int kind, String text, boolean focusable) {
		this.form = form;
		this.kind = kind;
		this.text = text == null ? "" : text;
		this.focusable = focusable;
	}

	/**
	 * The style and flag arguments are ignored by every factory except where a field is set below.
	 */
	public static FormItem createHeader(Form form, int style, String text, boolean b) {
		return new FormItem(form, HEADER, text, false);
	}

	public static FormItem createHeader(Form form, String text, int style) {
		return new FormItem(form, HEADER, text, false);
	}

	public static FormItem createLabel(Form form, String text, boolean b1, boolean b2, int style, int labelStyle) {
		return new FormItem(form, LABEL, text, false);
	}

	public static FormItem createLabel(Form form, String text, int style) {
		return new FormItem(form, LABEL, text, false);
	}

	/** type 1 exclusive, 2 multiple (MIDP Choice); layout holds the icons of unset/set. */
	public static FormItem createChoice(Form form, String label, int type, String[] choices, int[] layout) {
		FormItem item = new FormItem(form, CHOICE, "", true);
		item.label = label;
		item.choiceType = type;
		item.choices = choices;
		item.selected = new boolean[choices.length];
		item.icons = layout;
		// An exclusive choice starts with its first entry selected, so getSelectedIndex gives 0
		// rather than -1. The length check keeps an empty choice list from failing here.
		if (type == 1 && choices.length > 0) {
			item.selected[0] = true;
		}
		return item;
	}

	public static FormItem createTextItem(Form form, int style, String text, boolean b) {
		return new FormItem(form, LABEL, text, false);
	}

	/**
	 * The width is ignored. createTextBox keeps the layout but ignores the height.
	 */
	public static FormItem createTextField(Form form, String label, String text, int constraints, int width) {
		FormItem item = new FormItem(form, FIELD, text, true);
		item.label = label;
		item.constraints = constraints;
		return item;
	}

	public static FormItem createEditField(Form form, String label, String text, int constraints, int width, boolean focused) {
		return createTextField(form, label, text, constraints, width);
	}

	public static FormItem createTextBox(Form form, String label, int layout, String text, int constraints, int height) {
		FormItem item = createTextField(form, label, text, constraints, 0);
		item.layout = layout;
		return item;
	}

	public static FormItem createRow(Form form, String[] texts, int[] icons, int[] layout, boolean b1, boolean b2, short s, int style) {
		// The first text doubles as the item's text, so getText returns it. An empty array gives
		// "".
		FormItem item = new FormItem(form, ROW, texts.length > 0 ? texts[0] : "", true);
		item.texts = texts;
		item.icons = icons;
		return item;
	}

	public static FormItem createTextRow(Form form, int style, String text) {
		return new FormItem(form, ROW, text, true);
	}

	public static BaseItem[] createSection(Form form, String title, boolean b1, boolean b2, int style, boolean b3, int i, boolean b4) {
		return new BaseItem[] { new FormItem(form, SECTION, title, false) };
	}

	public static void drawIcon(Graphics g, int icon, int x, int y, int anchor) {
		g.drawImage(Resources.getImage(icon), x, y, anchor);
	}

	public String getText() {
		return text;
	}

	/** A field's fixed suffix, shown after its value (the domain a login is completed with). */
	public void setText(String suffix) {
		this.suffix = suffix == null ? "" : suffix;
		if (form != null) {
			form.repaint();
		}
	}

	public void setValue(String text) {
		// A row's first text is kept equal to text, because paint draws texts[0] and not text
		// whenever texts is set.
		this.text = text == null ? "" : text;
		if (texts != null && texts.length > 0) {
			texts[0] = this.text;
		}
		if (form != null) {
			form.repaint();
		}
	}

	/**
	 * Returns the lowest selected index, or -1 when nothing is selected or the item has no
	 * choices.
	 */
	public int getSelectedIndex() {
		if (selected != null) {
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					return i;
				}
			}
		}
		return -1;
	}

	public void setSelectedIndex(int index, boolean on) {
		// Out-of-range indexes are ignored. Selecting in an exclusive choice clears the others and
		// moves the cursor. Clearing touches only that entry, so an exclusive choice can be left
		// with none selected.
		if (index < 0 || index >= selected.length) {
			return;
		}
		if (choiceType == 1 && on) {
			for (int i = 0; i < selected.length; i++) {
				selected[i] = false;
			}
			cursor = index;
		}
		selected[index] = on;
		if (form != null) {
			form.repaint();
		}
	}

	public boolean isItemSelected(int index) {
		return selected[index];
	}

	public void setItemSelected(int index, boolean on) {
		setSelectedIndex(index, on);
	}

	public void setFlag(int flag, boolean on) {
		flags = on ? flags | flag : flags & ~flag;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	protected boolean handleKey(int action) {
		// Only an editable field opens the editor on FIRE; other keys fall through to the choice
		// handling.
		if (kind == FIELD && action == Canvas.FIRE && editable) {
			// The low 16 bits hold the input kind. Kinds above DECIMAL become ANY, and only the
			// MODIFIERS bits pass. For example, 0x20007 becomes 0x20000 (ANY with UNEDITABLE).
			int kindBits = constraints & 0xFFFF;
			int c = (kindBits <= TextField.DECIMAL ? kindBits : 0) | (constraints & MODIFIERS);
			AppEnvironment.editText(this, label == null ? "" : label, text, c);
			return true;
		}
		// Items other than choices leave the key unhandled.
		if (kind != CHOICE || choices.length == 0) {
			return false;
		}
		int n = choices.length;
		if (choiceType == 1) {
			// Exclusive: FIRE and RIGHT select the next choice, LEFT the previous one.
			if (action == Canvas.FIRE || action == Canvas.RIGHT || action == Canvas.LEFT) {
				// Adding n - 1 steps back by one without going negative: with 3 choices at index
				// 0, LEFT gives (0 + 2) % 3 = 2. With none selected (-1), RIGHT lands on 0.
				int i = (getSelectedIndex() + (action == Canvas.LEFT ? n - 1 : 1)) % n;
				setSelectedIndex(i, true);
				form.valueChanged(this);
				return true;
			}
		} else if (action == Canvas.FIRE) {
			// In a multiple choice, FIRE toggles the entry under the cursor. LEFT and RIGHT only
			// move the cursor, wrapping at both ends.
			selected[cursor] = !selected[cursor];
			form.valueChanged(this);
			return true;
		} else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
			cursor = (cursor + (action == Canvas.LEFT ? n - 1 : 1)) % n;
			form.repaint();
			return true;
		}
		return false;
	}

	/**
	 * paint relies on these heights. A choice takes one line per entry plus one for its label. A
	 * labelled field takes two lines, the label and then its box. Every other item takes one line.
	 */
	public int getHeight() {
		int lh = Form.lineHeight();
		if (kind == CHOICE) {
			return lh * (choices.length + (label != null ? 1 : 0));
		}
		if (kind == FIELD && label != null) {
			return lh * 2;
		}
		return lh;
	}

	protected void paint(Graphics g, boolean focused, boolean pressed) {
		int w = g.getClipWidth();
		int lh = Form.lineHeight();
		int h = getHeight();
		// Headers and sections are always filled. Other kinds are filled only while focused.
		if (kind == HEADER || kind == SECTION) {
			g.setColor(Form.normalFill);
			g.fillRect(0, 0, w, h);
		} else if (focused) {
			g.setColor(Form.selectedColor);
			g.fillRect(0, 0, w, h);
		}
		g.setColor(focused ? Palette.colorAt(6) : Palette.colorAt(1));
		int y = 0;
		if (label != null) {
			g.drawString(label, 2, y + 2, Graphics.TOP | Graphics.LEFT);
			y += lh;
		}
		if (kind == CHOICE) {
			for (int i = 0; i < choices.length; i++) {
				int x = 2;
				// Icons are drawn only when both the unset and set ids are given. Otherwise the
				// text starts at x = 2. The 18 px step is the 16 px icon plus a 2 px gap.
				if (icons != null && icons.length > 1) {
					drawIcon(g, icons[selected[i] ? 1 : 0], x, y + 2, Graphics.TOP | Graphics.LEFT);
					if (selected[i]) {
						// The icons are blank placeholders: a mark shows the state.
						g.setColor(Form.selectedColor);
						g.fillRect(x + 4, y + 6, 8, 8);
						g.setColor(focused ? Palette.colorAt(6) : Palette.colorAt(1));
					}
					x += 18;
				}
				// Only a focused multiple choice marks its cursor row with "> ".
				String s = choiceType == 2 && focused && i == cursor ? "> " + choices[i] : choices[i];
				g.drawString(s, x, y + 2, Graphics.TOP | Graphics.LEFT);
				y += lh;
			}
			return;
		}
		if (kind == FIELD) {
			g.setColor(Form.normalBorder);
			// The box is one line high and sits below the label line when there is one.
			g.drawRect(1, y + 1, w - 3, lh - 3);
			g.setColor(focused ? Palette.colorAt(6) : Palette.colorAt(1));
			String s = text;
			// A password shows one star per character; the suffix is still drawn in clear.
			if ((constraints & TextField.PASSWORD) != 0) {
				StringBuffer stars = new StringBuffer();
				for (int i = 0; i < text.length(); i++) {
					stars.append('*');
				}
				s = stars.toString();
			}
			g.drawString(s + suffix, 4, y + 2, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// Each text is preceded by the icon at the same index, if there is one. Without texts, the
		// single text is drawn.
		int x = 2;
		int count = texts != null ? texts.length : 1;
		for (int i = 0; i < count; i++) {
			if (icons != null && i < icons.length) {
				drawIcon(g, icons[i], x, y + 2, Graphics.TOP | Graphics.LEFT);
				x += 18;
			}
			String s = texts != null ? texts[i] : text;
			g.drawString(s, x, y + 2, Graphics.TOP | Graphics.LEFT);
			x += g.getFont().stringWidth(s) + 4;
		}
	}
}
