/*
 * Table controller for stored instruments that replaces deletion of the selected rows. It asks for
 * confirmation, naming the instrument for a single row or the count for several rows. It then
 * collects the Instrument objects behind the selected rows and deletes those whose ID is
 * persisted, inside a mass-change bracket of the persistence layer, warning the user about each
 * deletion that fails.
 */
package ida.gui.persistent_objects.instruments;

import ida.base.gui.basement.UMH;
import ida.data.instrument.Instrument;
import ida.gui.base_components.property_table.DefaultInstrumentTablePanelController;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.io.persistence.PersistenceMakros;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class PersistentInstrumentTablePanelController extends DefaultInstrumentTablePanelController {
	private static final Logger log = Logger.getLogger(PersistentInstrumentTablePanelController.class);
	private static final Trans SHALL_INSTRUMENTS_BE_DELETED = new Trans("SHALL_INSTRUMENTS_BE_DELETED",
			"Sollen die %d markierten Instrumente wirklich gelöscht werden?");
	private static final Trans SHALL_INSTRUMENT_BE_DELETED = new Trans("SHALL_INSTRUMENT_BE_DELETED",
			"Soll das markierte Instrument %s wirklich gelöscht werden?");
	private static final Trans OPTION_DELETE = new Trans("OPTION_DELETE", "Löschen");
	private static final Trans OPTION_ABORT = new Trans("OPTION_ABORT", "Abbrechen");
	private static final Trans SECURITY_QUESTION = new Trans("SECURITY_QUESTION", "Sicherheitsanfrage");
	private static final Trans ERROR_WHEN_TRYING_TO_DELETE_INSTRUMENT = new Trans(
			"ERROR_WHEN_TRYING_TO_DELETE_INSTRUMENT", "Fehler beim Versuch Instrument '%s' zu löschen!");

	/**
	 * Neuer Controller für die Tabelle der gespeicherten Instrumente.
	 *
	 * @param tablePanel
	 *            Das {@link DefaultPropertyObjectTablePanel} mit der gesamten Oberfläche
	 */
	public PersistentInstrumentTablePanelController(final DefaultPropertyObjectTablePanel<Instrument> tablePanel) {
		super(tablePanel);
	}

	@Override
	protected void deleteAllSelected() {
		// The selected view rows are captured before the selection is reset to row 0 further down,
		// because that reset would change them.
		int[] sels = getTable().getSelectedRows();
		String meldung = null;
		if (sels.length > 1) {
			meldung = SHALL_INSTRUMENTS_BE_DELETED.getTranslation(sels.length);
		} else if (sels.length == 1) {
			// A single negative index ends the method without a dialog.
			if (sels[0] >= 0) {
				// The value at column -1 is used as the row's object; if it is not an Instrument,
				// the question is asked with an empty name.
				Object o = getTable().getValueAt(sels[0], -1);
				if (o != null && o instanceof Instrument) {
					meldung = SHALL_INSTRUMENT_BE_DELETED.getTranslation(((Instrument) o).getDisplayName());
				} else {
					meldung = SHALL_INSTRUMENT_BE_DELETED.getTranslation("");
				}
			} else {
				return;
			}
		}
		String[] auswahl = { OPTION_DELETE.getTranslation(), OPTION_ABORT.getTranslation() };
		// The first option, Löschen, returns 0. With no selection the message stays null, so the
		// dialog is skipped and the rest runs over an empty list.
		if (meldung == null || 0 == JOptionPane.showOptionDialog(tablePanel, meldung, SECURITY_QUESTION.getTranslation(),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, auswahl, auswahl[0])) {
			getTable().getSelectionModel().setSelectionInterval(0, 0);
			Object o;
			PersistenceMakros pm = PersistenceMakros.getInstance();
			List<Instrument> toDelete = new ArrayList<>();
			for (int selView : sels) {
				o = getTable().getValueAt(selView, -1);
				if (o != null && o instanceof Instrument) {
					toDelete.add((Instrument) o);
				}
			}

			// Failures of single deletions are caught inside the loop, so stopMassChange still
			// runs after them.
			pm.prepareMassChange();
			for (Instrument instr : toDelete) {
				// Instruments whose ID is not persisted are skipped without a message.
				if (!pm.isIDPersistent(instr)) {
					continue;
				}
				log.debug("delete instrument " + instr.getDisplayName());
				try {
					PersistenceMakros.getInstance().deleteBean(instr.getClass(), instr.getID());
				} catch (Exception e) {
					log.warn(ERROR_WHEN_TRYING_TO_DELETE_INSTRUMENT.getTranslationLog(instr.getDisplayName()), e);
					UMH.warn(ERROR_WHEN_TRYING_TO_DELETE_INSTRUMENT.getTranslation(instr.getDisplayName()), e);
				}
			}
			pm.stopMassChange();
		}
	}
}
