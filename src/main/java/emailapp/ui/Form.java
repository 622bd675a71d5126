package emailapp.ui;

import javax.microedition.lcdui.Command;

/**
 * A screen of the program: a list of BaseItems painted by AppEnvironment's canvas.
 */
public class Form {

	public static Form instance;
	public static int normalFill;
	public static int normalBorder;
	public static int selectedColor;
	public static int defaultStyle;
	public static Command okCommand;
	public static Command cancelCommand;
	public static Command backCommand;
	public static Command exitCommand;

	public Form(ActionListener listener) {
		this(listener, (byte) 0);
	}

	public Form(ActionListener listener, byte kind) {
	}

	public static void setMode(short mode) {
	}

	public static void setModeArgument(String argument) {
	}

	public static void setDefaultOption(boolean option) {
	}

	public static void setStyle(short style) {
	}

	public static void setTitle(String title) {
	}

	public static boolean isBusy() {
		return false;
	}

	public static void refreshTheme() {
	}

	public static void setThemeFlag(boolean flag) {
	}

	public void append(BaseItem item) {
	}

	public void appendAll(BaseItem[] items, boolean b) {
	}

	public void clear() {
	}

	public void reset() {
	}

	public void init() {
	}

	public void initLayout() {
	}

	public void dispose() {
	}

	public void setVisible(boolean visible) {
	}

	public void setScrollable(boolean scrollable) {
	}

	public void setStyle(int style) {
	}

	public void setModal(boolean modal) {
	}

	public void setLocked(boolean locked) {
	}

	public void setCyclic(boolean cyclic) {
	}

	public void setBounds(int x, int y, int w, int h) {
	}

	public void setBusy(boolean busy) {
	}

	public void repaint() {
	}

	public void focus(BaseItem item) {
	}

	public void setCurrentItem(BaseItem item) {
	}

	public BaseItem getCurrentItem() {
		return null;
	}

	public Command addCommand(String label) {
		return null;
	}

	public void addCommand(Command cmd) {
	}

	public Command addCommandWithHint(String label, String hint) {
		return null;
	}

	public Command createCommand(String label) {
		return null;
	}

	public void installCommand(Command cmd) {
	}

	public void addStandardCommand(Command cmd) {
	}

	public void setDefaultCommand(Command cmd) {
	}
}
