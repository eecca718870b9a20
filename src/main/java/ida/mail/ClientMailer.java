/*
 * Builds a mailto: URI with URL-encoded subject and body and opens it with the desktop's default
 * mail program. It returns true once the program has been handed the URI, not once a mail has been
 * sent.
 */
package ida.mail;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Hands a mail to the user's mail program as a mailto: link. Files cannot be passed that way, so
 * the text then gets the notice and the paths of the files, which the user attaches by hand.
 */
public class ClientMailer implements IDAMailer {

	private static final Logger log = Logger.getLogger(ClientMailer.class);

	private final String attachNotice;

	/**
	 * @param attachNotice text that asks the user to attach the files, may be null
	 */
	public ClientMailer(String attachNotice) {
		this.attachNotice = attachNotice;
	}

	@Override
	public boolean mail(String to, String text, String subject, File[] attachments) {
		StringBuilder body = new StringBuilder(text == null ? "" : text);
		// The notice and the file paths are added only when there is at least one attachment.
		if (attachments != null && attachments.length > 0) {
			if (attachNotice != null) body.append("\n\n").append(attachNotice);
			for (File f : attachments) body.append("\n").append(f.getAbsolutePath());
		}
		StringBuilder mailto = new StringBuilder("mailto:").append(to == null ? "" : to);
		// The first query parameter starts with '?' and any later one with '&'.
		char sep = '?';
		if (subject != null) {
			mailto.append(sep).append("subject=").append(encode(subject));
			sep = '&';
		}
		// An empty body is left out of the URI.
		if (body.length() > 0) mailto.append(sep).append("body=").append(encode(body.toString()));
		try {
			Desktop.getDesktop().mail(new URI(mailto.toString()));
			return true;
		} catch (Exception e) {
			// no e-mail client?
			log.warn("cannot mail to " + to, e);
			return false;
		}
	}

	private static String encode(String s) {
		// URLEncoder turns spaces into '+', which mail programs do not read as a space in mailto:
		// URIs, so "a b" becomes "a+b" and then "a%20b".
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
