package emailapp.ui;

import emailapp.resources.Palette;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the program: a list of BaseItems painted by AppEnvironment's canvas.
 */
public class Form {

	/**
	 * The form constructed most recently.
	 */
	public static Form instance;
	public static int normalFill;
	public static int normalBorder;
	public static int selectedColor;
	public static int defaultStyle;
	public static Command okCommand = new Command(Palette.getText(527), Command.OK, 1);
	public static Command cancelCommand = new Command(Palette.getText(513), Command.CANCEL, 1);
	public static Command backCommand = new Command(Palette.getText(512), Command.BACK, 1);
	public static Command exitCommand = new Command(Palette.getText(514), Command.EXIT, 1);

	private static short mode;
	private static String modeArgument;
	private static boolean defaultOption;
	private static short style;
	private static String title;
	private static boolean themeFlag;

	private ActionListener listener;
	private Vector items = new Vector();
	private int focusIndex = -1;
	private int scrollY;
	private String header;
	private boolean visible = true;
	private boolean scrollable = true;
	private boolean cyclic = true;
	private boolean modal;
	private boolean locked;
	private boolean busy;
	private int formStyle;
	private int bx, by, bw, bh;
	private boolean bounded;
	/** Commands offered only when the focused item or the listener returns them. */
	private Vector registered = new Vector();
	/** Commands always offered. */
	private Vector installed = new Vector();
	private Vector standard = new Vector();
	private Command defaultCommand;

	static {
		// Reads the palette colors when the class loads.
		refreshTheme();
	}

	public Form(ActionListener listener) {
		this(listener, (byte) 0);
	}

	public Form(ActionListener listener, byte kind) {
		this.listener = listener;
		// A title set before the form is made is its header line.
		header = title;
		// Cleared so that a title goes to only one form.
		title = null;
		instance = this;
	}

	public static void setMode(short m) {
		mode = m;
	}

	public static void setModeArgument(String argument) {
		modeArgument = argument;
	}

	public static void setDefaultOption(boolean option) {
		defaultOption = option;
	}

	public static void setStyle(short s) {
		style = s;
	}

	public static void setTitle(String t) {
		title = t;
	}

	public static boolean isBusy() {
		Form current = AppEnvironment.getCurrent();
		return current != null && current.busy;
	}

	public static void refreshTheme() {
		normalFill = Palette.colorAt(3);
		normalBorder = Palette.colorAt(4);
		selectedColor = Palette.colorAt(5);
		Form current = AppEnvironment.getCurrent();
		if (current != null) {
			current.repaint();
		}
	}

	public static void setThemeFlag(boolean flag) {
		themeFlag = flag;
	}

	public void append(BaseItem item) {
		item.form = this;
		items.addElement(item);
		// The first visible, focusable item appended takes the focus.
		if (focusIndex < 0 && item.visible && item.focusable) {
			setFocusIndex(items.size() - 1);
		}
	}

	public void appendAll(BaseItem[] list, boolean b) {
		for (int i = 0; i < list.length; i++) {
			append(list[i]);
		}
	}

	public void clear() {
		// The old focused item gets no setFocus(false), and the soft keys are not rebuilt.
		items.removeAllElements();
		focusIndex = -1;
		scrollY = 0;
	}

	public void reset() {
		busy = false;
		scrollY = 0;
		// Moves the focus to the first visible, focusable item from the top.
		setFocusIndex(next(-1, 1));
	}

	public void init() {
		scrollY = 0;
	}

	public void initLayout() {
		scrollY = 0;
	}

