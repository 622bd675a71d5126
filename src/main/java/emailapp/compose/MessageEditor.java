package emailapp.compose;

import emailapp.app.AppContext;
import emailapp.app.AppNavigator;
import emailapp.resources.Palette;
import emailapp.store.MailStore;
import emailapp.ui.ActionListener;
import emailapp.ui.AppEnvironment;
import emailapp.ui.BaseItem;
import emailapp.ui.Form;
import emailapp.ui.FormItem;
import emailapp.util.Resources;
import emailapp.ui.ModeCycleItem;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Editor for one message. Mode 1 is built by the first public constructor and mode 0 by the
 * second. The editor also listens for commands on its own alerts and pickers.
 */
public final class MessageEditor implements ActionListener
{
    private Object payload;
    private AppNavigator   controller;
    private short          mode               = -1;
    private int         messageId;
    private int         type;
    private int            itemWidth;
    private int            itemHeight;
    private boolean        noSuffixOffered    = false;
    private boolean        suffixDismissed      = false;
    private static String  noSuffixChoice         = Palette.getText(505);
    private Form  form;
    private FormItem toField;
    private FormItem ccField;
    private FormItem bodyField;
    private String         bodyText;
    private String         toText;
    private String         savedSuffix;
    private FormItem bccField;
    private String         ccText;
    private String         bccText;
    private String         draftText;
    private int            layoutFlags;
    private FormItem attachmentField;
    private boolean        attachmentVisible;
    private boolean        sentPending      = false;
    private boolean        isNew;
    private boolean        isDraft;
    private String         suffix;
    private Command   okCommand;
    private Command   discardCommand;
    private Command   doneCommand;
    private Command  overlayCommand;
    private Form  overlay;
    private boolean        sendStarted         = false;
    private FormItem focusedField;
    private boolean        sending         = false;
    private Object[]       savedArgs     = null;
    private Form  suffixPicker;
    private Form  sendAlert;
    private Form  warningAlert;

    static
    {
        Palette.getText(506);
    }

    /**
     * Builds a mode 1 editor. The arguments are rearranged: addr becomes the To text, subject goes
     * into the "from" slot (suffix), and cc and bcc start as "". image, cc, draftMode,
     * editMode, params and composeFlag are ignored, and quickMode is always false.
     */
    public MessageEditor(int screenType, Image image, String addr, String body, String cc, String subject, boolean showAttach, boolean newMsg, boolean draftMode, boolean editMode, int msgId, Object ctx, Object[] params, AppNavigator nav, boolean resume, boolean composeFlag)
    {
        this((short)1, screenType, "", addr, body, subject, "", showAttach, newMsg, false, msgId, ctx, null, nav, resume);
    }

    /**
     * Builds a mode 0 editor. newMsg and quickMode are always passed as false, and image,
     * quickMode, newMsg, showBcc, params and composeFlag are ignored.
     */
    public MessageEditor(int screenType, Image image, String cc, String to, String body, String subject, String from, String bcc, boolean showCc, boolean quickMode, boolean newMsg, boolean showBcc, int msgId, Object ctx, Object[] params, AppNavigator nav, boolean resume, boolean composeFlag)
    {
        this((short)0, screenType, cc, to, body, from, bcc, showCc, false, false, msgId, ctx, null, nav, resume);
    }

