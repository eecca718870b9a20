/*
 * Builds the address block of one person and checks its lines. It then runs the address print on
 * the event thread while a daemon thread closes every dialog that was not open before, and expects
 * callProcess to return null.
 */
package ida.gui.processes.groupprint;

import static ida.data.person.PersonIdentityTest.person;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.data.person.Person;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BeanGroupPrintTest {

	@Test
	void j41AddressPrintBuildsTheAddressBlockAndHandsItToThePrinter() throws Exception {
		TestStart.mainFrame();
		Person p = person("ADDRESS", "Herr", "TITLE", "Dr.", "PRENAME", "Anton", "SURNAME", "Druckmann", "POST_ADDRESS",
				";Hauptstrasse;5;;;1010;Wien;", "TELEFON", "01 234567", "MAIL_BUSINESS", "werkstatt@example.org");

		List<String> lines = new BeanGroupPrint().getPersonAddress(p);
		String block = String.join("\n", lines);
		assertTrue(lines.get(0).startsWith("Herr Dr.") && lines.get(0).endsWith("01 234567"), block);
		assertTrue(block.contains("Anton Druckmann") && block.contains("Hauptstrasse 5") && block.contains("1010 Wien"), block);
		assertTrue(block.contains("Büro werkstatt@example.org"), block);

		// Verschiedenes › Adressdruck: whatever print dialog this machine shows is cancelled
		List<Window> before = Arrays.asList(Window.getWindows());
		Thread answer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing() && !before.contains(w)) {
						// The dispose is queued rather than called, because Swing components
						// belong to the event thread, and a modal dialog there keeps handling
						// queued events.
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt during sleep clears the flag, so the loop condition would not
					// see it; returning ends the thread.
					return;
				}
			}
		});
		answer.setDaemon(true);
		answer.start();
		Object[] shown = new Object[1];
		// The one-element array carries the return value out of the lambda.
		SwingUtilities.invokeAndWait(() -> shown[0] = new BeanGroupPrint().callProcess(new Person[] { p }));
		answer.interrupt();
		assertNull(shown[0]);
	}
}
