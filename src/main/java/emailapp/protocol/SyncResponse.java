package emailapp.protocol;

import emailapp.resources.Palette;
import emailapp.settings.SettingsStore;

import java.util.Hashtable;

/**
 * A server reply: HTTP code, Retry-After, header status, target and body.
 */
public final class SyncResponse implements Payload {

	public String retryAfter;
	public boolean deferred;

	private int httpCode;
	private String xml;
	private String target;
	private String body;
	private short status;
	/** Status of each command the reply answered: CmdRef to Short. */
	private Hashtable commands = new Hashtable();

	/**
	 * Parses a reply. xml is null when the reply's body could not be read (MIDP HTTP stacks, the
	 * emulator's among them, give no body with a 4xx code): then the reply is taken as addressed to
	 * requestTarget, the request's own address, with the HTTP code as its status.
	 */
	public SyncResponse(int httpCode, String retryAfter, String xml, String requestTarget) {
		this.httpCode = httpCode;
		this.retryAfter = retryAfter;
		// Kept as "" so the searches below never see null.
		this.xml = xml == null ? "" : xml;
		status = (short) httpCode;
		// With a body, the target starts empty and comes only from SyncHdr/Target/LocURI.
		target = xml == null ? requestTarget : "";
		body = "";
		ResponseCursor cursor = new ResponseCursor();
		// Each find narrows cursor.content, so LocURI is looked for only inside Target inside
		// SyncHdr.
		if (findElement(this.xml, 0, "SyncHdr", cursor) && findElement(cursor.content, 0, "Target", cursor)
				&& findElement(cursor.content, 0, "LocURI", cursor))
			target = unescape(cursor.content);
		if (findElement(this.xml, 0, "SyncBody", cursor))
			body = cursor.content;
		// Reset because the searches above left offset past the last element found.
		cursor.offset = 0;
		// Only the first Status with CmdRef 0 counts. Non-numeric Data keeps the HTTP code, and
		// Data over 32767 wraps in the short cast: 40000 becomes -25536.
		while (findElement(body, cursor.offset, "Status", cursor)) {
			if ("0".equals(getTagValue(cursor.content, "CmdRef"))) {
				try {
					status = (short) Integer.parseInt(getTagValue(cursor.content, "Data"));
				} catch (NumberFormatException e) {
				}
				break;
			}
		}
		// A plain text search of the whole reply, header and body alike.
		deferred = this.xml.indexOf("<Deferred/>") != -1;
	}

	public String getTarget() { return target; }
	public String getBody() { return body; }
	public String getXml() { return xml; }
	/** The Data of the Status answering the SyncHdr (CmdRef 0); the HTTP code when there is none. */
	public short getStatus() { return status; }
	public int getHttpCode() { return httpCode; }

	public void addCommand(String cmdRef, short status) {
		// A null cmdRef is dropped, and a repeated one keeps its last status.
		if (cmdRef != null)
			commands.put(cmdRef, new Short(status));
	}

	/**
	 * [0] the first LocURI of xml starting with prefix ("" when none), [1] what follows prefix and
	 * "/" in it ("" when nothing does).
	 */
	public static String[] findLocUri(String prefix, String xml) {
		String[] result = new String[] { "", "" };
		ResponseCursor cursor = new ResponseCursor();
		// For prefix "./Inbox", "./Inbox/42" gives {"./Inbox/42", "42"}. "./Inboxes" also matches
		// the prefix and gives {"./Inboxes", ""}.
		while (findElement(xml, cursor.offset, "LocURI", cursor)) {
			String uri = unescape(cursor.content);
			if (uri.startsWith(prefix)) {
				result[0] = uri;
				if (uri.startsWith(prefix + "/"))
					result[1] = uri.substring(prefix.length() + 1);
				break;
			}
		}
		return result;
	}

	public static String describeStatus(int status) {
		// Codes and texts are parallel arrays. An unlisted status falls back to text 388.
		for (int i = 0; i < SettingsStore.httpErrorCodes.length; i++) {
			if (SettingsStore.httpErrorCodes[i] == status)
				return Palette.formatValue(SettingsStore.errorTexts[i]);
		}
		return Palette.getText(388);
	}

	/**
	 * Finds the next <tag>...</tag> from offset: cursor.content gets its inner text and
	 * cursor.offset the position past its end. False when there is none.
	 */
	public static boolean findElement(String xml, int offset, String tag, ResponseCursor cursor) {
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		// The first close after the open ends the element, so nested same-name tags don't pair up.
		// Tags with attributes are not found.
		int start = xml.indexOf(open, offset);
		if (start == -1)
			return false;
		int end = xml.indexOf(close, start + open.length());
		if (end == -1)
			return false;
		cursor.content = xml.substring(start + open.length(), end);
		// Example: "<a>x</a>" from 0 gives content "x" and offset 8.
		cursor.offset = end + close.length();
		return true;
	}

	/** The text of the first <tag> of xml, unescaped; null when there is none. */
	public static String getTagValue(String xml, String tag) {
		ResponseCursor cursor = new ResponseCursor();
		return findElement(xml, 0, tag, cursor) ? unescape(cursor.content) : null;
	}

	private static String unescape(String text) {
		StringBuffer buf = new StringBuffer();
		int pos = 0;
		int amp;
		// Only &lt;, &gt; and &amp; are decoded, in one pass, and any other & stays: "a&amp;lt;b"
		// gives "a&lt;b".
		while ((amp = text.indexOf('&', pos)) != -1) {
			buf.append(text.substring(pos, amp));
			if (text.startsWith("&lt;", amp)) {
				buf.append('<');
				pos = amp + 4;
			} else if (text.startsWith("&gt;", amp)) {
				buf.append('>');
				pos = amp + 4;
			} else if (text.startsWith("&amp;", amp)) {
				buf.append('&');
				pos = amp + 5;
			} else {
				buf.append('&');
				pos = amp + 1;
			}
		}
		buf.append(text.substring(pos));
		return buf.toString();
	}
}
