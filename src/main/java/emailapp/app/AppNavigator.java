package emailapp.app;

import emailapp.compose.ComposeScreen;
import emailapp.compose.MailListScreen;
import emailapp.compose.MessageEditor;
import emailapp.net.Session;
import emailapp.net.Transport;
import emailapp.resources.Palette;
import emailapp.store.MailStore;
import emailapp.sync.SyncPart;
import emailapp.sync.SyncSession;
import emailapp.ui.ActionListener;
import emailapp.ui.AppEnvironment;
import emailapp.ui.BaseItem;
import emailapp.ui.Form;
import emailapp.util.Resources;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Takes the jobs of the screens: opens the editors, saves and signs in accounts, tells a server of
 * a removed account, and goes back. It is also the application's controller and the listener of the
 * dialogs it shows.
 */
public final class AppNavigator implements ActionListener {

	public static AppNavigator instance;
	public boolean paused;
	private boolean running;

	MailListScreen mailList;
	private MessageEditor editor;
	private int pendingAccount = -1;
	private String pendingServer;
	private Vector sessions = new Vector();
	private Form confirmForm;
	private Command yesCommand;
	private Command noCommand;

	public boolean isRunning() {
		return running;
	}

	public void resume() {
		paused = false;
		running = true;
		Form current = AppEnvironment.getCurrent();
		if (current != null)
			AppContext.display.setCurrent(current);
	}

	public void pause() {
		paused = true;
		running = false;
	}

	/** Ends the sync sessions, keeps the global state and ends the MIDlet. */
	public void destroy() {
		running = false;
		// Every session is shut down before the global state is saved and the MIDlet ends.
		for (int i = 0; i < sessions.size(); i++)
			((SyncSession) sessions.elementAt(i)).shutdown(true);
		sessions.removeAllElements();
		MailStore.persistGlobal();
		AppContext.midlet.notifyDestroyed();
	}

	/** A new start screen, showing the account list (or the providers when there is none yet). */
	void showAccountList() {
		// The old list stops listening to MailStore, so only the new screen hears of data changes.
		if (mailList != null)
			MailStore.removeListener(mailList);
		mailList = new MailListScreen(null, this);
	}

	/**
	 * Opens the mode-1 editor: of the current account for -1, of a picked provider while one is
	 * selected, else of the account at index.
	 */
	public void openEditor(int index, Object payload) {
		// An index of -1 gives the current account. Otherwise index is an account only while no
		// provider type is selected (currentType() == -1). Else the account is -1 and index is
		// taken as the type.
		int account = index == -1 ? MailStore.getCurrentAccount() : (MailStore.currentType() == -1 ? index : -1);
		String[] row = account == -1 ? null : MailStore.getAccount(account);
		// With no account row, index itself is the type. row[3] holds the type as digits, as
		// saveAndSignIn stores it.
		int type = row == null ? index : Integer.parseInt(row[3]);
		editor = new MessageEditor(type, null, row == null ? "" : row[5], row == null ? "" : row[2], null,
				row == null ? "" : row[17], row != null && "1".equals(row[9]), false, false, false, account, payload,
				null, this, false, false);
		editor.showAddressPicker();
	}

	/** Opens the mode-0 editor of a provider that needs setup. */
	public void openWizard(int provider, boolean resume) {
		editor = new MessageEditor(provider, null, "", "", "", null, "", "", false, false, false, false, -1, null,
				null, this, resume, false);
		editor.showAddressPicker();
	}

	/**
	 * Saves the account the editor holds and signs it in; the editor's overlay shows until the
	 * reply comes to report().
	 */
	public void saveAndSignIn(int id, String name, String field13, String login, String suffix, String password,
			boolean remember, Object payload, int type, boolean b1, boolean b2) {
		// A login that keeps its domain is the whole address already.
		String userId = login.indexOf('@') != -1 || Resources.isEmpty(suffix) ? login : login + suffix;
		// A given id is kept. Otherwise an account with the same userId is reused, and only when
		// none matches is a new row appended at accountCount().
		int i = id != -1 ? id : MailStore.findAccountIndex(userId);
		boolean added = i == -1;
		if (added)
			i = MailStore.accountCount();
		// Columns written: 3 type, 4 name (userId when blank), 5 login, 2 password, 8 userId, 17
		// suffix, 9 remember as "1"/"0", and 13 only when given.
		MailStore.store(i, 3, String.valueOf(type), false);
		MailStore.store(i, 4, Resources.isEmpty(name) ? userId : name, false);
		MailStore.store(i, 5, login, false);
		MailStore.store(i, 2, password, false);
		MailStore.store(i, 8, userId, false);
		MailStore.store(i, 17, Resources.isEmpty(suffix) ? "" : suffix, false);
		MailStore.store(i, 9, remember ? "1" : "0", false);
		if (field13 != null)
			MailStore.store(i, 13, field13, false);
		if (added) {
			// Flags 0 and 1 are set only on a newly added row.
			MailStore.setFlag(i, 0, true);
			MailStore.setFlag(i, 1, true);
		}
		// Persisted before the sign-in is sent, so the account exists even if no reply comes.
		MailStore.persistAccount(i);
		// report() acts only on the reply for this account, and cancelPending() resets it to -1.
		pendingAccount = i;
		pendingServer = AppContext.midlet.getAppProperty("Mail-Server-URL");
		if (editor != null)
			editor.showOverlay();
		// report() checks for STATE_DONE, so a reply under any other context is ignored.
		send(pendingServer, MailStore.getAccount(i), new SyncPart("Alert", "200"), SyncSession.STATE_DONE);
	}

