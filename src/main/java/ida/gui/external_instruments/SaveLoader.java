/*
 * Saves an array of imported beans in the background for the external instruments table, one bean
 * at a time. For each bean it first tries to merge it into the persisted bean with the same ID,
 * then, for instruments only, into the instrument already tied to the same external file. It saves
 * the bean as new only when neither applies. After each new save it repaints the table and
 * advances the panel's progress, and done() reports any failure before closing the progress and
 * refiltering.
 */
package ida.gui.external_instruments;

import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.gui.base_components.property_table.PropertyObjectTableLoader;
import ida.gui.base_components.property_table.PropertyObjectTableModel;
import ida.io.ExternalFileToInstrumentSynchronizer;
import ida.io.persistence.PersistenceMakros;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class SaveLoader<T extends IDABean> extends PropertyObjectTableLoader<T> {
    private static final Logger log = Logger.getLogger(SaveLoader.class);
    
    /**
     * The %s placeholder is filled with the instrument's display name.
     */
    private static final Trans INSTRUMENT_ALREADY_SAVED_SYCHRO_QUESTION = new Trans(
            "INSTRUMENT_ALREADY_SAVED_SYCHRO_QUESTION",
            "Instrument '%s' ist bereits gespeichert.\nSoll die gespeicherte Version mit der externen Instrument-Datei synchronisiert werden?");
    private static final Trans INSTRUMENT_ALREADY_SAVED_SYCHRO_QUESTION_TITLE = new Trans(
            "INSTRUMENT_ALREADY_SAVED_SYCHRO_QUESTION_TITLE", "Synchronisieren?"
    ); 
    public static final Trans INSTRUMENT_ALREADY_SAVED_AND_UNCHANGED = new Trans(
            "INSTRUMENT_ALREADY_SAVED_AND_UNCHANGED",
            "Instrument '%s' ist bereits gespeichert und unverändert."
    );
    private static final Trans SAVING_FAILED = new Trans(
            "SAVING_FAILED", "Fehler beim Speichern der externen Instrumente"
    );

    /**
     * Entries may be null; such entries are skipped.
     */
    private final T[] toSave;
    private final ExternalInstrumentsTablePanel tablePanel;

    public SaveLoader(final ExternalInstrumentsTablePanel tablePanel, PropertyObjectTableModel<T> model, T[] toSave) {
        super(model);
        this.tablePanel = tablePanel;
        this.toSave = toSave;
    }


    @Override
    protected PropertyObjectTableModel<T> doInBackground() throws Exception {
        int sum = toSave.length;
        log.debug("Save instrument to '" + PersistenceMakros.getInstance().getDataSourceName() + "' count:" + sum);
        PersistenceMakros pm = PersistenceMakros.getInstance();
        for (T bean : toSave) {
            // Checked before each bean, so a cancel stops between beans and the beans already
            // handled stay saved.
            if (isCancelled()) {
                return poTableModel;
            }
            if (bean == null) {
                continue;
            }
            // First try to save bean id based
            if (tryIDSynchro(bean, pm)) {
                continue;
            } else if (bean instanceof Instrument) {
                if (tryExternalSynchro((Instrument) bean, pm)) {
                    continue;
                }
            }
            // Reached only when neither synchronization handled the bean, which is then loaded and
            // saved with all its parts.
            PersistenceMakros.getInstance().loadToBean(bean, BeanPart.ALL);
            PersistenceMakros.getInstance().saveBean(bean, false, BeanPart.ALL);
            tablePanel.getTable().repaint();
            
            // Progress advances only for beans saved here, not for null, synchronized or skipped
            // beans.
            tablePanel.incrementProgressValue(null);
            
        }
        return poTableModel;
    }
    
    /**
     * Try to save the given bean in a way where the bean ID is used. If the bean ID 
     * does not exist, we'll assume that we'll have to create a new bean and return false.    
     *
     * @param external the newly imported, external bean
     * @param pm Makros used to access persisted stuff
     * @return true if the external bean was synchronized via ID or false if a new bean had to be created
     */
    private boolean tryIDSynchro(IDABean external, PersistenceMakros pm) {
        // The checks run in order: null bean, null ID, then ID not persistent or bean internal;
        // any of them means a new save.
        if (external == null) {
            return false;
        }
        String id = external.getID();
        if (id == null) {
            return false;
        }
        if (!pm.isIDPersistent(external) || external.isInternal()) {
            return false;
        }            
        // The stored counterpart is looked up by the external bean's own class and ID.
        IDABean internal = pm.loadBean(external.getClass(), id, BeanPart.ALL);
        String name = external.getDisplayName();
        new ExternalFileToInstrumentSynchronizer().synchronizeWithExternal(internal, external, name);
        return true;
    }
    
    private boolean tryExternalSynchro(Instrument i, PersistenceMakros pm) {
        // A null result means no saved instrument uses this external file.
        Instrument target = 
                pm.getInstrumentRelatedToExternalFile(i.getExternalInstrumentFile());
        if (target == null) {
            return false;
        }
        // When checkSynchron() returns false, the user is asked whether to synchronize.
        if (! i.checkSynchron()) {
            int option = JOptionPane.showConfirmDialog(
                    tablePanel, 
                    INSTRUMENT_ALREADY_SAVED_SYCHRO_QUESTION.getTranslation(i.getDisplayName()),
                    INSTRUMENT_ALREADY_SAVED_SYCHRO_QUESTION_TITLE.getTranslation(),
                    JOptionPane.YES_NO_OPTION);
            // Every branch returns true, so once a matching instrument exists the bean is never
            // saved as new, whatever the answer. Closing the dialog yields neither option and
            // lands in the last branch.
            if (option == JOptionPane.NO_OPTION) {
                return true;
            } else if (option == JOptionPane.YES_OPTION) {
                new ExternalFileToInstrumentSynchronizer().synchronizeWithExternalFile(target);
                return true;
            } else {
                // Pressed neither yes nor no. Then don't do anything
                return true;
            }
        } else {
            // The log uses the log translation; the user message uses the UI translation of the
            // same text.
            log.info(INSTRUMENT_ALREADY_SAVED_AND_UNCHANGED.getTranslationLog(i.getDisplayName()));
            UMH.info(INSTRUMENT_ALREADY_SAVED_AND_UNCHANGED.getTranslation(i.getDisplayName()));
            return true;
        }
        
            
    }

    @Override
    protected void done() {
        // get() rethrows a failure from the background work as an ExecutionException, which is
        // logged and shown to the user.
        try {
            get();
        } catch (CancellationException e) {
            // a cancelled save keeps the beans saved before it
        } catch (InterruptedException | ExecutionException e) {
            log.error(SAVING_FAILED.getTranslationLog(), e);
            UMH.error(SAVING_FAILED.getTranslation(), e);
        }
        tablePanel.finishProgress();
        // With the only-new filter on, the table is refiltered, so that beans which now count as
        // saved can drop out of the view.
        if (tablePanel.getOnlyNewCheckBox().isSelected()) {
            tablePanel.filterAll();
        }
    }
}