    private MessageEditor(short mode, int screenType, String cc, String to, String body, String from, String bcc, boolean showCc, boolean newMsg, boolean quickMode, int msgId, Object ctx, Object[] params, AppNavigator nav, boolean resume)
    {
        this.controller           = nav;
        this.payload              = ctx;
        this.mode                 = mode;
        this.messageId            = msgId;
        this.type                 = screenType;
        this.isNew                = newMsg;
        this.isDraft              = quickMode;
        this.suffix     = from;
        this.ccText            = null;
        this.bccText             = null;
        this.draftText            = null;
        // MailStore is prepared for this screen type before any of its lookups below.
        MailStore.prepare(screenType);
        if(!resume)
        {
            // A fresh (non-resumed) editor starts with sentPending set, so the attachment prompt
            // is never shown for it.
            sentPending = true;
        }
        if(MailStore.isExternal(screenType))
        {
            Form.setStyle((short)2);
            Form.setTitle(MailStore.getProviderName("" + screenType));
        }
        else
        {
            Form.setStyle((short)0);
        }
        String[] record;
        if((record = MailStore.getRecord(this.type)) != null)
        {
            // Record columns 10 and 11 give the field width and the text box height. Without a
            // record both stay 0. A non-numeric value throws NumberFormatException.
            this.itemWidth  = Integer.parseInt(record[10]);
            this.itemHeight = Integer.parseInt(record[11]);
        }
        this.form = new Form(this, (byte)0);
        if(MailStore.isExternal(screenType))
        {
            Form.setStyle((short)2);
        }
        else
        {
            Form.setStyle((short)0);
        }
        this.form.clear();
        this.form.setCyclic(false);
        this.doneCommand = this.form.addCommand(Palette.getText(520));
        if(this.mode == 1)
        {
            this.okCommand = this.form.addCommand(Palette.getText(Palette.okLabelId));
        }
        else
        {
            this.form.append(FormItem.createLabel(this.form, Palette.getText(474), 1));
            this.okCommand = this.form.addCommand(Palette.getText(527));
        }
        if(MailStore.isExternal(screenType))
        {
            Form.setStyle((short)2);
        }
        this.discardCommand = this.form.createCommand(Palette.getText(511));
        this.form.installCommand(this.discardCommand);
        this.toText   = Resources.isEmpty(to)  ? "" : to;
        this.savedSuffix = Resources.isEmpty(from) ? "" : from;
        boolean addrFocused;
        int    addrFlags;
        // In mode 0, or for a new message, focus does not start on the address field, and the
        // field gets the extra flag bit 33554432 on top of 1.
        if(this.mode == 0 || this.isNew)
        {
            addrFocused = false;
            addrFlags = 33554433;
        }
        else
        {
            addrFocused = true;
            addrFlags = 1;
        }
        this.toField = FormItem.createEditField(this.form, Palette.getText(Palette.toLabelId), this.toText, addrFlags, this.itemWidth, addrFocused);
        if(!Resources.isEmpty(this.suffix))
        {
            this.toField.setText(this.suffix);
        }
        this.bodyText  = Resources.isEmpty(body) ? "" : body;
        boolean sentbox = this.type == 2;
        int     bodyFlags = TextField.PASSWORD;
        // NON_PREDICTIVE is added unless store field 13 is "1".
        if(!"1".equals(MailStore.getField(screenType, (short)13)))
        {
            bodyFlags |= TextField.NON_PREDICTIVE;
        }
        // Sent-box screens (type 2) use layout -2; all others use 1117696.
        this.layoutFlags = sentbox ? -2 : 1117696;
        this.bodyField = FormItem.createTextBox(this.form, Palette.getText(432), this.layoutFlags, this.bodyText, bodyFlags, this.itemHeight);
        if(this.mode != 1)
        {
            // Flag 524288 is set on the body in mode 0. showAddressPicker clears it again once a
            // send has started.
            this.bodyField.setFlag(524288, true);
        }
        if(this.mode == 0)
        {
            // The cc and bcc fields exist only in mode 0. In mode 1 they stay null, so every later
            // use of them is guarded by a mode 0 check.
            this.ccField = FormItem.createTextField(this.form, Palette.getText(431), Resources.isEmpty(cc) ? "" : cc, 0, this.itemWidth);
            this.bccField  = FormItem.createTextField(this.form, Palette.getText(433),  Resources.isEmpty(bcc)  ? "" : bcc,  2, this.itemWidth);
        }
        int[] stateFlags = {1117248, 1117249};
        this.attachmentField = FormItem.createChoice(this.form, null, 2, new String[]{Palette.getText(Palette.attachOptionId)}, stateFlags);
        if(this.mode == 0)
        {
            // Only ccField is appended. bccField is read at send time but never placed on the
            // form.
            this.form.append(this.ccField);
        }
        this.form.append(this.toField);
        this.form.append(this.bodyField);
        if(this.attachmentField != null)
        {
            this.form.append(this.attachmentField);
        }
        // In this constructor's order the showCc argument holds the initial attachment choice.
        this.attachmentVisible = showCc;
        if(this.attachmentField != null)
        {
            this.attachmentField.setItemSelected(0, this.attachmentVisible);
        }
        if(this.mode == 0)
        {
            this.form.setCurrentItem(this.ccField);
        }
        else if(addrFocused)
        {
            this.form.setCurrentItem(this.toField);
        }
        else
        {
            this.form.setCurrentItem(this.bodyField);
        }
    }

    /**
     * Replays the command saved by the last handleCommand when true, otherwise just returns to the
     * picker or editor. savedArgs must already be set, or true throws NullPointerException.
     */
    public final void setResumed(boolean showAddr)
    {
        this.sending = showAddr;
        if(showAddr)
        {
            handleCommand((Command)savedArgs[0], (BaseItem)savedArgs[1], (Form)savedArgs[2]);
        }
        else
        {
            showAddressPicker();
        }
    }

