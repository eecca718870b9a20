package ida.mail;

import java.io.File;

/**
 * Sends a mail or hands it to a mail program.
 */
public interface IDAMailer {

	/**
	 * @param to          recipients, separated by ';'
	 * @param text        the mail text, may be null
	 * @param subject     the subject, may be null
	 * @param attachments the files to attach, may be null
	 * @return true if the mail was sent or handed over
	 */
	boolean mail(String to, String text, String subject, File[] attachments);
}
