package emailapp;

import emailapp.ui.AppEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;

/**
 * Starts, once per JVM, the stubs/ mail server (account "alice@example.com" / "secret") and the
 * real MIDlet headless in MicroEmulator, with a JAD that points it at that server.
 */
public abstract class MidletTestBase {

	public static final String MIDLET = "com.oz.mobile.email.application.MobileClient";
	public static String serverUrl;
	public static Process server;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// The fields are static, so only the first test class in the JVM starts the stub and the
		// MIDlet. Later classes share that session.
		if (server != null)
			return;
		int port;
		// Port 0 lets the system pick a free port, which is released again for the stub to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File accounts = File.createTempFile("accounts", ".txt");
		write(accounts, "alice@example.com secret\n");
		server = new ProcessBuilder("java", "stubs/MailServer.java", String.valueOf(port), accounts.getPath())
				.inheritIO().start();
		// Tests never stop the stub, so it is destroyed when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		serverUrl = "http://localhost:" + port + "/sync";
		File jad = File.createTempFile("client", ".jad");
		write(jad, "MIDlet-1: MobileClient,," + MIDLET + "\nMIDlet-Name: MobileClient\nMIDlet-Vendor: test\n"
				+ "MIDlet-Version: 1.0\nMail-Server-URL: " + serverUrl + "\n");
		// The MIDlet starts only after the stub accepts connections, waiting at most 60 s.
		for (long end = System.currentTimeMillis() + 60000; !listening(port);) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("stub server did not start");
			Thread.sleep(200);
		}
		// Record stores are kept in memory, so each run starts with no accounts, as the first
		// AccountJobsTest test expects.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
				"--propertiesjad", jad.getPath(), MIDLET });
		waitFor(() -> AppEnvironment.getCurrent() != null);
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void write(File f, String text) throws Exception {
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to 10 s for the condition; fails the test when it never holds. */
	public static void waitFor(Condition c) throws Exception {
		// Polls every 50 ms.
		for (long end = System.currentTimeMillis() + 10000; !c.holds();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(50);
		}
	}
}
