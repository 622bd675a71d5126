package emailapp.protocol;

/**
 * Where SyncResponse.findElement goes on from, and the element it found.
 */
public final class ResponseCursor {

	public int offset;
	/**
	 * Empty until findElement finds an element.
	 */
	public String content;
}