    private void handleCommand(Command cmd, BaseItem item, Form form)
    {
        // Arguments are kept so that setResumed can repeat this exact call later.
        this.savedArgs = new Object[3];
        this.savedArgs[0] = cmd;
        this.savedArgs[1] = item;
        this.savedArgs[2] = form;
        String[] record = null;
        if(this.messageId != -1)
        {
            // For a stored message, the original values are reloaded from the record: To from
            // column 5, body from the summary, and the saved suffix from column 17.
            record = MailStore.getAccount(this.messageId);
            this.toText   = record[5];
            this.bodyText = MailStore.buildSummary(record);
            this.savedSuffix = record[17];
        }
        boolean isReply = (this.mode == 1 && !this.isNew);
        if(isReply && this.type != 27)
        {
            // Split the domain part off the typed address
            if(Resources.isEmpty(this.suffix))
            {
                String addrText;
                int    atPos;
                if(!Resources.isEmpty(addrText = this.toField.getText().trim()) && (atPos = addrText.lastIndexOf('@')) != -1)
                {
                    if(MailStore.keepsDomain(this.type, this.suffixDismissed))
                    {
                        this.suffix = addrText.substring(atPos, addrText.length());
                    }
                    else
                    {
                        this.toField.setValue(addrText.substring(0, atPos));
                    }
                }
            }
            else
            {
                String addrText;
                // When a suffix is already set, the field is cut at its first '@', not its last.
                if(!MailStore.keepsDomain(this.type, this.suffixDismissed) && !Resources.isEmpty(addrText = this.toField.getText().trim()))
                {
                    int atPos = addrText.indexOf('@');
                    if(atPos != -1)
                    {
                        this.toField.setValue(addrText.substring(0, atPos));
                    }
                }
            }
        }
        // Change detection compares the visible address plus suffix against the original To plus
        // saved suffix. This must run after the split above, so that a split-only edit counts as
        // the same address.
        String currentAddr = this.toField.getText() + (Resources.isEmpty(this.suffix) ? "" : this.suffix);
        String origAddr = this.toText + (Resources.isEmpty(this.savedSuffix) ? "" : this.savedSuffix);
        boolean addrChanged = !currentAddr.equals(origAddr);
        String originalTo = this.toText;
        boolean bodyChanged = !this.bodyField.getText().equals(this.bodyText);
        // Only three cases get past this point: OK, Discard, or Back on the send alert. Done marks
        // the form busy and stops here. Every other command does nothing.
        if(cmd != this.okCommand && (form != this.sendAlert || cmd != Form.backCommand))
        {
            if(cmd != this.discardCommand)
            {
                if(cmd == this.doneCommand)
                {
                    Thread.yield();
                    this.form.setBusy(true);
                }
                return;
            }
        }
        if(cmd == this.discardCommand)
        {
            // A new quick draft is dropped straight to the start screen. Anything else is locked,
            // reset and sent back to the mail list.
            if(this.isNew && this.isDraft)
            {
                AppContext.display.setCurrent(AppContext.getStartScreen(null));
            }
            else
            {
                this.toField.setEditable(false);
                this.bodyField.setEditable(false);
                this.form.reset();
                AppContext.display.setCurrent(AppContext.getMailList());
            }
            return;
        }
        String error   = null;
        // Mode 0 skips validation. Otherwise To is checked before body, and the first empty field
        // gets focus on return.
        if(this.mode != 0)
        {
            if(Resources.isEmpty(this.toField.getText()))
            {
                this.focusedField = this.toField;
                error = Palette.getText(Palette.missingToId);
            }
            else if(Resources.isEmpty(this.bodyField.getText()))
            {
                this.focusedField = this.bodyField;
                error = Palette.getText(420);
            }
        }
        boolean proceed = true;
        if(error != null)
        {
            Form errorForm = ComposeScreen.alert(1114674, error, this.controller, null);
            this.controller.showForm(errorForm);
            proceed = false;
        }
        if(proceed)
        {
            this.toText   = this.toField.getText();
            this.savedSuffix = this.suffix;
            this.bodyText = this.bodyField.getText();
            if(addrChanged && this.messageId != -1)
            {
                // Clears bit value 2 in the stored flags. For example, 7 becomes 5. The change is
                // persisted for the edited message.
                int flags   = MailStore.parseFlags(record[14], 0);
                int noReply = flags & 0xFFFFFFFD;
                MailStore.store(this.messageId, 14, String.valueOf(noReply), true);
                // If the account had a To and column 3 is 1, and this is not a replay, the change
                // is confirmed first; a yes replays this command.
                if(!Resources.isEmpty(originalTo) && 1 == Integer.parseInt(record[3]) && !this.sending)
                {
                    int msgId = Integer.parseInt(record[0]);
                    this.controller.confirmLoginChange(msgId, true);
                    return;
                }
            }
            // In mode 1 with no address change and an unchanged attachment choice, a body edit
            // with the attachment on routes to the branches below instead.
            if(this.mode != 0 && !addrChanged && !(bodyChanged & this.attachmentVisible) && this.attachmentVisible == (this.attachmentField != null ? this.attachmentField.isItemSelected(0) : false))
            {
                // The attachment prompt is shown at most once per editor, and only when the option
                // is selected and store field 7 is "1". Otherwise sending goes ahead directly.
                if(this.sentPending || !this.attachmentField.isItemSelected(0) || !"1".equals(MailStore.getField(this.type, (short)7)))
                {
                    String recipients = Resources.padLeft(' ', this.toField.getText());
                    boolean attachment = false;
                    if(this.attachmentField != null)
                    {
                        attachment = this.attachmentField.isItemSelected(0);
                    }
                    this.controller.saveAndSignIn(this.messageId, null, null, recipients, this.suffix, this.bodyField.getText(), attachment, this.payload, this.type, true, true);
                    // sendStarted makes the next showAddressPicker clear the body flag, and
                    // sending is reset so that later commands are not treated as replays.
                    this.sendStarted = true;
                    this.sending     = false;
                }
                else
                {
                    // sentPending is set before the alert is shown, so answering it and returning
                    // here sends instead of prompting again.
                    this.sentPending = true;
                    this.sendAlert = ComposeScreen.alert(1114674, Palette.getText(Palette.attachPromptId), this, null);
                    AppContext.display.setCurrent(this.sendAlert);
                }
            }
            else if(!this.sentPending && this.attachmentField.isItemSelected(0) && "1".equals(MailStore.getField(this.type, (short)7)))
            {
                this.sentPending = true;
                this.sendAlert = ComposeScreen.alert(1114674, Palette.getText(Palette.attachPromptId), this, null);
                AppContext.display.setCurrent(this.sendAlert);
            }
            else if(this.mode == 0 && MailStore.needsConfirm(this.ccField.getText(), this.type, this.messageId))
            {
                // In mode 0, a cc value that MailStore flags for confirmation shows a warning
                // first. Back on that warning returns focus to cc.
                this.warningAlert = ComposeScreen.alert(1114674, Palette.getText(378), this, null);
                AppContext.display.setCurrent(this.warningAlert);
            }
            else
            {
                String recipients = Resources.padLeft(' ', this.toField.getText());
                String ccValue  = this.mode == 0 ? this.ccField.getText() : null;
                String bccValue = this.mode == 0 ? this.bccField.getText() : null;
                boolean attachment = false;
                if(this.attachmentField != null)
                {
                    attachment = this.attachmentField.isItemSelected(0);
                }
                this.controller.saveAndSignIn(this.messageId, ccValue, bccValue, recipients, this.suffix, this.bodyField.getText(), attachment, this.payload, this.type, true, true);
                this.sendStarted = true;
                this.sending     = false;
            }
        }
    }

