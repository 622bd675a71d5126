package emailapp.protocol;

/**
 * A server reply: HTTP code, Retry-After, header status, target and body.
 */
public final class SyncResponse implements Payload {

	public String retryAfter;
	public boolean deferred;

	public String getTarget() { return null; }
	public String getBody() { return null; }
	public String getXml() { return null; }
	public short getStatus() { return 0; }
	public int getHttpCode() { return 0; }
	public void addCommand(String cmdRef, short status) { }

	public static String[] postXml(String prefix, String xml) { return null; }
	public static String describeStatus(int status) { return null; }
	public static boolean findElement(String xml, int offset, String tag, ResponseCursor cursor) { return false; }
	public static String getTagValue(String xml, String tag) { return null; }
}
