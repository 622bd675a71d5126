package emailapp.net;

import emailapp.protocol.Payload;

/**
 * What the transport talks to: the request header fields, and the reply.
 */
public interface CommandHandler {

	/**
	 * Transport reads [0] to [6]: target address, type, userId, auth, password, path, flags.
	 */
	String[] headerFields();

	void dispatchWithCallback(int status, String data, Payload result, Object context, OutgoingRequest request);
}