    /**
     * Shows the suffix picker for types 1, 4 and 7 while no suffix is chosen and the default was
     * not dismissed. Otherwise it restores the editor, with any pending error focus applied.
     */
    public final void showAddressPicker()
    {
        if((this.type == 1 || this.type == 4 || this.type == 7) && (Resources.isEmpty(this.suffix) && !this.suffixDismissed))
        {
            String currAddr = "";
            if(this.messageId != -1)
            {
                currAddr = MailStore.readValue(this.messageId, 17);
            }
            String[] config = null;
            if(this.type == 4)
            {
                // Types 4 and 1 append noSuffixChoice as a last choice. Picking it dismisses the
                // suffix entirely. Type 7 has no such choice.
                config = new String[MailStore.secondaryNames.length + 1];
                System.arraycopy(MailStore.secondaryNames, 0, config, 0, MailStore.secondaryNames.length);
                config[config.length - 1] = noSuffixChoice;
                this.noSuffixOffered = true;
            }
            else if(this.type == 7)
            {
                config = new String[MailStore.statusNames.length];
                System.arraycopy(MailStore.statusNames, 0, config, 0, MailStore.statusNames.length);
                this.noSuffixOffered = false;
            }
            else if(this.type == 1)
            {
                config = new String[MailStore.primaryNames.length + 1];
                System.arraycopy(MailStore.primaryNames, 0, config, 0, MailStore.primaryNames.length);
                config[config.length - 1] = noSuffixChoice;
                this.noSuffixOffered = true;
            }
            else
            {
                config = MailStore.primaryNames;
            }
            this.suffixPicker = ComposeScreen.createSelectionScreen(Palette.getText(461), config, currAddr, this);
            AppNavigator.instance.showForm(this.suffixPicker);
        }
        else
        {
            if(this.form != null && this.focusedField != null)
            {
                this.form.setCurrentItem(this.focusedField);
                this.focusedField = null;
            }
            if(this.sendStarted)
            {
                this.sendStarted = false;
                // Undoes the body flag 524288 set in the constructor once a send has started.
                this.bodyField.setFlag(524288, false);
            }
            AppContext.display.setCurrent(this.form);
        }
    }

