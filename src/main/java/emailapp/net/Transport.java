package emailapp.net;

import emailapp.protocol.SyncResponse;
import emailapp.sync.SyncPart;
import emailapp.text.TextTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a request's sync message to the server URL and hands the reply to the request's handler.
 */
public class Transport {

	/**
	 * The SyncHdr: %1 MsgID, %2 address, %3 targetId, %4 sourceId, %5 the account type,
	 * %6 userId, %7 auth, %8 password, %9 path, %a status flags.
	 */
	private static final String HEADER = "<SyncML><SyncHdr><VerProto>SyncML/1.2</VerProto><MsgID>%1</MsgID>"
			+ "<Target><LocURI>%2</LocURI><LocName>%3</LocName></Target><Source><LocURI>%4</LocURI></Source>"
			+ "<Meta><Type>%5</Type></Meta><Cred><UserId>%6</UserId><Auth>%7</Auth><Password>%8</Password></Cred>"
			+ "<Path>%9</Path><Flags>%a</Flags></SyncHdr><SyncBody>";

	private String url;
	private boolean open;

	public Transport(String url) {
		this.url = url;
	}

	public void open() {
		// A new Transport starts closed, and post() refuses while closed, so open() must come
		// first.
		open = true;
	}

	public void close() {
		open = false;
	}

	/** Sends the request, on a new thread when async. */
	public void send(OutgoingRequest request, boolean async) {
		// When sync, the handler runs on this thread before send returns. When async, each request
		// gets its own thread.
		if (!async) {
			post(request);
			return;
		}
		final OutgoingRequest r = request;
		new Thread(new Runnable() {
			public void run() {
				post(r);
			}
		}).start();
	}

	/** The Cookie header text: prefix and value of each non-null value, joined by "; ". */
	public String buildCookies(String name, String prefix, String maxAge, String[] values, boolean secure) {
		StringBuffer buf = new StringBuffer();
		// Null values leave no empty separator: {"a", null, "b"} with prefix "k=" gives "k=a;
		// k=b".
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				if (buf.length() > 0)
					buf.append("; ");
				buf.append(prefix).append(values[i]);
			}
		}
		return buf.toString();
	}

	private void post(OutgoingRequest request) {
		String[] fields = request.handler.headerFields();
		SyncResponse response = null;
		HttpConnection c = null;
		try {
			// A closed transport fails like a network error: the handler gets the failure code,
			// not an exception.
			if (!open)
				throw new IOException("closed");
			// Values fill %1 to %a in order and are XML-escaped, apart from the sequence. fields
			// needs at least 7 entries.
			String header = TextTemplate.substitute(HEADER, new String[] { request.sequence,
					SyncPart.escape(fields[0]), SyncPart.escape(request.targetId), SyncPart.escape(request.sourceId),
					SyncPart.escape(fields[1]), SyncPart.escape(fields[2]), SyncPart.escape(fields[3]),
					SyncPart.escape(fields[4]), SyncPart.escape(fields[5]), SyncPart.escape(fields[6]) });
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			message.write(header.getBytes("UTF-8"));
			message.write(TextTemplate.encode(request.parts, (short) 0));
			message.write("</SyncBody></SyncML>".getBytes("UTF-8"));

			c = (HttpConnection) Connector.open(url);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", request.contentType);
			for (Enumeration e = request.headers.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				c.setRequestProperty(name, (String) request.headers.get(name));
			}
			// An empty cookies string sends no Cookie header.
			if (request.cookies != null && request.cookies.length() > 0)
				c.setRequestProperty("Cookie", request.cookies);
			OutputStream out = c.openOutputStream();
			out.write(message.toByteArray());
			out.close();

			int code = c.getResponseCode();
			String retryAfter = c.getHeaderField("Retry-After");
			String xml = null;
			// A body that can't be read leaves xml null, which SyncResponse takes as a reply
			// addressed to fields[0].
			try {
				InputStream in = c.openInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buf = new byte[512];
				for (int n; (n = in.read(buf)) > 0;)
					reply.write(buf, 0, n);
				in.close();
				xml = new String(reply.toByteArray(), "UTF-8");
			} catch (IOException e) {
				// no body with this code
			}
			response = new SyncResponse(code, retryAfter, xml, fields[0]);
		} catch (Exception e) {
			// Any failure before a reply is built, the closed check included, leaves response
			// null.
			response = null;
		} finally {
			// The connection is closed on every path, and a failure to close is ignored.
			try {
				if (c != null)
					c.close();
			} catch (IOException e) {
			}
		}
		// The handler is called once per post, outside the try, so an exception it throws is not
		// taken for a send failure.
		if (response == null)
			request.handler.dispatchWithCallback(200201, null, null, request.context, request);
		else
			request.handler.dispatchWithCallback(response.getHttpCode(), null, response, request.context, request);
	}
}
