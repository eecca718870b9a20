/*
 * Runs the licence order from the welcome tab against a local TestSmtp. The order call is started
 * on the event thread, the question is answered with its second option, and the send button of the
 * mail dialog is pressed. Then the received mail is checked for recipient, subject, MAC address,
 * version and the prompt for a prefix. The smtp instance must be open before the send, so that the
 * mail goes to it.
 */
package ida.core;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static ida.TestUi.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestSmtp;
import ida.TestStart;
import ida.base.ReleaseInfos;
import ida.gui.basement.MainFrame;
import ida.gui.tools.mail.InfoMailDialog;

import java.awt.Window;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J53: "Lizenz bestellen" of the welcome tab, "Weiter zur Bestellmail", the order mail is sent.
 */
class OrderServiceTest {

	/**
	 * Waits up to 20 s for the first showing window that matches p and returns it.
	 */
	private static Window showing(Predicate<Window> p) {
		Window[] w = new Window[1];
		waitFor(() -> (w[0] = Arrays.stream(Window.getWindows()).filter(x -> x.isShowing() && p.test(x)).findFirst()
				.orElse(null)) != null);
		return w[0];
	}

	@Test
	void j53OrderMailCarriesMacVersionAndPrefixHint() throws Exception {
		MainFrame mf = TestStart.mainFrame();
		String mac;
		try {
			mac = IDALicense.getComputerMacAddress();
		} catch (UnknownMacAddressException e) {
			// The literal "UNKNOWN" stands in when no MAC address can be read.
			mac = "UNKNOWN";
		}
		try (TestSmtp smtp = new TestSmtp()) {
			// invokeLater keeps this thread free, because the order call shows modal dialogs that
			// the test must answer.
			SwingUtilities.invokeLater(() -> OrderService.openOrderLicenseMail(mf));
			// The question is the showing JDialog that contains a JOptionPane.
			JOptionPane question = find((JDialog) showing(w -> w instanceof JDialog
					&& find((JDialog) w, JOptionPane.class, p -> true) != null), JOptionPane.class, p -> true);
			// The second option leads on to the mail dialog that the next line waits for.
			onEdt(() -> question.setValue(question.getOptions()[1]));
			InfoMailDialog d = (InfoMailDialog) showing(w -> w instanceof InfoMailDialog);
			// Pressing the send button sends the mail to TestSmtp through the mail.smtp properties
			// it set.
			onEdt(() -> find(d, JButton.class, b -> "Absenden".equals(b.getText())).doClick());

			// smtp.mail() blocks until the message has arrived, or for at most 20 s.
			assertEquals("mail@vendor.example", smtp.mail().getAllRecipients()[0].toString());
			assertEquals("Bestellung einer Einzellizenz", smtp.mail().getSubject());
			String text = smtp.text();
			assertTrue(text.contains("MAC-Adresse: " + mac + ", IDA-Version: " + ReleaseInfos.getVersion()), text);
			// the TEST prefix of the trial asks for the wished prefix
			assertTrue(text.contains("Gewünschtes IDA-Präfix: (hier zwei- bis vierstellige Buchstabenfolge"), text);
		}
	}
}
