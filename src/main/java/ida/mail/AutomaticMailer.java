/*
 * Builds a MIME multipart message with a UTF-8 text part and one part for each attachment, then
 * sends it through JavaMail. It returns true on success. Messaging and file errors are logged and
 * turned into false.
 */
package ida.mail;

import java.io.File;
import java.io.IOException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * Sends mails directly over SMTP. Server and port are taken from the system properties
 * mail.smtp.host and mail.smtp.port (default localhost:25), the sender from mail.from (default
 * the local user).
 */
public class AutomaticMailer implements IDAMailer {

	private static final Logger log = Logger.getLogger(AutomaticMailer.class);

	@Override
	public boolean mail(String to, String text, String subject, File[] attachments) {
		// The session reads the mail.smtp.* and mail.from settings from the system properties.
		Session session = Session.getInstance(System.getProperties());
		try {
			MimeMessage msg = new MimeMessage(session);
			// With no argument, setFrom takes the sender from the session's mail.from property.
			msg.setFrom();
			// InternetAddress.parse splits addresses on commas, so semicolons are turned into
			// commas first.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to.replace(';', ',')));
			msg.setSubject(subject, "UTF-8");
			MimeMultipart content = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			// A null text becomes an empty body part.
			body.setText(text == null ? "" : text, "UTF-8");
			content.addBodyPart(body);
			if (attachments != null) {
				for (File f : attachments) {
					MimeBodyPart att = new MimeBodyPart();
					att.attachFile(f);
					content.addBodyPart(att);
				}
			}
			msg.setContent(content);
			Transport.send(msg);
			log.info("mail '" + subject + "' sent to " + to);
			return true;
		} catch (MessagingException | IOException e) {
			log.error("cannot send mail '" + subject + "' to " + to + " via "
					+ session.getProperty("mail.smtp.host"), e);
			return false;
		}
	}
}
