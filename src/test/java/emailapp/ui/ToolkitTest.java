package emailapp.ui;

import static org.junit.Assert.*;

import emailapp.MidletTestBase;
import emailapp.app.AppContext;
import emailapp.app.AppNavigator;
import emailapp.compose.HelpScreen;
import emailapp.compose.MessageEditor;
import emailapp.resources.Palette;
import emailapp.store.MailStore;
import emailapp.util.Resources;

import javax.microedition.lcdui.*;

import org.junit.Test;

/** The screens toolkit, driven through the screens the program builds: keys, soft keys, text entry. */
public class ToolkitTest extends MidletTestBase {

	static Form cur() {
		return AppEnvironment.getCurrent();
	}

	static void key(int action) {
		cur().keyPressed(action);
	}

	/** A soft key, as the canvas gets it. */
	static void press(Command c) {
		// This fails rather than sending a command the screen does not offer.
		assertTrue(cur().getOfferedCommands().contains(c));
		AppEnvironment.canvas.commandAction(c, AppEnvironment.canvas);
	}

	static Command offered(int i) {
		return (Command) cur().getOfferedCommands().elementAt(i);
	}

	static FormItem focused() {
		return (FormItem) cur().getCurrentItem();
	}

	static boolean focusShows() {
		return shows(Form.selectedColor);
	}

