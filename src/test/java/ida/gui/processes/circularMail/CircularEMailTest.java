/*
 * Builds four persons with a private address, a business address, both, or none, and starts the
 * circular mail. The dialog asking which addresses to prefer is answered with "bevorzugt
 * geschäftlich". A log4j appender on the root logger captures the hand-off message, which must
 * list one address per person with an address, taking the business address where both exist.
 */
package ida.gui.processes.circularMail;

import static ida.TestUi.find;
import static ida.data.person.PersonIdentityTest.person;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.person.Person;

import java.io.StringWriter;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class CircularEMailTest {

	@Test
	void j40CircularMailHandsThePreferredAddressesToTheMailClient() {
		TestStart.mainFrame();
		Person[] persons = { person("MAIL_PRIVAT", "anna@example.org"), person("MAIL_BUSINESS", "werkstatt@example.org"),
				person("MAIL_PRIVAT", "carl@example.org", "MAIL_BUSINESS", "carl.b@example.org"), person("SURNAME", "Ohnemail") };
		StringWriter log = new StringWriter();
		// The appender writes into the StringWriter so the log can be searched after the call.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			// both kinds of addresses occur: the user prefers the business ones
			TestUi.runAnswering(() -> CircularEMail.circularMail(persons), d -> {
				JOptionPane o = find(d, JOptionPane.class, c -> true);
				o.setValue(Arrays.stream(o.getOptions()).filter(s -> s.toString().equals("bevorzugt geschäftlich")).findFirst().get());
			});
		} finally {
			// Removing the appender in finally keeps later tests from writing into this writer,
			// even when the call fails.
			Logger.getRootLogger().removeAppender(appender);
		}
		// this machine has no mail client, so the hand-off is reported with the addresses
		assertTrue(log.toString().contains("cannot mail to anna@example.org;werkstatt@example.org;carl.b@example.org"), log.toString());
	}
}
