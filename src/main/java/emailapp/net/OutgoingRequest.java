package emailapp.net;

import emailapp.app.AppNavigator;
import emailapp.protocol.Payload;
import emailapp.sync.SyncPart;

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

	public OutgoingRequest(SyncPart[] parts, CommandHandler handler, Object context, String sequence, AppNavigator navigator) {
	}

	public void setHeader(String name, String value) {
	}

	/** Reports the result to the request's AppNavigator. */
	public static void complete(int code, String text, Payload result, Object context, OutgoingRequest request) {
	}
}
