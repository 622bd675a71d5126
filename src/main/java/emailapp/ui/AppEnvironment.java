package emailapp.ui;

import emailapp.resources.Palette;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * The one MIDP Canvas of the program: it paints the current Form and hands it keys and soft-key
 * commands. init(midlet) makes it; AppContext.display is it.
 */
public final class AppEnvironment {

	private static AppEnvironment instance;
	private static MIDlet midlet;
	/** The canvas; it is also the CommandListener of the canvas and of the text entry box. */
	static Screen canvas;
	private static Form current;
	/** The form painted under a modal form that has bounds. */
	private static Form under;
	/** The text entry box while one is up, and the field it edits. */
	static TextBox textBox;
	private static FormItem editedItem;
	private static Command[] shown = new Command[0];

	/**
	 * Only the first call creates the canvas; later calls ignore their MIDlet.
	 */
	public static AppEnvironment init(MIDlet m) {
		if (instance == null) {
			midlet = m;
			canvas = new Screen();
			canvas.setFullScreenMode(false);
			canvas.setCommandListener(canvas);
			instance = new AppEnvironment();
		}
		return instance;
	}

	public static Form getCurrent() {
		return current;
	}

	public static int getWidth() {
		return canvas.getWidth();
	}

	public static void clearScreen() {
		current = null;
		under = null;
		updateCommands();
		canvas.repaint();
	}

	/** Puts the form on the canvas, and the canvas on the display. */
	public void setCurrent(Form form) {
		if (form == null) {
			return;
		}
		if (form.isOverlay()) {
			// An overlay keeps the form under it. An overlay shown over another overlay keeps the
			// same form underneath.
			if (current != form && current != null && !current.isOverlay()) {
				under = current;
			}
		} else {
			under = null;
		}
		current = form;
		form.setVisible(true);
		updateCommands();
		canvas.repaint();
		Display display = Display.getDisplay(midlet);
		// The canvas is not put on the display while a text box is up, so an open edit is not
		// replaced.
		if (textBox == null && display.getCurrent() != canvas) {
			display.setCurrent(canvas);
		}
	}

	static boolean isShown(Form form) {
		return form != null && (form == current || form == under);
	}

	static void repaint() {
		canvas.repaint();
	}

	/** Rebuilds the canvas's soft-key commands from the current form; replies call it off the UI thread. */
	static synchronized void updateCommands() {
		// The old commands are removed first; otherwise the canvas keeps adding more.
		for (int i = 0; i < shown.length; i++) {
			canvas.removeCommand(shown[i]);
		}
		Vector v = current != null ? current.getOfferedCommands() : new Vector();
		shown = new Command[v.size()];
		v.copyInto(shown);
		for (int i = 0; i < shown.length; i++) {
			canvas.addCommand(shown[i]);
		}
	}

	/** Opens a MIDP TextBox for the field; OK gives its text back to the field. */
	static void editText(FormItem item, String label, String text, int constraints) {
		// The capacity is at least 128, or the text's length when that is longer, so the initial
		// text always fits.
		TextBox box = new TextBox(label, text, Math.max(128, text.length()), constraints);
		box.addCommand(Form.okCommand);
		box.addCommand(Form.cancelCommand);
		box.setCommandListener(canvas);
		textBox = box;
		editedItem = item;
		Display.getDisplay(midlet).setCurrent(box);
	}

	static final class Screen extends Canvas implements CommandListener {

		protected void paint(Graphics g) {
			int w = getWidth();
			int h = getHeight();
			g.setColor(Palette.colorAt(0));
			g.fillRect(0, 0, w, h);
			Form form = current;
			if (form == null) {
				return;
			}
			if (under != null) {
				under.paint(g, 0, 0, w, h);
				// Resets the clip, which the form below left set to its last painted item.
				g.setClip(0, 0, w, h);
			}
			form.paint(g, 0, 0, w, h);
		}

		protected void keyPressed(int keyCode) {
			Form form = current;
			if (form != null) {
				form.keyPressed(getGameAction(keyCode));
			}
		}

		protected void keyRepeated(int keyCode) {
			// Held keys repeat as presses.
			keyPressed(keyCode);
		}

		public void commandAction(Command c, Displayable d) {
			if (d == textBox && textBox != null) {
				FormItem item = editedItem;
				String text = textBox.getString();
				// The box is cleared before the value is set, so a new edit opened from
				// valueChanged is not lost. Cancel discards the text.
				textBox = null;
				editedItem = null;
				Display.getDisplay(midlet).setCurrent(this);
				if (c == Form.okCommand) {
					item.setValue(text);
					item.form.valueChanged(item);
				}
				return;
			}
			Form form = current;
			if (form != null) {
				form.commandAction(c);
			}
		}
	}
}