	/** Starts a sync session for the account row and sends it one command. */
	private void send(String server, String[] row, SyncPart part, Short context) {
		// One session per address: an earlier one for row[8] is shut down and dropped. Counting
		// down keeps indexes valid while removing.
		for (int k = sessions.size() - 1; k >= 0; k--) {
			SyncSession old = (SyncSession) sessions.elementAt(k);
			if (old.getAddress().equals(row[8])) {
				old.shutdown(true);
				sessions.removeElementAt(k);
			}
		}
		Session session = new Session();
		session.transport = new Transport(server);
		// row[3] must parse as a number. row[0], row[2] and row[8] are read here, which is why
		// notifyAccountRemoved fills in just those.
		SyncSession sync = new SyncSession(row[0], row[8], (short) Integer.parseInt(row[3]), row[8], null, row[8],
				"", "", "", row[2], "", (short) 0, new ValueCodec(), this, false, "", session);
		sessions.addElement(sync);
		sync.sendRequest(new SyncPart[] { part }, context, this);
	}

	/** A stored login changed: asks before the send is replayed. */
	public void confirmLoginChange(int id, boolean ask) {
		// New commands are made each time. commandAction matches them by identity, so only the
		// latest dialog's yes and no count.
		yesCommand = new Command(Palette.getText(525), Command.OK, 1);
		noCommand = new Command(Palette.getText(511), Command.CANCEL, 1);
		confirmForm = ComposeScreen.confirm(Palette.getTextFor(333, new String[] { String.valueOf(id) }), yesCommand,
				noCommand, this, 1114673, false, false, false);
		showDialog(confirmForm);
	}

	public void showForm(Form form) {
		AppContext.display.setCurrent(form);
	}

	public void showDialog(Form form) {
		AppContext.display.setCurrent(form);
	}

	public void goBack(Object owner) {
		// An owner that is not a Form goes back to the mail list.
		AppContext.instance.show(owner instanceof Form ? (Form) owner : AppContext.getMailList());
	}

	public void refresh() {
		Form current = AppEnvironment.getCurrent();
		if (current != null)
			current.repaint();
	}

	public void saveState() {
		MailStore.persistGlobal();
	}

	/** A screen took over: a sign-in reply still to come no longer changes the screen. */
	public void cancelPending() {
		pendingAccount = -1;
	}

	public void exit(boolean b1, boolean b2, boolean b3) {
		destroy();
	}

	/** Tells the server an account signed in on was removed, and shows the account list. */
	public void notifyAccountRemoved(String server, String password, String userId, int id, String info,
			String address, String f13, String f28) {
		// A 29-slot row with only what send() reads: 0 id, 2 password, 3 type "0", 8 userId.
		String[] row = new String[29];
		row[0] = String.valueOf(id);
		row[2] = password;
		row[3] = "0";
		row[8] = userId;
		send(server, row, new SyncPart("Remove", info), SyncSession.STATE_REFRESH);
		showAccountList();
	}

	/**
	 * Progress comes with no payload; a result of the pending sign-in enables the account and shows
	 * the account list (code 0), or shows the reply's text and leaves the account disabled.
	 */
	public void report(Object payload, int code, String text, Object context) {
		// Progress (null payload), other contexts and replies after cancelPending() are ignored.
		// The context is compared by identity.
		if (payload == null || context != SyncSession.STATE_DONE || pendingAccount == -1)
			return;
		int i = pendingAccount;
		// Cleared first, so a second reply to the same sign-in does nothing.
		cancelPending();
		// Column 10 holds the server only after a successful sign-in. A failure clears it.
		MailStore.store(i, 10, code == 0 ? pendingServer : "", true);
		if (code == 0) {
			MailStore.setCurrentAccount(i);
			MailStore.persistGlobal();
			editor = null;
			showAccountList();
		} else {
			// The editor is kept, so the alert's command returns to it through commandAction.
			showDialog(ComposeScreen.alert(1114674, text, this, null));
		}
	}

	/** Yes and no of the confirm dialog; any command of another dialog returns to the editor. */
	public void commandAction(Command command, BaseItem item, Form form) {
		// confirmForm is cleared so this dialog's answer is taken once.
		if (form == confirmForm && (command == yesCommand || command == noCommand)) {
			confirmForm = null;
			editor.setResumed(command == yesCommand);
		} else if (editor != null) {
			editor.showAddressPicker();
		} else {
			AppContext.getMailList();
		}
	}

	public Command[] getCommands(BaseItem item) {
		return new Command[0];
	}

	public void itemFocused(BaseItem item) {
	}
}
