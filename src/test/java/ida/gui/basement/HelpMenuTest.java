/*
 * The help menu jobs are driven through their dialogs in these tests: the support mail, the
 * question mail and the user registration. Mails go to a TestSmtp receiver, which exposes the last
 * message and its text. The registration test checks the registered user in the saved person, the
 * ureg file, the window title and the source of new persons. It clears that user again in finally.
 */
package ida.gui.basement;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static ida.TestUi.waitFor;
import static ida.gui.basement.MainFrameControlTest.click;
import static ida.gui.basement.MainFrameControlTest.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestSmtp;
import ida.TestStart;
import ida.config.user.UserData;
import ida.config.user.UserDataWriter;
import ida.data.BeanFactory;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.gui.tools.mail.InfoMailDialog;
import ida.gui.tools.mail.SupportMailDialog;
import ida.io.persistence.PersistenceMakros;

import java.awt.Window;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import tf.base.Trans;

/**
 * The mail and registration jobs of the help menu (J49-J51); mails go to a receiver on this
 * machine.
 */
class HelpMenuTest {

	/** Clicks the help menu item and returns the dialog it shows. */
	private static <D extends JDialog> D open(Trans command, Class<D> type) {
		click(item(command.getKey(), null));
		Window[] d = new Window[1];
		// The dialog may open after the click has returned, so the test polls for the first
		// showing window of the wanted type and keeps it in the array for the cast.
		waitFor(() -> (d[0] = Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
				.findFirst().orElse(null)) != null);
		return type.cast(d[0]);
	}

	/**
	 * Fills a mail dialog on the event thread and sends it.
	 */
	private static void send(JDialog d, String subject, String text) {
		onEdt(() -> {
			find(d, JTextField.class, f -> true).setText("tester@example.org");
			find(d, JTextArea.class, a -> a.isEditable()).setText(text);
			// The sender field is the first text field and is filled first, so it no longer has
			// empty text. The subject field is then the first one that is still empty or holds a
			// prefilled text starting with "Fehler in".
			find(d, JTextField.class, f -> f.getText().isEmpty() || f.getText().startsWith("Fehler in")).setText(subject);
			find(d, JButton.class, b -> "Absenden".equals(b.getText())).doClick();
		});
	}

	@Test
	void j49SupportMailGoesOutWithTheZippedAttachments() throws Exception {
		TestStart.mainFrame();
		try (TestSmtp smtp = new TestSmtp()) {
			SupportMailDialog d = open(MainFrameMenu.SUPPORT_MAIL, SupportMailDialog.class);
			send(d, "Absturz beim Speichern", "Das Programm stürzt ab.");
			MimeMessage mail = smtp.mail();
			assertEquals("support@mailhost.example", mail.getAllRecipients()[0].toString());
			assertEquals("Absturz beim Speichern", mail.getSubject());
			assertTrue(smtp.text().contains("Absender:tester@example.org"), smtp.text());
			// The second body part is the attachment, a zip whose entries hold a config file, the
			// log and a text file ending in _mail.txt.
			BodyPart zip = ((MimeMultipart) mail.getContent()).getBodyPart(1);
			assertTrue(zip.getFileName().endsWith("_ATTACHMENT.zip"), zip.getFileName());
			List<String> entries = new ArrayList<>();
			try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
				for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
					entries.add(e.getName());
				}
			}
			assertTrue(entries.containsAll(List.of("config/personDefinition.xml", "logs/ida.log")), entries.toString());
			assertTrue(entries.stream().anyMatch(e -> e.endsWith("_mail.txt")), entries.toString());
			// After sending, the dialog disposes itself, which the test waits for.
			waitFor(() -> !d.isDisplayable());
		}
	}

	@Test
	void j50QuestionMailReachesTheVendor() throws Exception {
		TestStart.mainFrame();
		try (TestSmtp smtp = new TestSmtp()) {
			send(open(MainFrameMenu.QUESTION_MAIL, InfoMailDialog.class), "Frage", "Wie drucke ich?");
			assertEquals("mail@vendor.example", smtp.mail().getAllRecipients()[0].toString());
			assertEquals("Frage", smtp.mail().getSubject());
			assertTrue(smtp.text().endsWith("Wie drucke ich?"), smtp.text());
		}
	}

	@Test
	void j51TypedNameBecomesTheRegisteredUserInUregTitleAndSource() throws Exception {
		MainFrame mf = TestStart.mainFrame();
		UserRegistrationDialog d = open(MainFrameMenu.USER_REGISTRATION, UserRegistrationDialog.class);
		try {
			// a name only: the question to create the person takes its default answer, yes
			onEdt(() -> {
				find(d, JTextField.class, f -> true).setText("Regina Registriert");
				find(d, JButton.class, b -> "OK".equals(b.getText())).doClick();
			});
			Person user = UserData.getRegUser();
			assertEquals("Regina Registriert", user.getFullName());
			assertTrue(PersistenceMakros.getInstance().isIDPersistent(user));
			assertEquals(user.getID(), ureg().getProperty("REG_USER"));
			assertTrue(mf.getTitle().contains("(Regina Registriert)"), mf.getTitle());
			assertEquals("Regina Registriert", BeanFactory.newPerson(false).getPropertyValue(ExpectedPersonKeys.SOURCE));
		} finally {
			// registration storage: clearing the user removes it from ureg
			UserData.setRegUser(null);
			// Clearing the registered user and saving must remove REG_USER from ureg, and
			// refreshing the title drops the name. Both are checked after finally, so the cleanup
			// itself is tested too.
			assertTrue(UserDataWriter.save());
			onEdt(mf::updateTitleText);
		}
		// ureg is read back from disk, not from memory, so this shows the save removed the key.
		assertNull(ureg().getProperty("REG_USER"));
		assertFalse(mf.getTitle().contains("Regina"));
	}

	/**
	 * The ureg properties under config of the test folder that TestStart.start() returns.
	 */
	private static Properties ureg() throws Exception {
		Properties p = new Properties();
		try (Reader r = new FileReader(TestStart.start().resolve("config/ureg").toFile())) {
			p.load(r);
		}
		return p;
	}
}
