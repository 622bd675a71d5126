package emailapp.app;

import static org.junit.Assert.*;

import emailapp.MidletTestBase;
import emailapp.protocol.SyncResponse;
import emailapp.store.MailStore;
import emailapp.ui.AppEnvironment;
import emailapp.ui.Form;
import emailapp.ui.FormItem;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The account jobs as a user does them on the real MIDlet: keys and soft keys on the canvas, text
 * typed in the TextBox, sign-in against the stub server. One session, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest extends MidletTestBase {

	static Display display() {
		return Display.getDisplay(AppContext.midlet);
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Form cur() {
		return AppEnvironment.getCurrent();
	}

	static String focused() {
		Form f = cur();
		FormItem item = f == null ? null : (FormItem) f.getCurrentItem();
		return item == null ? null : item.getText();
	}

	/** A key on the canvas, then waits until the event thread has handled it. */
	static void key(int action) throws Exception {
		// The press goes through the emulator's display like a real key. The serial call queued
		// behind it runs only after the event thread has handled the press, so the caller sees its
		// effect.
		waitFor(() -> display().getCurrent() instanceof Canvas);
		access().keyPressed(((Canvas) display().getCurrent()).getKeyCode(action));
		CountDownLatch done = new CountDownLatch(1);
		display().callSerially(done::countDown);
		done.await();
	}

	/** The soft-key commands the canvas offers now. */
	static Vector offered() throws Exception {
		// getOfferedCommands is not public, so it is read through reflection.
		Method m = Form.class.getDeclaredMethod("getOfferedCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(cur());
	}

	static Command command(String label) throws Exception {
		Vector v = offered();
		for (int i = 0; i < v.size(); i++)
			if (((Command) v.elementAt(i)).getLabel().equals(label))
				return (Command) v.elementAt(i);
		throw new AssertionError("no command " + label);
	}

	static void press(Command c) {
		access().commandAction(c, display().getCurrent());
	}

	/** FIRE on the focused field opens its TextBox: checks its title, types text, OK. */
	static void type(String title, String text) throws Exception {
		key(Canvas.FIRE);
		waitFor(() -> display().getCurrent() instanceof TextBox);
		TextBox box = (TextBox) display().getCurrent();
		assertEquals(title, box.getTitle());
		// The text is set directly in the box; OK then returns to the canvas.
		box.setString(text);
		press(Form.okCommand);
	}

	@Test
	public void a_startShowsEightProvidersMoreAndExit() throws Exception {
		// Relies on the empty store: with no accounts the list shows the providers, with the first
		// one focused.
		assertEquals(0, MailStore.accountCount());
		assertEquals("Mail One", focused());
		for (int i = 2; i <= 8; i++) {
			key(Canvas.DOWN);
			assertEquals(MailStore.getProviderName("" + i), focused());
		}
		// After the eighth provider comes the #500 row, and DOWN from it wraps back to the top.
		key(Canvas.DOWN);
		assertEquals("#500", focused());
		key(Canvas.DOWN);
		assertEquals("Mail One", focused());
		assertTrue(offered().contains(Form.exitCommand));
		assertEquals("#514", Form.exitCommand.getLabel());
	}

	@Test
	public void b_moreRowListsTheOtherProvidersAndBackReturns() throws Exception {
		Form list = cur();
		key(Canvas.UP);
		assertEquals("#500", focused());
		key(Canvas.FIRE);
		assertNotSame(list, cur());
		String[] more = { "Mail Nine", "Mail Ten", "Mail Eleven", "Mail Twelve" };
		// DOWN is pressed after each check, moving on to the next name.
		for (int i = 0; i < more.length; i++, key(Canvas.DOWN))
			assertEquals(more[i], focused());
		press(Form.backCommand);
		assertEquals("Mail One", focused());
		assertTrue(offered().contains(Form.exitCommand));
	}

	@Test
	public void c_addAccountChecksFieldsAndSignsIn() throws Exception {
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		Form editor = cur();
		// OK with no login shows a form focused on #419. Back returns to the very same editor
		// instance.
		press(command("#529"));
		assertEquals("#419", focused());
		press(Form.backCommand);
		assertSame(editor, cur());
		type("#435", "alice@example.com");
		press(command("#529"));
		assertEquals("#420", focused());
		press(Form.backCommand);
		type("#432", "wrong");
		press(command("#529"));
		// A wrong password still stores the account, disabled, and shows the 401 text.
		waitFor(() -> cur() != editor && focused() != null && !focused().isEmpty());
		assertEquals(SyncResponse.describeStatus(401), focused());
		assertEquals(1, MailStore.accountCount());
		assertFalse(MailStore.isEnabled(0));
		press(Form.backCommand);
		assertSame(editor, cur());
		type("#432", "secret");
		press(command("#529"));
		waitFor(() -> MailStore.isEnabled(0));
		// Field 10 holds the server URL, matching the one given in the JAD.
		assertEquals(serverUrl, MailStore.readValue(0, 10));
		waitFor(() -> "alice@example.com".equals(focused()));
		assertEquals(1, MailStore.accountCount());
	}

	@Test
	public void d_suffixPickerFirstAndWizardForSetup() throws Exception {
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertEquals("Mail One", focused());
		assertTrue(offered().contains(Form.backCommand));
		key(Canvas.FIRE);
		Form picker = cur();
		assertEquals("@example.com", focused());
		assertTrue(offered().contains(Form.okCommand) && offered().contains(Form.cancelCommand));
		key(Canvas.DOWN);
		assertEquals("@example.net", focused());
		press(Form.okCommand);
		assertNotSame(picker, cur());
		command("#529"); // the mode-1 editor
		press(command("#511"));
		key(Canvas.UP);
		key(Canvas.UP);
		assertEquals("Mail Eight", focused());
		key(Canvas.FIRE);
		command("#527"); // the mode-0 editor: OK is #527, the focus on its first field
		type("#431", "");
		press(command("#511"));
		press(Form.backCommand);
		assertEquals("alice@example.com", focused());
	}

	@Test
	public void e_selectedAccountOpensItsEditorFilledFromTheStore() throws Exception {
		key(Canvas.FIRE);
		command("#529");
		assertEquals("alice@example.com", focused());
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		waitFor(() -> display().getCurrent() instanceof TextBox);
		TextBox box = (TextBox) display().getCurrent();
		assertEquals("#432", box.getTitle());
		// The password field's TextBox opens filled with the stored password.
		assertEquals("secret", box.getString());
		press(Form.cancelCommand);
		// Field 10 is blanked before OK, and the sign-in must still enable the account.
		MailStore.store(0, 10, "", false);
		press(command("#529"));
		waitFor(() -> MailStore.isEnabled(0));
		assertEquals("alice@example.com", MailStore.readValue(0, 8));
	}
}
