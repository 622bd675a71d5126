package emailapp.codec;

/**
 * Base64, as the protocol carries credentials.
 */
public final class Codec {

	public static String encode(byte[] data) {
		// Standard alphabet with padding: three bytes give four characters, one byte gives two
		// plus "==".
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
