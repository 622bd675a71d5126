package emailapp.net;

import emailapp.protocol.Payload;

/**
 * What the transport talks to: the request header fields, and the reply.
 */
public interface CommandHandler {

	String[] listFolders();

	void dispatchWithCallback(int command, String data, Payload result, Object resource, OutgoingRequest request);
}
