package emailapp.sync;

import emailapp.text.TextTemplate;

/**
 * One command of a sync message: its name (e.g. "Alert", "Remove") and the Data of its one Item.
 */
public class SyncPart extends TextTemplate {

	/** %1 command, %2 CmdID, %3 data. */
	private static final String TEMPLATE = "<%1><CmdID>%2</CmdID><Item><Data>%3</Data></Item></%1>";

	private String command;
	private String data;

	public SyncPart(String command, String data) {
		this.command = command;
		this.data = data;
	}

	/** The SyncBody's commands, numbered from CmdID 1, as UTF-8 bytes. */
	public static byte[] encodePayload(SyncPart[] parts) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			buf.append(substitute(TEMPLATE, new String[] { parts[i].command, String.valueOf(i + 1),
					escape(parts[i].data) }));
		}
		try {
			return buf.toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform's default encoding.
			return buf.toString().getBytes();
		}
	}

	/** The value as XML text: '&', '<' and '>' escaped; null gives "". */
	public static String escape(String value) {
		if (value == null)
			return "";
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&')
				buf.append("&amp;");
			else if (c == '<')
				buf.append("&lt;");
			else if (c == '>')
				buf.append("&gt;");
			else
				buf.append(c);
		}
		return buf.toString();
	}
}
