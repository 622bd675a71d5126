package emailapp.sync;

import emailapp.text.TextTemplate;

/**
 * One command of a sync message.
 */
public class SyncPart extends TextTemplate {

	public SyncPart(String command, String data) {
	}

	public static byte[] encodePayload(SyncPart[] parts) {
		return null;
	}
}