	public void dispose() {
		clear();
		listener = null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setStyle(int style) {
		formStyle = style;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setBounds(int x, int y, int w, int h) {
		bx = x;
		by = y;
		bw = w;
		bh = h;
		bounded = true;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void repaint() {
		if (AppEnvironment.isShown(this)) {
			AppEnvironment.repaint();
		}
	}

	public void focus(BaseItem item) {
		setCurrentItem(item);
	}

	public void setCurrentItem(BaseItem item) {
		int i = items.indexOf(item);
		if (i >= 0) {
			setFocusIndex(i);
		}
	}

	public BaseItem getCurrentItem() {
		return focusIndex >= 0 && focusIndex < items.size() ? (BaseItem) items.elementAt(focusIndex) : null;
	}

	public Command addCommand(String label) {
		Command cmd = createCommand(label);
		registered.addElement(cmd);
		return cmd;
	}

	/** A command made elsewhere is offered always. */
	public void addCommand(Command cmd) {
		installCommand(cmd);
	}

	public Command addCommandWithHint(String label, String hint) {
		return addCommand(label);
	}

	public Command createCommand(String label) {
		return new Command(label, Command.SCREEN, 1);
	}

	public void installCommand(Command cmd) {
		installed.addElement(cmd);
		commandsChanged();
	}

	public void addStandardCommand(Command cmd) {
		standard.addElement(cmd);
		commandsChanged();
	}

	public void setDefaultCommand(Command cmd) {
		defaultCommand = cmd;
		commandsChanged();
	}

	boolean isOverlay() {
		// Only a form that is both modal and bounded is drawn over the previous form.
		return modal && bounded;
	}

	/** The soft-key commands for the focused item, in offer order, without repeats. */
	Vector getOfferedCommands() {
		// The order is: the item's left command, the item's commands, the listener's, installed,
		// standard, then default. Only the first occurrence of each is kept. FIRE uses element 0.
		Vector v = new Vector();
		BaseItem item = getCurrentItem();
		if (item != null) {
			add(v, item.getLeftCommand());
			add(v, item.getCommands());
		} else {
			// With nothing focused, the visible items offer their commands.
			for (int i = 0; i < items.size(); i++) {
				BaseItem it = (BaseItem) items.elementAt(i);
				if (it.visible) {
					add(v, it.getCommands());
				}
			}
		}
		if (listener != null) {
			add(v, listener.getCommands(item));
		}
		for (int i = 0; i < installed.size(); i++) {
			add(v, (Command) installed.elementAt(i));
		}
		for (int i = 0; i < standard.size(); i++) {
			add(v, (Command) standard.elementAt(i));
		}
		add(v, defaultCommand);
		return v;
	}

	private static void add(Vector v, Command[] cmds) {
		if (cmds != null) {
			for (int i = 0; i < cmds.length; i++) {
				add(v, cmds[i]);
			}
		}
	}

	private static void add(Vector v, Command cmd) {
		if (cmd != null && !v.contains(cmd)) {
			v.addElement(cmd);
		}
	}

	/** A soft-key command: first the focused item (or, with none, the visible items), then the listener. */
	void commandAction(Command cmd) {
		BaseItem item = getCurrentItem();
		if (item != null) {
			if (item.handleCommand(cmd)) {
				return;
			}
		} else {
			// With no focus, the first visible item that handles the command consumes it.
			for (int i = 0; i < items.size(); i++) {
				BaseItem it = (BaseItem) items.elementAt(i);
				if (it.visible && it.handleCommand(cmd)) {
					return;
				}
			}
		}
		if (listener != null) {
			listener.commandAction(cmd, item, this);
		}
	}

	/** A key as a Canvas game action: the focused item first, then focus moves or FIRE selects. */
	void keyPressed(int action) {
		BaseItem item = getCurrentItem();
		if (item != null && item.handleKey(action)) {
			repaint();
			return;
		}
		if (action == Canvas.UP || action == Canvas.DOWN) {
			int i = next(focusIndex, action == Canvas.UP ? -1 : 1);
			// A non-cyclic form at either end gets -1, and the focus stays where it is.
			if (i >= 0) {
				setFocusIndex(i);
			}
		} else if (action == Canvas.FIRE) {
			// FIRE picks the first command offered, when the item has no use for it.
			Vector v = getOfferedCommands();
			if (v.size() > 0) {
				commandAction((Command) v.elementAt(0));
			}
		}
	}

	/** The next visible focusable index from i in direction dir, or -1. */
	private int next(int from, int dir) {
		int n = items.size();
		int i = from;
		for (int k = 0; k < n; k++) {
			i += dir;
			if (i < 0 || i >= n) {
				// Wrapping is refused only when moving from an existing focus.
				if (!cyclic && from >= 0) {
					return -1;
				}
				i = i < 0 ? n - 1 : 0;
			}
			BaseItem it = (BaseItem) items.elementAt(i);
			if (it.visible && it.focusable) {
				return i;
			}
		}
		return -1;
	}

	private void setFocusIndex(int i) {
		BaseItem old = getCurrentItem();
		focusIndex = i;
		BaseItem item = getCurrentItem();
		// Setting the same item again runs no callbacks. Otherwise the old item loses focus before
		// the new one gains it.
		if (old == item) {
			return;
		}
		if (old != null) {
			old.setFocus(false);
		}
		if (item != null) {
			item.setFocus(true);
		}
		if (listener != null) {
			listener.itemFocused(item);
		}
		commandsChanged();
		repaint();
	}

	/** The focused item's value was changed by the user. */
	void valueChanged(BaseItem item) {
		if (listener != null) {
			listener.itemFocused(item);
		}
		commandsChanged();
		repaint();
	}

	private void commandsChanged() {
		// Only the displayed form rebuilds the soft keys.
		if (AppEnvironment.getCurrent() == this) {
			AppEnvironment.updateCommands();
		}
	}

	static int lineHeight() {
		// At least 16 pixels plus 4 of padding, e.g. a 14-pixel font gives 20.
		return Math.max(Font.getDefaultFont().getHeight(), 16) + 4;
	}

	/** Paints the items top-down in its bounds (or the given area), scrolled to the focus. */
	void paint(Graphics g, int x, int y, int w, int h) {
		if (!visible) {
			return;
		}
		if (bounded) {
			// A bounded form ignores the area it is given.
			x = bx;
			y = by;
			w = bw;
			h = bh;
		}
		g.setClip(x, y, w, h);
		g.setColor(Palette.colorAt(0));
		g.fillRect(x, y, w, h);
		int top = y;
		if (header != null) {
			int lh = lineHeight();
			g.setColor(normalBorder);
			g.fillRect(x, y, w, lh);
			g.setColor(Palette.colorAt(1));
			g.setFont(Font.getDefaultFont());
			g.drawString(header, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
			top += lh;
		}
		int view = y + h - top;
		// Lists that do not scroll freely still keep the focused item in view.
		scrollToFocus(view);
		BaseItem focused = getCurrentItem();
		int iy = top - scrollY;
		for (int i = 0; i < items.size(); i++) {
			BaseItem item = (BaseItem) items.elementAt(i);
			if (!item.visible) {
				continue;
			}
			int ih = item.getHeight();
			// Only rows that overlap the area below the header are painted. Each is clipped to its
			// visible part, so a row scrolled under the header is cut off.
			if (iy + ih > top && iy < y + h) {
				g.setClip(x, Math.max(iy, top), w, Math.min(iy + ih, y + h) - Math.max(iy, top));
				g.translate(x, iy);
				g.setFont(Font.getDefaultFont());
				item.paint(g, item == focused, false);
				g.translate(-x, -iy);
			}
			iy += ih;
		}
	}

	/**
	 * Invisible items take no space. For example, focus at 100 with height 20 in an 80-pixel view
	 * scrolls to 40. With no focus, the scroll position is unchanged.
	 */
	private void scrollToFocus(int view) {
		int fy = 0;
		for (int i = 0; i < items.size() && i <= focusIndex; i++) {
			BaseItem item = (BaseItem) items.elementAt(i);
			if (!item.visible) {
				continue;
			}
			int ih = item.getHeight();
			if (i == focusIndex) {
				if (fy < scrollY) {
					scrollY = fy;
				} else if (fy + ih > scrollY + view) {
					scrollY = fy + ih - view;
				}
			}
			fy += ih;
		}
	}
}
