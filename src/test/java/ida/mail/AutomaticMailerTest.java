package ida.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Direct sending through the SMTP server named by mail.smtp.host/port, here a receiver on this
 * machine that the test starts.
 */
class AutomaticMailerTest {

	@Test
	void mailGoesToTheConfiguredServer(@TempDir File dir) throws Exception {
		File attachment = Files.writeString(new File(dir, "anhang.txt").toPath(), "Logdatei").toFile();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10_000);
			CompletableFuture<List<String>> received = CompletableFuture.supplyAsync(() -> receive(server));
			System.setProperty("mail.smtp.host", "localhost");
			System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
			try {
				assertTrue(new AutomaticMailer().mail("a@example.org;b@example.org", "Hallo", "Support", new File[] { attachment }));
			} finally {
				System.clearProperty("mail.smtp.host");
				System.clearProperty("mail.smtp.port");
			}
			List<String> lines = received.get(10, TimeUnit.SECONDS);
			assertTrue(lines.contains("RCPT TO:<a@example.org>") && lines.contains("RCPT TO:<b@example.org>"), lines.toString());
			assertTrue(lines.contains("Subject: Support") && lines.contains("Hallo"), lines.toString());
			assertTrue(lines.stream().anyMatch(l -> l.contains("filename=anhang.txt")), lines.toString());
		}
		// nothing listens on a closed port: the mail is reported as not sent
		int closedPort;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = closed.getLocalPort();
		}
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(closedPort));
		try {
			assertFalse(new AutomaticMailer().mail("a@example.org", "Hallo", "Support", null));
		} finally {
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
		}
	}

	/** a minimal SMTP receiver for one mail; returns the lines the client sent */
	private static List<String> receive(ServerSocket server) {
		List<String> lines = new ArrayList<>();
		try (Socket s = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			out.print("220 localhost\r\n");
			out.flush();
			boolean data = false;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				lines.add(line);
				if (data) {
					data = !line.equals(".");
					if (!data) {
						out.print("250 OK\r\n");
					}
				} else if (line.startsWith("DATA")) {
					data = true;
					out.print("354 go on\r\n");
				} else if (line.startsWith("QUIT")) {
					out.print("221 bye\r\n");
					out.flush();
					break;
				} else {
					out.print("250 OK\r\n");
				}
				out.flush();
			}
		} catch (Exception e) {
			lines.add(e.toString());
		}
		return lines;
	}
}
