/*
 * Plays the SMTP server for exactly one connection on the loopback address. The constructor opens
 * a socket on a free port, starts receive in the background and points the mail.smtp properties at
 * that port. mail() and text() then wait for the parsed message, and close() shuts the socket and
 * clears the properties. Open one instance per test in try-with-resources, before the code under
 * test sends its mail.
 */
package ida;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * An SMTP receiver on this machine for one mail. While it is open, mail.smtp.host/port point the
 * program's AutomaticMailer to it.
 */
public final class TestSmtp implements AutoCloseable {

	private final ServerSocket server;
	private final CompletableFuture<MimeMessage> mail;

	public TestSmtp() throws IOException {
		// Port 0 lets the system choose a free port, the backlog is 1 and only the loopback
		// address is bound.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// accept gives up after 20 s, so a mail that is never sent ends the future with an
		// exception instead of hanging.
		server.setSoTimeout(20000);
		// Reception starts right away on the common pool; the properties are set afterwards, which
		// is harmless because accept is already waiting.
		mail = CompletableFuture.supplyAsync(this::receive);
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
	}

	/** The received mail. */
	public MimeMessage mail() throws Exception {
		// Waits up to 20 s; a failure inside receive arrives here as an ExecutionException.
		return mail.get(20, TimeUnit.SECONDS);
	}

	/** The text of the received mail (its first part). */
	public String text() throws Exception {
		// Expects a multipart message whose first body part is plain text.
		return (String) ((MimeMultipart) mail().getContent()).getBodyPart(0).getContent();
	}

	private MimeMessage receive() {
		try (Socket s = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1)) {
			MimeMessage msg = null;
			StringBuilder data = null;
			reply(out, "220 localhost");
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// While in DATA mode, every line except a lone "." is collected; a leading dot is
				// dropped to undo the sender's dot doubling, so "..x" is stored as ".x".
				if (data != null && !line.equals(".")) {
					data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
				} else if (data != null) {
					// The collected text is parsed without a mail session, and DATA mode ends.
					msg = new MimeMessage(null, new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.ISO_8859_1)));
					data = null;
					reply(out, "250 OK");
				} else if (line.startsWith("DATA")) {
					data = new StringBuilder();
					reply(out, "354 go on");
				} else if (line.startsWith("QUIT")) {
					reply(out, "221 bye");
					break;
				} else {
					// Every other command, such as a greeting, sender or recipient, is simply
					// acknowledged.
					reply(out, "250 OK");
				}
			}
			// Returns the last message received, or null when the client closed before any DATA
			// block ended.
			return msg;
		} catch (Exception e) {
			// Wrapping in CompletionException makes the future complete exceptionally, with the
			// cause unwrapped by get.
			throw new CompletionException(e);
		}
	}

	private static void reply(Writer out, String line) throws IOException {
		out.write(line + "\r\n");
		out.flush();
	}

	@Override
	public void close() throws IOException {
		// Closing the socket makes an accept that is still waiting fail, which ends the future
		// exceptionally.
		server.close();
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}
}
