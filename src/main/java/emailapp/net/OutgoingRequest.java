package emailapp.net;

import emailapp.app.AppNavigator;
import emailapp.protocol.Payload;
import emailapp.sync.SyncPart;

import java.util.Hashtable;

public final class OutgoingRequest {

	public int requestKind;
	public int stage;
	public String cookies;
	public String sourceId;
	public short localType;
	public int replyKind;
	public int flags;
	public short remoteType;
	public String contentType;
	public boolean keepAlive;
	public String senderId;
	public String targetId;
	public int priority;

	SyncPart[] parts;
	CommandHandler handler;
	Object context;
	String sequence;
	AppNavigator navigator;
	/** HTTP request headers: name to value. */
	Hashtable headers = new Hashtable();

	public OutgoingRequest(SyncPart[] parts, CommandHandler handler, Object context, String sequence, AppNavigator navigator) {
		this.parts = parts;
		this.handler = handler;
		this.context = context;
		this.sequence = sequence;
		this.navigator = navigator;
	}

	public void setHeader(String name, String value) {
		// A name set twice keeps its last value. Hashtable rejects a null name or value.
		headers.put(name, value);
	}

	/** Reports the result to the request's AppNavigator. */
	public static void complete(int code, String text, Payload result, Object context, OutgoingRequest request) {
		// With no request or no navigator the result is dropped. report() acts only when context
		// is SyncSession.STATE_DONE.
		if (request != null && request.navigator != null)
			request.navigator.report(request, code, text, context);
	}
}
