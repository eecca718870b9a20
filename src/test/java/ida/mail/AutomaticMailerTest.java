/*
 * Sends one mail with two semicolon-separated recipients and an attachment through TestSmtp, then
 * checks recipients, subject, body text and attachment name as the receiver got them. The
 * attachment is the second body part of the multipart content. It then points mail.smtp.host and
 * mail.smtp.port at a closed port and expects mail to return false.
 */
package ida.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestSmtp;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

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
		try (TestSmtp smtp = new TestSmtp()) {
			assertTrue(new AutomaticMailer().mail("a@example.org;b@example.org", "Hallo", "Support", new File[] { attachment }));
			MimeMessage mail = smtp.mail();
			assertEquals("[a@example.org, b@example.org]", Arrays.toString(mail.getAllRecipients()));
			assertEquals("Support", mail.getSubject());
			assertEquals("Hallo", smtp.text().trim());
			assertEquals("anhang.txt", ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
		}
		// nothing listens on a closed port: the mail is reported as not sent
		int closedPort;
		// Port 0 lets the system pick a free port; the socket is closed at the end of the try
		// block, so nothing listens there when the mail is sent.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = closed.getLocalPort();
		}
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(closedPort));
		try {
			assertFalse(new AutomaticMailer().mail("a@example.org", "Hallo", "Support", null));
		} finally {
			// The properties are cleared in finally so later tests do not send to the closed port.
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
		}
	}
}
