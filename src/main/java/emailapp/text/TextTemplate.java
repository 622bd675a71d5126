/*
 * Two static helpers: encode hands an array of parts to SyncPart's payload encoder when the first
 * element is a SyncPart, and substitute fills two-character %-tokens in a template from positional
 * values.
 */
package emailapp.text;

import emailapp.sync.SyncPart;

public class TextTemplate {

	/**
	 * Position in this array is the value index: %1 is 0, %9 is 8, %a is 9, up to %] at 36.
	 */
	private static final String[] PLACEHOLDERS = new String[] {
			"%1", "%2", "%3", "%4", "%5", "%6", "%7", "%8", "%9", "%a", "%b", "%c",
			"%d", "%e", "%f", "%g", "%h", "%i", "%j", "%k", "%l", "%m", "%n",
			"%o", "%p", "%q", "%r", "%s", "%t", "%u", "%v", "%w", "%x", "%y",
			"%z", "%[", "%]" };
	
	public static byte[] encode(TextTemplate[] encodableParts, short encoderId) {
		// Only the first element's type is checked before the whole array is cast; any other type
		// yields null.
		if (encodableParts[0] instanceof SyncPart)
			return SyncPart.encodePayload((SyncPart[]) encodableParts);
		else
			return null;
	}

	public static String substitute(String template, String[] values) {
		// With no values the template is returned untouched, so "%%" is not collapsed either.
		if (values.length > 0) {
			StringBuffer buf = new StringBuffer();
			int pos = 0;
			int tokenStart = template.indexOf('%');
			// A '%' in the last position cannot start a two-character token and is kept as text.
			if (tokenStart + 2 > template.length())
				tokenStart = -1;
			// Example: "Hi %1, %2%% %Z" with {"A","B"} gives "Hi A, B% %Z".
			do {
				if (tokenStart != -1) {
					buf.append(template.substring(pos, tokenStart));
					String token = template.substring(tokenStart, tokenStart + 2);
					String replacement = null;
					if ("%%".equals(token)) {
						replacement = "%";
					} else {
						int idx = indexOfPlaceholder(token, PLACEHOLDERS);
						if (idx >= 0 && idx < values.length)
							replacement = values[idx];
					}
					if (replacement != null) {
						buf.append(replacement);
						pos = tokenStart + 2;
					} else {
						// For an unknown token or an index past values, the '%' is copied and
						// scanning resumes at the next character, so the token stays literal.
						buf.append('%');
						pos = tokenStart + 1;
					}
					tokenStart = template.indexOf('%', pos);
					if (tokenStart + 2 > template.length())
						tokenStart = -1;
				} else {
					if (pos < template.length())
						buf.append(template.substring(pos));
					return buf.toString();
				}
			} while (true);
		} else {
			return template;
		}
	}

	private static int indexOfPlaceholder(String token, String[] tokens) {
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equals(token))
				return i;
		}
		return -1;
	}
}