	/** The canvas painted; true when the colour shows. */
	static boolean shows(int color) {
		// The image is the canvas's size, so every painted pixel is checked.
		Image img = Image.createImage(AppEnvironment.canvas.getWidth(), AppEnvironment.canvas.getHeight());
		AppEnvironment.canvas.paint(img.getGraphics());
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int p : px)
			if ((p & 0xFFFFFF) == color)
				return true;
		return false;
	}

	/** The editor of a provider as the navigator builds it; resumed ones may prompt for attachments. */
	static Form editor(int type, boolean attach, boolean resume) {
		new MessageEditor(type, null, "", "", null, "", attach, false, false, false, -1, null, null,
				AppNavigator.instance, resume, false).showAddressPicker();
		return cur();
	}

	@Test
	public void focusChangeAndValueChangeReachTheListener() {
		Form ed = editor(9, false, true); // type 9 prompts for attachments
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		// With attach off, focusing the option does not prompt. Only ticking it does.
		assertSame(ed, cur()); // option focused but off: no prompt
		key(Canvas.FIRE);
		assertNotSame(ed, cur()); // ticked: itemFocused prompts
		Form ed2 = editor(9, true, true);
		key(Canvas.DOWN);
		assertSame(ed2, cur());
		// With attach on, the option is already ticked, so focus alone prompts.
		key(Canvas.DOWN); // focus reaches the ticked option
		assertNotSame(ed2, cur());
	}

	@Test
	public void focusRules() {
		Form list = AppContext.getMailList();
		assertEquals("1", focused().getKey()); // header and section are skipped
		key(Canvas.UP); // the list is cyclic: the last row, "more"
		assertEquals("#500", focused().getText());
		// The focus colour shows only if the list scrolled to bring the bottom row on screen.
		assertTrue("focused bottom row is off screen", focusShows());
		key(Canvas.DOWN);
		assertEquals("1", focused().getKey());
		Form settings = AppContext.getSettingsScreen((short) 4115, list);
		BaseItem first = settings.getCurrentItem();
		key(Canvas.UP); // not cyclic: stays
		assertSame(first, settings.getCurrentItem());
		for (int i = 0; i < 4; i++)
			key(Canvas.DOWN);
		assertTrue("scrollable form did not scroll", focusShows());
		assertNotSame(first, settings.getCurrentItem());
		press(offered(1)); // Cancel
	}

	@Test
	public void softKeyCommandsReachTheListener() {
		Form list = AppContext.getMailList();
		// Index 0 is the listener's select, and index 1 the standard command.
		assertEquals(Form.exitCommand, offered(1)); // listener's select, then the standard command
		key(Canvas.UP);
		press(offered(0)); // "more"
		assertEquals("Mail Nine", focused().getText());
		assertEquals(Form.backCommand, offered(1));
		press(Form.backCommand);
		list = cur();
		assertEquals("1", focused().getKey());
		Form settings = AppContext.getSettingsScreen((short) 4115, list);
		assertEquals(2, settings.getOfferedCommands().size());
		press(offered(1)); // the default command: Cancel goes back to the owner
		assertSame(list, cur());
		new HelpScreen(AppNavigator.instance, list, false, "#128").show();
		press(Form.backCommand);
		assertSame(list, cur());
		key(Canvas.FIRE); // FIRE on a row gives its first command: select opens provider 1's suffix picker
		assertEquals("@example.com", focused().getText());
	}

	@Test
	public void fireOnFieldEditsInTextBox() throws Exception {
		AppNavigator.instance.openEditor(2, null);
		Display d = Display.getDisplay(AppContext.midlet);
		FormItem to = focused();
		key(Canvas.FIRE);
		TextBox box = AppEnvironment.textBox;
		// The switch to the text box is awaited, because the display may change the screen after
		// the key returns.
		waitFor(() -> d.getCurrent() == box);
		assertEquals(TextField.EMAILADDR, box.getConstraints());
		box.setString("bob");
		// Cancel leaves the field empty. Only OK below copies "bob".
		AppEnvironment.canvas.commandAction(Form.cancelCommand, box);
		assertEquals("", to.getText());
		waitFor(() -> d.getCurrent() == AppEnvironment.canvas);
		key(Canvas.FIRE);
		waitFor(() -> d.getCurrent() == AppEnvironment.textBox);
		AppEnvironment.textBox.setString("bob");
		AppEnvironment.canvas.commandAction(Form.okCommand, AppEnvironment.textBox);
		assertEquals("bob", to.getText());
		waitFor(() -> d.getCurrent() == AppEnvironment.canvas);
		key(Canvas.DOWN);
		key(Canvas.FIRE); // the password keeps its MIDP modifiers
		assertEquals(TextField.PASSWORD | TextField.NON_PREDICTIVE, AppEnvironment.textBox.getConstraints());
		AppEnvironment.canvas.commandAction(Form.cancelCommand, AppEnvironment.textBox);
	}

	@Test
	public void textBoxGetsOnlyMidpConstraintBits() {
		AppNavigator.instance.openWizard(8, false); // mode 0: the login field has bit 0x2000000
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		// The extra bit 0x2000000 is dropped, and only EMAILADDR reaches the box.
		assertEquals(TextField.EMAILADDR, AppEnvironment.textBox.getConstraints());
		AppEnvironment.canvas.commandAction(Form.cancelCommand, AppEnvironment.textBox);
	}

	@Test
	public void fireTogglesMultipleAndSelectsExclusiveChoice() {
		editor(2, false, false);
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		FormItem attach = focused();
		key(Canvas.FIRE);
		assertTrue(attach.isItemSelected(0));
		key(Canvas.FIRE);
		assertFalse(attach.isItemSelected(0));
		AppContext.getSettingsScreen((short) 4115, AppContext.getMailList());
		FormItem mode = focused();
		assertEquals(0, mode.getSelectedIndex());
		key(Canvas.FIRE);
		assertEquals(1, mode.getSelectedIndex());
		key(Canvas.FIRE); // wraps
		assertEquals(0, mode.getSelectedIndex());
		press(offered(1));
	}

	@Test
	public void overlayCycleCommandGoesToItsItemFirst() {
		// Each mode's icon is filled with its own colour, so the painted overlay shows which mode
		// is up.
		int[] mark = { 0x123456, 0x234567, 0x345678 }; // the unfocused icons of modes 0..2
		for (int k = 0; k < 3; k++) {
			Graphics g = Resources.getImage(MailStore.iconBase + 3 + k).getGraphics();
			g.setColor(mark[k]);
			g.fillRect(0, 0, 16, 16);
		}
		MessageEditor ed = new MessageEditor(2, null, "", "", null, "", false, false, false, false, -1, null, null,
				AppNavigator.instance, false, false);
		ed.showAddressPicker();
		Form editor = cur();
		ed.showOverlay();
		Form overlay = cur();
		assertNotSame(editor, overlay);
		assertTrue(AppEnvironment.isShown(editor)); // painted under the overlay
		Command cycle = offered(0);
		assertEquals("#523", cycle.getLabel());
		for (int mode = 1; mode <= 4; mode++) {
			press(cycle);
			assertSame(overlay, cur());
			// Modes wrap after three: presses 1 to 4 show mark[1], mark[2], mark[0], mark[1].
			assertTrue(shows(mark[mode % 3]));
		}
		// The overlay's command closes it, and the editor takes the focus again.
		press(offered(3)); // the overlay's own command reaches the editor
		assertSame(editor, cur());
	}

	@Test
	public void themeRecoloursTheForms() {
		AppContext.getMailList();
		int before = Form.selectedColor;
		Palette.setTheme(1);
		assertEquals(Palette.colorAt(5), Form.selectedColor);
		assertNotEquals(before, Form.selectedColor);
		assertTrue(focusShows());
		// -1 restores the colour saved before the theme changed.
		Palette.setTheme(-1); // the default theme
		assertEquals(before, Form.selectedColor);
	}

	@Test
	public void everyScreenPaints() {
		Form list = AppContext.getMailList();
		// A fixed 176x176 image is used, since only a paint that throws fails here.
		Image img = Image.createImage(176, 176);
		// Order matters: each entry starts from the screen the one before left, for example "back"
		// leaves the "more" screen.
		Runnable[] open = {
				() -> AppContext.getMailList(),
				() -> { AppContext.getMailList(); key(Canvas.UP); press(offered(0)); },
				() -> { press(Form.backCommand); AppNavigator.instance.openEditor(5, null); }, // external: titled,
				() -> AppNavigator.instance.openWizard(8, false),
				() -> AppNavigator.instance.openEditor(1, null), // the suffix picker
				() -> AppContext.getSettingsScreen((short) 4115, list),
				() -> new HelpScreen(AppNavigator.instance, list, false, "#128").show(),
				() -> AppNavigator.instance.confirmLoginChange(1, true) };
		for (Runnable r : open) {
			r.run();
			AppEnvironment.canvas.paint(img.getGraphics());
		}
	}
}
