/*
 * Shows and drives a mail setup screen with three list views: configured accounts (view 0), the
 * main provider list (view 1) and the extra providers (view 2). Rows come from MailStore as string
 * arrays through loadData. switchView rebuilds the form for the chosen view with buildForm and
 * createCommands, then calls show to display it. getCommands picks the commands for the focused
 * item, and commandAction dispatches them by view, either switching views here or handing off to
 * the navigator. A static lock guards loading and building, and a refresh flag set by store
 * callbacks makes the next show rebuild the current view.
 */
package emailapp.compose;

import emailapp.app.AppContext;
import emailapp.app.ItemCommandListener;
import emailapp.app.AppNavigator;
import emailapp.resources.Palette;
import emailapp.store.MailStore;
import emailapp.ui.ActionListener;
import emailapp.ui.AppEnvironment;
import emailapp.ui.BaseItem;
import emailapp.ui.Form;
import emailapp.ui.FormItem;
import emailapp.util.Resources;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class MailListScreen implements ActionListener, ItemCommandListener
{
    /**
     * Provider index parsed from the focused row key in views 1 and 2; it keeps its previous value
     * when the key is empty or not numeric.
     */
    private int selectedProvider;
    /**
     * Index into accounts parsed from the focused row key; -1 means no account row. getCommands
     * overwrites it even with -1, while commandAction only overwrites it with a valid index.
     */
    private int selectedAccount = -1;
    /**
     * True only while the delete confirmation is open, so the yes and no commands act only once
     * per dialog.
     */
    private boolean confirmingDelete = false;
    private Command addAccountCommand;
    private Command newAccountCommand;
    private Command editCommand;
    private Command deleteCommand;
    private Command confirmYesCommand;
    private Command confirmNoCommand;
    private Command helpCommand;
    private Command selectCommand;
    private Command settingsCommand;
    private Command moreCommand;
    private AppNavigator navigator;
    private Form accountsForm;
    private Form currentForm;
    private Form providersForm;
    /**
     * Alert shown when the account limit is reached; any command from it just shows this screen
     * again.
     */
    private Form limitDialog;
    private Form moreProvidersForm;
    private FormItem addAccountItem;
    private FormItem moreItem;
    /**
     * Current view, 0, 1 or 2; it is -1 until the constructor's first switchView.
     */
    private short view;
    /**
     * Account rows from MailStore.getAccount. The columns read here are 3 (type), 4 (name), 11
     * (unread count) and, on delete, 0, 2, 5, 8, 10, 13, 17 and 28.
     */
    private String[][] accounts;
    private String[][] providers;
    private String[][] moreProviders;
    /**
     * Shared by all instances, so loading and form building never overlap between screens.
     */
    private static Object lock = new Object();
    /**
     * Static, so only the first screen built while no accounts exist opens on the provider list.
     */
    private static boolean firstShow = true;
    /**
     * Set by markDirty and onDataChanged. The next show consumes it and rebuilds the current view
     * instead of only redisplaying it.
     */
    private boolean refreshPending;
    
    public MailListScreen(final Object[] args, final AppNavigator navigator) {
        this.navigator = navigator;
        this.refreshPending = false;
        // Resets the form mode and the store selection, the same reset that show performs.
        Form.setMode((short)0);
        MailStore.setSelection(-1, true);
        this.view = -1;
        // Both provider lists are loaded up front, so switchView loads them again only while they
        // are still null; accounts load on every switch to view 0.
        this.loadData(1);
        this.loadData(2);
        Form.setDefaultOption(false);
        // Without any account yet, the first start goes straight to the provider list.
        if (MailListScreen.firstShow && MailStore.accountCount() <= 0) {
            this.switchView((short)1);
        }
        else {
            this.switchView((short)0);
        }
        // Cleared after the first instance, so later screens open on the account list even with
        // zero accounts.
        MailListScreen.firstShow = false;
    }
    
    public final void show() {
        Form.setMode((short)0);
        MailStore.setSelection(-1, true);
        // A screen counts as active only once a form has been built and the navigator is not
        // paused.
        final boolean active = this.currentForm != null && !this.navigator.paused;
        // commandAction unregisters this listener, so the first show after returning from another
        // screen registers again and forces a rebuild. The first show from the constructor takes
        // this path too, which builds the view a second time.
        if (active && !MailStore.hasListener(this)) {
            MailStore.addListener(this);
            this.refreshPending = true;
        }
        if (this.refreshPending) {
            this.refreshPending = false;
            // Pushes the focused account back to the store as current when it differs, so the
            // rebuilt list focuses the same row.
            if (this.currentForm == this.accountsForm && this.selectedAccount > -1 && MailStore.getCurrentAccount() != this.selectedAccount) {
                MailStore.setCurrentAccount(this.selectedAccount);
            }
            AppEnvironment.clearScreen();
            // switchView calls show again. By then the flag is cleared and the listener is
            // registered, so that call only displays the form and cannot recurse.
            this.switchView(this.view);
            return;
        }
        if (active) {
            AppContext.instance.show(this.currentForm);
        }
    }
    
    /**
     * Only flags the screen; the rebuild happens on the next show.
     */
    public final void markDirty() {
        this.refreshPending = true;
    }
    
    /**
     * Holding the lock, this reloads data if needed, disposes whatever form is current, builds the
     * form for the requested view and selects it; show runs after the lock is released.
     */
    private void switchView(final short view) {
        synchronized (MailListScreen.lock) {
            this.view = view;
            // Accounts reload on every switch because they change through the editor and deletes;
            // provider lists are cached once loaded.
            if (view == 0) {
                this.loadData(0);
            }
            else if (view == 1 && this.providers == null) {
                this.loadData(1);
            }
            else if (view == 2 && this.moreProviders == null) {
                this.loadData(2);
            }
            // The previously shown form, possibly of another view, is hidden and disposed before
            // the new one is built; buildForm disposes only the old form of the same view.
            if (this.currentForm != null) {
                AppEnvironment.clearScreen();
                this.currentForm.setVisible(false);
                this.currentForm.dispose();
            }
            this.currentForm = null;
            System.gc();
            this.buildForm();
            switch (view) {
                case 0: {
                    this.currentForm = this.accountsForm;
                    break;
                }
                case 1: {
                    this.currentForm = this.providersForm;
                    break;
                }
                case 2: {
                    this.currentForm = this.moreProvidersForm;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        this.show();
    }
    
    /**
     * Fills one cached list: 0 for accounts, 1 for providers, 2 for extra providers. Accounts are
     * copied row by row into an array sized by the store count.
     */
    private void loadData(final int list) {
        synchronized (MailListScreen.lock) {
            int count = -1;
            String[][] rows = null;
            switch (list) {
                case 0: {
                    count = MailStore.accountCount();
                    this.accounts = new String[count][];
                    rows = this.accounts;
                    break;
                }
                case 1: {
                    count = MailStore.providerCount();
                    this.providers = new String[count][];
                    rows = this.providers;
                    break;
                }
                case 2: {
                    // Extra-provider count is providerCount minus 8, clamped at zero: 12 providers
                    // give 4, and 5 give -3, which becomes 0.
                    if ((count = MailStore.providerCount() - 9 + 1) < 0) {
                        count = 0;
                    }
                    this.moreProviders = new String[count][];
                    rows = this.moreProviders;
                    break;
                }
                default: {
                    break;
                }
            }
            if (count < 0) {
                count = 0;
            }
            switch (list) {
                case 0: {
                    for (int i = 0; i < count; ++i) {
                        rows[i] = MailStore.getAccount(i);
                    }
                    break;
                }
                // For both provider lists the arrays allocated above are replaced by the store's
                // own arrays, so the computed count only sizes a discarded allocation.
                case 1: {
                    this.providers = MailStore.getProviders();
                    break;
                }
                case 2: {
                    this.moreProviders = MailStore.getMoreProviders();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Hides, disposes and nulls the form of one list. It is called before handing off to the
     * editor, so returning rebuilds that view from scratch.
     */
    private void releaseForm(final int list) {
        synchronized (MailListScreen.lock) {
            switch (list) {
                case 0: {
                    if (this.accountsForm != null) {
                        this.accountsForm.setVisible(false);
                        this.accountsForm.dispose();
                    }
                    this.accountsForm = null;
                    break;
                }
                case 1: {
                    if (this.providersForm != null) {
                        this.providersForm.setVisible(false);
                        this.providersForm.dispose();
                    }
                    this.providersForm = null;
                    break;
                }
                case 2: {
                    if (this.moreProvidersForm != null) {
                        this.moreProvidersForm.setVisible(false);
                        this.moreProvidersForm.dispose();
                    }
                    this.moreProvidersForm = null;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Store change callback; the value is ignored, and the change only marks the view for a
     * rebuild on the next show.
     */
    public final void onDataChanged(final String value) {
        this.refreshPending = true;
    }
    
    /**
     * Builds a fresh form for the current view: it disposes any old form of that view, adds a
     * header, the rows, any trailing item, and then the commands.
     */
    private void buildForm() {
        synchronized (MailListScreen.lock) {
            // When no shared Form instance exists, one is constructed with this screen as its
            // listener before the view forms.
            if (Form.instance == null) {
                new Form(this);
            }
            switch (this.view) {
                case 0: {
                    if (this.accountsForm != null) {
                        this.accountsForm.setVisible(false);
                        this.accountsForm.dispose();
                        this.accountsForm = null;
                    }
                    this.accountsForm = new Form(this);
                    this.accountsForm.init();
                    this.accountsForm.setScrollable(false);
                    this.accountsForm.setStyle(1115392);
                    this.accountsForm.append(FormItem.createHeader(this.accountsForm, 1119232, "", false));
                    // A null accounts array yields only the header and the add row; an empty one
                    // adds a label before the add row.
                    if (this.accounts != null) {
                        if (this.accounts.length <= 0) {
                            this.accountsForm.append(FormItem.createLabel(this.accountsForm, Palette.getText(452), false, false, Form.defaultStyle, Resources.labelStyle()));
                        }
                        else {
                            FormItem selectedItem = null;
                            final int current = MailStore.getCurrentAccount();
                            for (int i = 0; i < this.accounts.length; ++i) {
                                // The type and unread columns must be numeric, or parseInt throws
                                // and the form is left half built.
                                final int type = Integer.parseInt(this.accounts[i][3]);
                                final int unread = Integer.parseInt(this.accounts[i][11]);
                                final String name = this.accounts[i][4];
                                final String[] texts;
                                final int[] icons;
                                final int[] layout;
                                // With unread mail the row gets a second text such as "(3)", a
                                // second icon and a four-entry layout instead of two entries.
                                if (unread > 0) {
                                    final String badge = "(" + unread + ")";
                                    texts = new String[] { name, badge };
                                    icons = new int[] { Resources.iconFor(1050112, type), MailStore.badgeIcon(type) };
                                    layout = new int[] { 2, 1, 2, 0 };
                                }
                                else {
                                    texts = new String[] { name };
                                    icons = new int[] { Resources.iconFor(1050112, type) };
                                    layout = new int[] { 2, 0 };
                                }
                                final FormItem row = FormItem.createRow(this.accountsForm, texts, icons, layout, false, false, (short)4, Form.defaultStyle);
                                row.setLayout(6);
                                // The key is the row index as a string; getCommands and
                                // commandAction parse it back to index accounts and the store.
                                row.setKey(Integer.toString(i));
                                this.accountsForm.append(row);
                                // Focus goes to the row matching the store's current account; when
                                // none matches, the form keeps its default focus.
                                if (current == i) {
                                    selectedItem = row;
                                }
                            }
                            if (selectedItem != null) {
                                this.accountsForm.focus(selectedItem);
                            }
                        }
                    }
                    // The add row is always the last item and has no key, so it yields index -1
                    // when focused.
                    this.addAccountItem = FormItem.createRow(this.accountsForm, new String[] { Palette.getText(471) }, new int[] { 1117440 }, new int[] { 2, 0 }, false, false, (short)4, Form.defaultStyle);
                    this.accountsForm.append(this.addAccountItem);
                    this.createCommands();
                    break;
                }
                case 1: {
                    if (this.providersForm != null) {
                        this.providersForm.setVisible(false);
                        this.providersForm.dispose();
                        this.providersForm = null;
                    }
                    this.providersForm = new Form(this);
                    this.providersForm.init();
                    this.providersForm.setScrollable(false);
                    this.providersForm.setStyle(1115392);
                    this.providersForm.append(FormItem.createHeader(this.providersForm, 1119232, "", false));
                    if (this.providers != null) {
                        int length = this.providers.length;
                        // The section title is added only when at least one provider exists.
                        if (length > 0) {
                            final BaseItem[] items = FormItem.createSection(this.providersForm, Palette.getText(462), false, true, Form.defaultStyle, false, 0, false);
                            this.providersForm.appendAll(items, true);
                        }
                        // The extra providers are shown in their own view.
                        if (this.moreProviders != null) {
                            // Only the leading providers are listed here: with 12 providers and 4
                            // extra ones, rows 0 to 7 are shown.
                            length -= this.moreProviders.length;
                        }
                        for (int i = 0; i < length; ++i) {
                            final int type = Integer.parseInt(this.providers[i][2]);
                            final String name = MailStore.getProviderName(this.providers[i][8]);
                            final FormItem row = FormItem.createRow(this.providersForm, new String[] { name }, new int[] { Resources.iconFor(1050112, type) }, new int[] { 2, 0 }, false, false, (short)4, Form.defaultStyle);
                            // Column 8 is the key; commandAction parses it as the provider index,
                            // and getProviderName also receives it.
                            row.setKey(this.providers[i][8]);
                            this.providersForm.append(row);
                        }
                    }
                    // The entry into view 2 appears only when extra providers exist.
                    if (this.moreProviders != null && this.moreProviders.length > 0) {
                        this.moreItem = FormItem.createRow(this.providersForm, new String[] { Palette.getText(500) }, new int[] { 1119488 }, new int[] { 2, 0 }, false, false, (short)4, Form.defaultStyle);
                        this.providersForm.append(this.moreItem);
                    }
                    this.createCommands();
                    break;
                }
                case 2: {
                    if (this.moreProvidersForm != null) {
                        this.moreProvidersForm.setVisible(false);
                        this.moreProvidersForm.dispose();
                        this.moreProvidersForm = null;
                    }
                    this.moreProvidersForm = new Form(this);
                    this.moreProvidersForm.init();
                    this.moreProvidersForm.setScrollable(false);
                    this.moreProvidersForm.setStyle(1115392);
                    // Same layout as view 1 but with a different header, and rows that show column
                    // 0 as plain text.
                    this.moreProvidersForm.append(FormItem.createHeader(this.moreProvidersForm, 1115136, "", false));
                    if (this.moreProviders != null) {
                        if (this.moreProviders.length > 0) {
                            this.moreProvidersForm.appendAll(FormItem.createSection(this.moreProvidersForm, Palette.getText(430), false, true, Form.defaultStyle, false, 0, false), true);
                        }
                        for (int i = 0; i < this.moreProviders.length; ++i) {
                            Integer.parseInt(this.moreProviders[i][2]);
                            final FormItem row = FormItem.createTextRow(this.moreProvidersForm, Form.defaultStyle, this.moreProviders[i][0]);
                            // Keyed by column 8, like the rows in view 1, so selection parses to a
                            // provider index the same way.
                            row.setKey(this.moreProviders[i][8]);
                            this.moreProvidersForm.append(row);
                        }
                    }
                    this.createCommands();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Adds the commands of the current view to its form; commandAction tells them apart by
     * identity, not by label.
     */
    private void createCommands() {
        switch (this.view) {
            case 0: {
                // Select and add both carry a hint text; the other commands are plain.
                this.selectCommand = this.accountsForm.addCommandWithHint(Palette.getText(528), Palette.getText(496));
                this.addAccountCommand = this.accountsForm.addCommandWithHint(Palette.getText(528), Palette.getText(471));
                this.newAccountCommand = this.accountsForm.addCommand(Palette.getText(472));
                this.editCommand = this.accountsForm.addCommand(Palette.getText(474));
                this.deleteCommand = this.accountsForm.addCommand(Palette.getText(473));
                this.helpCommand = this.accountsForm.addCommand(Palette.getText(128));
                this.settingsCommand = this.accountsForm.addCommand(Palette.getText(470));
                this.accountsForm.addStandardCommand(Form.exitCommand);
                return;
            }
            case 1: {
                this.selectCommand = this.providersForm.addCommand(Palette.getText(528));
                // Without any account there is nothing to return to, so the provider list offers
                // exit instead of back.
                if (MailStore.accountCount() > 0) {
                    this.providersForm.addStandardCommand(Form.backCommand);
                }
                else {
                    this.providersForm.addStandardCommand(Form.exitCommand);
                }
                // Uses the same label as select but is a separate Command, so getCommands can
                // offer it only on the more row.
                this.moreCommand = this.providersForm.addCommand(Palette.getText(528));
                return;
            }
            case 2: {
                this.selectCommand = this.moreProvidersForm.addCommand(Palette.getText(528));
                this.moreProvidersForm.addStandardCommand(Form.backCommand);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Deletes one account and reports it to the navigator; an index of -1 means the deletion was
     * declined and only redisplays the current screen.
     */
    private void removeAccount(final int index) {
        if (index != -1) {
            MailStore.deleteAccount(index);
            // Row data comes from the cached accounts, which still hold the deleted entry because
            // they reload only on switchView(0). An empty column 10 skips the notification.
            if (Resources.isEmpty(this.accounts[this.selectedAccount][10])) {
                AppContext.instance.show(AppContext.currentScreen());
                return;
            }
            String address = this.accounts[this.selectedAccount][5];
            final String suffix;
            // A non-empty column 17 is appended to the column 5 address, so "name" plus "@host"
            // becomes "name@host".
            if ((suffix = this.accounts[this.selectedAccount][17]) != null && !"".equals(suffix)) {
                address = address + suffix;
            }
            this.navigator.notifyAccountRemoved(this.accounts[this.selectedAccount][10], this.accounts[this.selectedAccount][2], this.accounts[this.selectedAccount][8], Integer.parseInt(this.accounts[this.selectedAccount][0]), MailStore.getAccountInfo(index), address, this.accounts[this.selectedAccount][13], this.accounts[this.selectedAccount][28]);
            return;
        }
        AppContext.instance.show(AppContext.currentScreen());
    }
    
    private void openProvider(final int provider) {
        if (MailStore.needsSetup(provider, false)) {
            this.navigator.openWizard(provider, false);
            return;
        }
        this.navigator.openEditor(provider, null);
    }
    
    /**
     * Builds the command set for the focused item and records the focused account in view 0 as a
     * side effect.
     */
    public final Command[] getCommands(final BaseItem baseItem) {
        final Vector<Command> vector = new Vector<Command>();
        switch (this.view) {
            case 0: {
                int index = -1;
                String key = null;
                if (baseItem != null) {
                    key = baseItem.getKey();
                }
                // An empty or non-numeric key, such as the header's or the add row's, leaves index
                // at -1.
                if (!Resources.isEmpty(key)) {
                    try {
                        index = Integer.parseInt(key);
                    }
                    catch (NumberFormatException ex) {}
                }
                this.selectedAccount = index;
                // Select, edit and delete are offered only on account rows while accounts exist;
                // add, settings and help always are. The new-account command is never offered
                // here, though commandAction handles it like add.
                if (this.accounts.length > 0 && baseItem != this.addAccountItem) {
                    vector.addElement(this.selectCommand);
                }
                if (this.accounts.length > 0 && baseItem != this.addAccountItem) {
                    vector.addElement(this.editCommand);
                    vector.addElement(this.deleteCommand);
                }
                vector.addElement(this.addAccountCommand);
                vector.addElement(this.settingsCommand);
                vector.addElement(this.helpCommand);
                break;
            }
            case 1: {
                // Only the more row gets the more command; other rows fall through to view 2's
                // case and get select.
                if (baseItem == this.moreItem) {
                    vector.addElement(this.moreCommand);
                    break;
                }
            }
            case 2: {
                vector.addElement(this.selectCommand);
                break;
            }
            default: {
                break;
            }
        }
        final Command[] array = new Command[vector.size()];
        vector.copyInto(array);
        return array;
    }
    
    public final void commandAction(final Command command, final BaseItem baseItem, final Form form) {
        // Unregisters first, so the next show re-registers and rebuilds with fresh data.
        MailStore.removeListener(this);
        int index = -1;
        String key = null;
        if (baseItem != null) {
            key = baseItem.getKey();
        }
        if (!Resources.isEmpty(key)) {
            try {
                index = Integer.parseInt(key);
            }
            catch (NumberFormatException ex) {}
        }
        // Pending navigator work is cancelled before any command in any view is handled.
        this.navigator.cancelPending();
        switch (this.view) {
            case 0: {
                // Only a real account row updates the selection, so commands fired from the add
                // row keep the last focused account.
                if (index > -1) {
                    this.selectedAccount = index;
                }
                if (form == this.limitDialog) {
                    this.show();
                    break;
                }
                if (command == Form.exitCommand) {
                    // Leaving the app stores the focused account as current in the store.
                    MailStore.setCurrentAccount(this.selectedAccount);
                    this.navigator.exit(true, false, false);
                    break;
                }
                if (command == this.settingsCommand) {
                    Resources.clickFeedback();
                    AppContext.instance.show(AppContext.getSettingsScreen((short)4115, AppContext.currentScreen()));
                    break;
                }
                if (command == this.helpCommand) {
                    Resources.clickFeedback();
                    this.navigator.saveState();
                    new HelpScreen(this.navigator, null, false, Palette.getText(128)).show();
                    break;
                }
                // Add and new account skip this block and reach the limit check below; every other
                // account command is matched here.
                if (command != this.addAccountCommand && command != this.newAccountCommand) {
                    if (command == this.selectCommand) {
                        // The form is released before the editor opens, so returning rebuilds it.
                        this.releaseForm(this.view);
                        this.navigator.openEditor(this.selectedAccount, null);
                        break;
                    }
                    if (command == this.editCommand) {
                        this.releaseForm(this.view);
                        MailStore.setCurrentAccount(this.selectedAccount);
                        // Editing makes the focused account current and passes -1, so the editor
                        // works on the store's current account.
                        MailStore.beginEdit();
                        this.navigator.openEditor(-1, null);
                        break;
                    }
                    if (command == this.deleteCommand) {
                        Resources.clickFeedback();
                        this.confirmingDelete = true;
                        final String name = this.accounts[this.selectedAccount][4];
                        // Yes and no are new Command objects for each dialog, so identity checks
                        // match only commands from the latest confirmation.
                        this.confirmYesCommand = new Command(Palette.getText(525), Command.SCREEN, 1);
                        this.confirmNoCommand = new Command(Palette.getText(511), Command.SCREEN, 1);
                        final Form dialog = ComposeScreen.confirm(Palette.getTextFor(333, new String[] { name }), this.confirmYesCommand, this.confirmNoCommand, this, 1114673, false, false, false);
                        this.navigator.showDialog(dialog);
                        break;
                    }
                    if (command == this.confirmYesCommand) {
                        if (this.confirmingDelete) {
                            this.confirmingDelete = false;
                            this.removeAccount(this.selectedAccount);
                            break;
                        }
                    }
                    else if (command == this.confirmNoCommand && this.confirmingDelete) {
                        this.confirmingDelete = false;
                        this.removeAccount(-1);
                    }
                    // A yes arriving when no confirmation is open, and any unmatched command, ends
                    // here with no effect.
                    return;
                }
                // At most 10 accounts can be set up.
                if (MailStore.accountCount() >= 10) {
                    // The alert text is filled with the limit value; the screen stays on view 0
                    // until the alert's command re-shows it.
                    this.limitDialog = ComposeScreen.alert(1114674, Palette.getTextFor(373, new String[] { String.valueOf(10) }), this, null);
                    AppContext.instance.show(this.limitDialog);
                    break;
                }
                Resources.clickFeedback();
                this.switchView((short)1);
                break;
            }
            case 1: {
                if (index > -1) {
                    this.selectedProvider = index;
                }
                if (command == Form.backCommand) {
                    this.switchView((short)0);
                    break;
                }
                if (command == this.moreCommand) {
                    Resources.clickFeedback();
                    this.switchView((short)2);
                    break;
                }
                if (command == Form.exitCommand) {
                    this.navigator.exit(true, false, false);
                    break;
                }
                if (command == this.selectCommand) {
                    Resources.clickFeedback();
                    final int provider = this.selectedProvider;
                    // A new account starts with no current account in the store.
                    MailStore.setCurrentAccount(-1);
                    // With a template the form mode is 2, carrying the provider name; otherwise it
                    // is mode 0.
                    if (MailStore.hasTemplate(provider)) {
                        Form.setMode((short)2);
                        Form.setModeArgument(MailStore.getProviderName("" + provider));
                    }
                    else {
                        Form.setMode((short)0);
                    }
                    // The store selection is set to the provider's template before openProvider
                    // decides between the wizard and the editor.
                    MailStore.setSelection(MailStore.templateFor(provider), false);
                    this.openProvider(provider);
                }
                return;
            }
            case 2: {
                if (index > -1) {
                    this.selectedProvider = index;
                }
                if (command == Form.backCommand) {
                    this.switchView((short)1);
                    return;
                }
                if (command == this.selectCommand) {
                    Resources.clickFeedback();
                    final int provider = this.selectedProvider;
                    // Extra providers always use mode 2 with the provider name, without the
                    // template check done in view 1.
                    Form.setMode((short)2);
                    Form.setModeArgument(MailStore.getProviderName("" + provider));
                    MailStore.setCurrentAccount(-1);
                    MailStore.setSelection(MailStore.templateFor(provider), false);
                    this.openProvider(provider);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Focus changes are ignored; command sets are recomputed in getCommands instead.
     */
    public final void itemFocused(final BaseItem baseItem) {
    }
}
