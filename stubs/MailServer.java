/*
 * Stand-in for the mail server, which can't be had: a small HTTP server that answers the client's
 * SyncML-style messages. It is not the real server. It keeps its own accounts (a file of
 * "userId password" lines), checks the credentials each request carries, answers each command of
 * the SyncBody with a Status, and keeps in memory which device has which account registered
 * (an "Alert" registers it, a "Remove" removes it). Every reply is computed from the request.
 *
 * Run: java stubs/MailServer.java <port> <accounts file>   (POST to http://localhost:<port>/sync)
 * Logs one line per request to stdout.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailServer {

	static final Map<String, String> accounts = new ConcurrentHashMap<>();
	/** "device userId" of each registration. */
	static final Set<String> registered = ConcurrentHashMap.newKeySet();
	static final Pattern COMMAND = Pattern.compile("<(\\w+)><CmdID>(\\d+)</CmdID>(.*?)</\\1>", Pattern.DOTALL);

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Path.of(args[1]))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 2)
				accounts.put(f[0], f[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/sync", MailServer::handle);
		server.start();
		log("listening on " + args[0] + ", " + accounts.size() + " accounts");
	}

	static void handle(HttpExchange ex) {
		try (ex) {
			String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String hdr = raw(request, "SyncHdr");
			String address = tag(raw(hdr, "Target"), "LocURI");
			String device = tag(raw(hdr, "Source"), "LocURI");
			String type = tag(raw(hdr, "Meta"), "Type");
			String userId = tag(raw(hdr, "Cred"), "UserId");
			String password = tag(raw(hdr, "Cred"), "Password");
			boolean ok = !userId.isEmpty() && password.equals(accounts.get(userId));
			int code = ok ? 200 : 401;

			StringBuilder body = new StringBuilder();
			StringBuilder done = new StringBuilder();
			int cmdId = 1;
			body.append("<Status><CmdID>").append(cmdId++).append("</CmdID><MsgRef>").append(esc(tag(hdr, "MsgID")))
					.append("</MsgRef><CmdRef>0</CmdRef><Cmd>SyncHdr</Cmd>");
			if (ok)
				body.append("<Item><Source><LocURI>/email/").append(esc(type)).append("/inbox-").append(esc(userId))
						.append("</LocURI></Source></Item>");
			body.append("<Data>").append(code).append("</Data></Status>");
			if (ok) {
				Matcher m = COMMAND.matcher(raw(request, "SyncBody"));
				while (m.find()) {
					String cmd = m.group(1);
					if (cmd.equals("Alert"))
						registered.add(device + " " + userId);
					else if (cmd.equals("Remove"))
						registered.remove(device + " " + userId);
					done.append(' ').append(cmd);
					body.append("<Status><CmdID>").append(cmdId++).append("</CmdID><CmdRef>").append(m.group(2))
							.append("</CmdRef><Cmd>").append(cmd).append("</Cmd><Data>200</Data></Status>");
				}
			}
			String reply = "<SyncML><SyncHdr><VerProto>SyncML/1.2</VerProto><MsgID>" + esc(tag(hdr, "MsgID"))
					+ "</MsgID><Target><LocURI>" + esc(address) + "</LocURI></Target><Source><LocURI>" + ex.getRequestURI()
					+ "</LocURI></Source></SyncHdr><SyncBody>" + body + "<Final/></SyncBody></SyncML>";
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/vnd.syncml+xml");
			ex.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
			log(ex.getRequestMethod() + " " + ex.getRequestURI() + " device=" + device + " user=" + userId
					+ " flags=" + tag(hdr, "Flags") + " cmds=" + done.toString().trim() + " -> " + code
					+ " registered=" + registered.size());
		} catch (Exception e) {
			log("error: " + e);
		}
	}

	/** The inner XML of the first <name> element of xml, "" when there is none. */
	static String raw(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/** The text of the first <name> element of xml, unescaped. */
	static String tag(String xml, String name) {
		return raw(xml, name).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void log(String line) {
		System.out.println(line);
		System.out.flush();
	}
}
