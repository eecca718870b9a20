/*
 * Checks which files a support mail gathers when the dialog asks for no configuration and no
 * session log. A person is saved first, so one of the two IDs typed into the dialog refers to a
 * stored bean. The dialog is built and set up on the event thread, and SupportMailFiles then reads
 * its choices. The result is a mixed list of IDAFolder objects and plain File objects, including
 * the mail text written to a file.
 */
package ida.gui.tools.mail;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.folders.IDAFolder;
import ida.io.persistence.PersistenceMakros;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * What a support mail attaches follows the choices of the dialog.
 */
class SupportMailFilesTest {

	@Test
	void withoutConfigTheLogsSinceTheDateAndOnlyStoredPersonsAreGathered() throws Exception {
		TestStart.start();
		Person p = BeanFactory.newPerson(false);
		p.setPropertyValue(ExpectedPersonKeys.SURNAME, "Anhang");
		p.setPropertyValue(ExpectedPersonKeys.PRENAME, "Paula");
		// Only stored persons are gathered, so the save must succeed before the dialog is read.
		assertTrue(PersistenceMakros.getInstance().saveBean(p, false, BeanPart.ALL));
		// A one-element array lets the lambda run on the event thread hand the dialog back to the
		// test thread.
		SupportMailDialog[] d = new SupportMailDialog[1];
		onEdt(() -> {
			d[0] = new SupportMailDialog(null);
			// With the configuration off, no folder for it is expected among the gathered folders.
			d[0].attachConfigBox.setSelected(false);
			// the log files since the chosen date (default: today) instead of the session log
			d[0].errorOccuredInThisSessionBox.setSelected(false);
			// The field is found by its tool tip. The unknown ID NICHT999 must yield no file, only
			// the stored person does.
			find(d[0], JTextField.class, f -> String.valueOf(f.getToolTipText()).contains("Personen auftreten"))
					.setText(p.getID() + ", NICHT999");
		});
		try {
			// The argument becomes the prefix of the mail text file, so "regel" gives
			// regel_mail.txt.
			List<Object> gathered = new SupportMailFiles(d[0], "Mailtext").gatherAttachments("regel");
			Map<String, List<Object>> folders = gathered.stream().filter(o -> o instanceof IDAFolder)
					.collect(Collectors.toMap(f -> ((IDAFolder) f).getName(), f -> ((IDAFolder) f).getChildren()));
			assertEquals(List.of("logs", "persons"), folders.keySet().stream().sorted().toList());
			assertTrue(folders.get("logs").stream().anyMatch(f -> ((File) f).getName().equals("ida.log")));
			// The person's file is named from the surname and the prename, joined by a comma and
			// an underscore.
			assertEquals(List.of("Anhang,_Paula.xml"), folders.get("persons").stream().map(f -> ((File) f).getName()).toList());
			File mail = (File) gathered.stream().filter(o -> o instanceof File && ((File) o).getName().equals("regel_mail.txt"))
					.findFirst().get();
			assertEquals("Mailtext", Files.readString(mail.toPath()));
		} finally {
			// The dialog is disposed on the event thread even when an assertion fails.
			onEdt(d[0]::dispose);
		}
	}
}
