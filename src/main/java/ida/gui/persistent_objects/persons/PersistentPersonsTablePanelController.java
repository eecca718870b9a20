/*
 * Deletes the persons selected in the persistent persons table after asking for confirmation.
 * deleteAllSelected builds a question from the number of selected rows, shows a delete/abort
 * dialog, collects the Person objects of the selected rows and deletes each persistent one inside
 * a single mass change. A failed deletion is reported and the loop goes on, and a final warning
 * appears when fewer persons were deleted than rows were selected.
 */
package ida.gui.persistent_objects.persons;

import ida.base.gui.basement.UMH;
import ida.data.person.Person;
import ida.gui.base_components.property_table.DefaultPersonsTablePanelController;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.io.persistence.PersistenceMakros;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Controller of <code>PersistentPersonsTablePanel</code>.
 */
public class PersistentPersonsTablePanelController extends 
		DefaultPersonsTablePanelController {	
	
	private final static Logger log = Logger.getLogger(
			PersistentPersonsTablePanelController.class);
	
	private final static Trans SHALL_PERSONS_BE_DELETED = new Trans(
			"SHALL_PERSONS_BE_DELETED", 
			"Sollen die %d markierten Personen wirklich gelöscht werden?");
	private final static Trans SHALL_PERSON_BE_DELETED = new Trans(
			"SHALL_PERSON_BE_DELETED", 
			"Soll die markierte Person '%s' wirklich gelöscht werden?");
	private final static Trans OPTION_DELETE = new Trans("OPTION_DELETE", "Löschen");
	private final static Trans OPTION_ABORT = new Trans("OPTION_ABORT", "Abbrechen");
	private final static Trans SECURITY_QUESTION = new Trans("SECURITY_QUESTION", "Sicherheitsanfrage");
	private final static Trans ERROR_WHEN_TRYING_TO_DELETE_PERSON = new Trans(
			"ERROR_WHEN_TRYING_TO_DELETE_PERSON", "Fehler beim Versuch Person '%s' zu löschen!"); 
	private final static Trans DELETED_ONLY = new Trans("DELETED_ONLY", 
			"Nut %d von %d Personen konnten gelöscht werden");
	
	public PersistentPersonsTablePanelController(DefaultPropertyObjectTablePanel<Person> tablePanel) {
		super(tablePanel);
		}

	@Override
	protected void deleteAllSelected() {
		// Row indices are taken once here and used both for the question and for collecting the
		// persons to delete.
		int[] sels = getTable().getSelectedRows();
		String meldung = null;
		// Several rows give a count question, one row gives a question with the person's name, and
		// no rows leave meldung null so no dialog is shown.
		if (sels.length > 1) {
			meldung = SHALL_PERSONS_BE_DELETED.getTranslation(sels.length); 
			}
		else if (sels.length == 1) {
			// A single negative index ends the method without asking or deleting.
			if (sels[0] < 0) {
				return;
				}
			// Column -1 is how this code fetches the row's object, which is then checked to be a
			// Person.
			Object o = getTable().getValueAt(sels[0], -1);
			if (o != null && o instanceof Person) {
				meldung = SHALL_PERSON_BE_DELETED.getTranslation(
						((Person)o).getDisplayName());
			}
			else {
				// A row whose object is not a Person is still asked about, with an empty name in
				// the question.
				meldung = SHALL_PERSON_BE_DELETED.getTranslation("");
				}
			}
			
		final String[] auswahl = new String[2];
		auswahl[0] = OPTION_DELETE.getTranslation();
		auswahl[1] = OPTION_ABORT.getTranslation();
		// With no question the block runs directly; otherwise only choosing the first option
		// (delete) continues, while abort or closing the dialog skips everything.
		if (meldung == null || 0 == JOptionPane.showOptionDialog(tablePanel, meldung, 
				SECURITY_QUESTION.getTranslation(),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, auswahl, auswahl[0])) {
			// Resetting the selection does not change what is deleted, because the rows were
			// already copied into sels.
			getTable().getSelectionModel().setSelectionInterval(0, 0);
			PersistenceMakros pm = PersistenceMakros.getInstance();
			List<Person> toDelete = new ArrayList<Person>();
			// All persons are gathered before any deletion, so the indices in sels are read while
			// the table still holds those rows.
			for (int selView : sels) {
				Object o = getTable().getValueAt(selView, -1);
				if (o != null && o instanceof Person) {
					toDelete.add((Person)o);
					}				
				}
			int deleted = 0;
			// All deletions run between prepareMassChange and stopMassChange; exceptions are
			// caught per person, so stopMassChange is always reached.
			pm.prepareMassChange();
			for (Person person : toDelete) {
				// Persons whose ID is not persistent are skipped and not counted as deleted.
				if (  !pm.isIDPersistent(person)) {
					continue;
					}
				log.debug("delete person " + person.getDisplayName());
				try {				
					if (PersistenceMakros.getInstance().deleteBean(person.
							getClass(), person.getID())) {
						deleted++;
						}
					}
				catch (Exception e) {
					// A failure is logged and shown to the user, then the loop continues with the
					// next person.
					String dn = person.getDisplayName();
					log.warn(ERROR_WHEN_TRYING_TO_DELETE_PERSON.getTranslationLog(dn), e);
					UMH.warn(ERROR_WHEN_TRYING_TO_DELETE_PERSON.getTranslation(dn), e);
					}
				}
			pm.stopMassChange();
			// The count is compared with all selected rows, so skipped or non-Person rows also
			// trigger the warning; 5 selected rows with 4 deletions report 4 of 5.
			if (deleted < sels.length) {
				log.warn(DELETED_ONLY.getTranslationLog(deleted, sels.length));
				UMH.warn(DELETED_ONLY.getTranslation(deleted, sels.length));
			}
		}
	}
}
