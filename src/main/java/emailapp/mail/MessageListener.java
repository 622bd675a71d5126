package emailapp.mail;

import emailapp.store.MailMessage;

public class MessageListener {

	public MessageListener(boolean b) {
	}

	public void onDraftSaved(MailMessage message) {
	}
}