    public final void showOverlay()
    {
        // The overlay never opens over an alert or while the form is busy. It is built once and
        // reused until the attachment command drops it.
        if(this.sendAlert == null && this.warningAlert == null && !Form.isBusy())
        {
            if(this.overlay == null)
            {
                // An x of 5 and a width of screen minus 10 leave a 5-pixel margin on each side.
                int formWidth = AppEnvironment.getWidth() - 10;
                this.overlay = new Form(this, (byte)0);
                this.overlay.setModal(true);
                this.overlay.setCyclic(false);
                this.overlay.setLocked(false);
                this.overlay.initLayout();
                ModeCycleItem item = ModeCycleItem.create(this.overlay);
                this.overlay.append(item);
                this.overlayCommand = this.overlay.createCommand(Palette.getText(515));
                this.overlay.installCommand(this.overlayCommand);
                int h = item.getHeight();
                this.overlay.setBounds(5, 40, formWidth, h);
            }
            if(AppEnvironment.getCurrent() != this.overlay)
            {
                AppContext.display.setCurrent(this.overlay);
            }
        }
    }

    public final void commandAction(Command cmd, BaseItem item, Form form)
    {
        if(form == this.suffixPicker)
        {
            if(cmd == Form.okCommand)
            {
                this.suffix = ((FormItem)form.getCurrentItem()).getText();
                // Choosing the default suffix clears it and sets suffixDismissed, so the picker
                // is not offered again.
                if(this.noSuffixOffered && !this.suffixDismissed && this.suffix.compareTo(noSuffixChoice) == 0)
                {
                    this.suffix = "";
                    this.suffixDismissed = true;
                }
                if(this.toField != null && !Resources.isEmpty(this.suffix) && (this.type == 1 || this.type == 4 || this.type == 7))
                {
                    this.toField.setText(this.suffix);
                }
                this.controller.refresh();
                // This call either reopens the picker, when still no suffix is set, or returns to
                // the editor.
                showAddressPicker();
            }
            else if(cmd == Form.cancelCommand)
            {
                AppContext.display.setCurrent(AppContext.getMailList());
            }
        }
        else if(cmd != Form.backCommand || form == this.sendAlert)
        {
            if(cmd == this.overlayCommand)
            {
                // Clearing overlay makes the next showOverlay build a fresh overlay.
                this.overlay = null;
                showAddressPicker();
            }
            else
            {
                handleCommand(cmd, item, form);
            }
        }
        else
        {
            if(form == this.warningAlert)
            {
                this.form.setCurrentItem(this.ccField);
            }
            showAddressPicker();
        }
    }

    public final Command[] getCommands(BaseItem item)
    {
        // Items other than the editor fields and the attachment choice get no commands. A null
        // item counts as an editor field.
        Command[] cmds = new Command[0];
        boolean editorItem = item == this.toField || item == null || item == this.ccField || item == this.bodyField;
        boolean attachItem = item == this.attachmentField;
        if(editorItem)
        {
            cmds = new Command[2];
            cmds[0] = this.doneCommand;
            cmds[1] = this.okCommand;
        }
        else if(attachItem)
        {
            cmds = new Command[1];
            cmds[0] = this.okCommand;
        }
        return cmds;
    }

    public final void itemFocused(BaseItem item)
    {
        // Same once-only rule as at send time: the prompt appears only the first time the
        // attachment option is ticked while store field 7 is "1".
        if(item == this.attachmentField && !this.sentPending && this.attachmentField.isItemSelected(0) && "1".equals(MailStore.getField(this.type, (short)7)))
        {
            this.sentPending = true;
            Form promptForm = ComposeScreen.alert(1114674, Palette.getText(Palette.attachPromptId), this, null);
            AppContext.display.setCurrent(promptForm);
        }
    }
}
