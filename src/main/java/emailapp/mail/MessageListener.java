package emailapp.mail;

import emailapp.store.MailMessage;

/**
 * Told of an account's message events; keeps the last saved drafts folder message.
 */
public class MessageListener {

	private MailMessage lastDrafts;

	public MessageListener(boolean b) {
	}

	public void onDraftSaved(MailMessage message) {
		// Each save replaces the last, so only the latest draft is kept.
		this.lastDrafts = message;
	}
}
