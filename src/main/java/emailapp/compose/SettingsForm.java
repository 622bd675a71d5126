/*
 * Shows a settings screen with four two-option choices, seeds them from MailStore settings 1, 2, 3
 * and 9, and on OK writes the chosen indices back and saves the store. The constructor loads those
 * settings into four cached fields and builds the form. refresh copies the cached fields back into
 * the choices and makes the form current, so it is the call that actually displays the screen.
 * commandAction handles OK and back and returns to the static owner through the navigator.
 */
package emailapp.compose;

import emailapp.app.AppNavigator;
import emailapp.store.MailStore;
import emailapp.ui.ActionListener;
import emailapp.ui.BaseItem;
import emailapp.ui.Form;
import emailapp.ui.FormItem;
import emailapp.app.AppContext;
import emailapp.resources.Palette;

import javax.microedition.lcdui.Command;

public final class SettingsForm implements ActionListener {

    /**
     * Cached copy of setting 1, used directly as the mode choice index.
     */
    private int mode = 0;
    /**
     * True when setting 2 is 0, which is the first option of intervalChoice.
     */
    private boolean allowRetry = false;
    /**
     * Mapped the other way round from the neighbouring flags: setting 3 holds 1 for on, and on is
     * shown as choice index 0.
     */
    private boolean useCompression = false;
    /**
     * True when setting 9 is 0, the first option of notifyChoice.
     */
    private boolean notifyOnChange = false;
    private FormItem modeChoice;
    private FormItem intervalChoice;
    private FormItem flagChoice;
    private FormItem notifyChoice;
    private Form form;
    private AppNavigator listener;
    private static Command okCommand;
    private static Command cancelCommand;
    private static Object owner;

    /**
     * owner and both commands are static, so building a second form replaces the ones used by the
     * first instance's commandAction.
     */
    public SettingsForm(AppNavigator listener, Object owner, boolean showFlagOptions, String headerText) {
        SettingsForm.owner = owner;
        this.listener = listener;
        form = new Form(this);

        // When flag options are not requested the form is emptied and a blank text item goes in
        // first, so it sits above the header; the four choices are still appended after it.
        if (!showFlagOptions) {
            form.clear();
            FormItem spacer = FormItem.createTextItem(form, 1115136, "", false);
            form.append(spacer);
        }

        // Disable cycling
        form.setCyclic(false);

        // Load existing settings from the message store
        mode = MailStore.readSetting((short) 1);
        allowRetry = MailStore.readSetting((short) 2) == 0;
        useCompression = MailStore.readSetting((short) 3) == 1;
        notifyOnChange = MailStore.readSetting((short) 9) == 0;

        // Form header
        FormItem header = FormItem.createHeader(form, headerText, 1);
        form.append(header);

        int[] layout = new int[] { 1117250, 1117251 };

        // Mode choice (label id 297)
        modeChoice = FormItem.createChoice(form, Palette.getText(297), 1, new String[] { Palette.getText(299), Palette.getText(300) }, layout);
        // The stored value is used as the option index as is, so 0 and 1 select the two options.
        modeChoice.setSelectedIndex(MailStore.readSetting((short) 1), true);

        // Interval choice (label id 440)
        intervalChoice = FormItem.createChoice(form, Palette.getText(440), 1, new String[] { Palette.getText(533), Palette.getText(524) }, layout);
        intervalChoice.setSelectedIndex(MailStore.readSetting((short) 2), true);

        // Compression flag
        flagChoice = FormItem.createChoice(form, Palette.getText(434), 1, new String[] { Palette.getText(533), Palette.getText(524) }, layout);
        // Setting 3 goes through useCompression, so a stored 1 selects option 0 and any other
        // value selects option 1.
        flagChoice.setSelectedIndex(useCompression ? 0 : 1, true);

        // Notify mode choice (label id 298)
        notifyChoice = FormItem.createChoice(form, Palette.getText(298), 1, new String[] { Palette.getText(533), Palette.getText(524) }, layout);
        notifyChoice.setSelectedIndex(MailStore.readSetting((short) 9), true);

        // Append all choices
        form.append(modeChoice);
        form.append(intervalChoice);
        form.append(flagChoice);
        form.append(notifyChoice);

        okCommand = new Command(Palette.getText(527), Command.OK, 1);
        cancelCommand = new Command(Palette.getText(513), Command.BACK, 1);
        form.addCommand(okCommand);
        // Cancel is attached only as the default command; commandAction still recognises it by
        // identity against the static field.
        form.setDefaultCommand(cancelCommand);
    }

    /**
     * Discards unsaved edits: every choice is reset from the cached fields, which hold the values
     * from construction or from the last OK, before the form is shown.
     */
    public final void refresh() {
        modeChoice.setSelectedIndex(mode, true);
        intervalChoice.setSelectedIndex(allowRetry ? 0 : 1, true);
        flagChoice.setSelectedIndex(useCompression ? 0 : 1, true);
        notifyChoice.setSelectedIndex(notifyOnChange ? 0 : 1, true);
        AppContext.display.setCurrent(form);
    }

    /**
     * OK copies each selection into the cached fields and into the store, with settings 1, 2 and 9
     * taking the raw index and setting 3 taking 1 for index 0 and 0 otherwise. It saves once, then
     * goes back. Back leaves both the store and the fields untouched, so the next refresh undoes
     * any edits.
     */
    public final void commandAction(Command cmd, BaseItem item, Form form) {
        if (cmd == okCommand) {
            mode = modeChoice.getSelectedIndex();
            MailStore.writeSetting((short) 1, (short) mode);
            allowRetry = (intervalChoice.getSelectedIndex() == 0);
            MailStore.writeSetting((short) 2, (short) intervalChoice.getSelectedIndex());
            useCompression = (flagChoice.getSelectedIndex() == 0);
            MailStore.writeSetting((short) 3, useCompression ? (short) 1 : (short) 0);
            notifyOnChange = (notifyChoice.getSelectedIndex() == 0);
            MailStore.writeSetting((short) 9, (short) notifyChoice.getSelectedIndex());
            MailStore.save();
            listener.goBack(owner);
        } else if (cmd == cancelCommand) {
            listener.goBack(owner);
        }
    }

    /**
     * No per-item commands are offered.
     */
    public final Command[] getCommands(BaseItem item) {
        return new Command[0];
    }

    public final void itemFocused(BaseItem item) {
    }

}
