/*
 * Swing table panel that lists instruments read from external files and lets the user store them,
 * drop them from the list or delete their files. It extends the inherited instrument columns with
 * file name, file size, SDA number and a saved flag. It adds an "only new" check box to the filter
 * panel and two menu actions for removing and saving the selection. Loading and saving each run on
 * their own thread through SwingWorkerRunnable and report back through the progress methods,
 * ending in finishProgress. At start-up, or when the user picks a folder, openFiles shows the tab,
 * may clear the table and then starts the data loader.
 */
package ida.gui.external_instruments;

import ida.base.IDAIcons;
import ida.base.gui.base_components.IDAAction;
import ida.base.gui.base_components.IDAActionSingle;
import ida.base.gui.basement.UMH;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.core.Application;
import ida.core.ResourceManager;
import ida.data.instrument.Instrument;
import ida.gui.base_components.BeansTableModel;
import ida.gui.base_components.property_table.AbstractInstrumentsTableFilterPanel;
import ida.gui.base_components.property_table.DefaultInstrumentTablePanelController;
import ida.gui.base_components.property_table.DefaultInstrumentsTablePanel;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanelController;
import ida.gui.base_components.property_table.InstrumentColumn;
import ida.gui.base_components.property_table.PropertyColumn;
import ida.gui.base_components.property_table.PropertyObjectTableModel;
import ida.gui.basement.MainFrame;
import ida.gui.persistent_objects.SwingWorkerRunnable;
import ida.gui.tools.BooleanTableCellRenderer;
import ida.gui.tools.FileLengthTableCellRenderer;
import ida.gui.tools.PropertyObjectsTableCellRenderer;
import ida.io.persistence.PersistenceMakros;

import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class ExternalInstrumentsTablePanel extends DefaultInstrumentsTablePanel {

	private static final Logger log = Logger.getLogger(ExternalInstrumentsTablePanel.class);

	private static final Trans T_COL_NAME_FILENAME = new Trans("COL_NAME_FILENAME", "Dateiname");

	private static final Trans T_COL_NAME_SDA_ID = new Trans("COL_NAME_SDA_ID", "SDA-Laufnummer");

	private static final Trans T_COL_NAME_EXTERNAL_FILELENGTH = new Trans("T_COL_NAME_EXTERNAL_FILELENGTH", "Dateigröße");

	private static final Trans T_COL_NAME_SAVED = new Trans("COL_NAME_SAVED", "Gespeichert");

	private static final Trans T_REMOVEALL = new Trans("REMOVEALL", "Entfernen");

	private static final Trans T_SAVEALL = new Trans("SAVEALL", "Speichern/Synchronisieren");

	private static final Trans ONLY_NEW_TOOL_TIP = new Trans("ONLY_NEW_TOOL_TIP",
			"Bestimmt ob nur Instrumente angezeigt werden sollen, die nicht schon gespeichert sind");

	private static final Trans REMOVE_ALL_DESCRIPTION = new Trans("REMOVE_ALL_DESCRIPTION",
			"Alle selektierten Instrumente aus Liste entfernen");;

	private static final Trans SAVE_ALL_DESCRIPTION = new Trans("SAVE_ALL_DESCRIPTION",
			"Alle selektierten Instrumente vollständig einlesen und speichern");;

	private static final Trans SAVE_INSTRUMENTS = new Trans("SAVE_INSTRUMENTS", "Instrumente speichern");

	private static final Trans REALLY_DELETE_FILES = new Trans("REALLY_DELETE_FILES",
			"Sollen die %d markierten Dateien wirklich gelöscht werden?");

	private static final Trans DELETION_FROM_FILESYSTEM = new Trans("DELETION_FROM_FILESYSTEM",
			"Entfernung von Dateisystem");

	private static final Trans REALLY_DELETE_FILE = new Trans("REALLY_DELETE_FILE",
			"Soll die Datei %s wirklich gelöscht werden?");

	private static final Trans DELETE = new Trans("DELETE", "Löschen");

	private static final Trans CANCEL = UMH.CANCEL;

    private static final Trans SHALL_FILES_BE_OPENED = new Trans("SHALL_FILES_BE_OPENED", "Sollen alle Instrument-Dateien aus '%s' geöffnet werden?");

    private static final Trans READ_EXTERNAL_DIR = new Trans("READ_EXTERNAL_DIR", "Externes Instrument-Verzeichnis einlesen?");

    private static final Trans IS_NOT_A_VALID_EXTERNAL_INSTRUMENT_DIRECTORY = new Trans("IS_NOT_A_VALID_EXTERNAL_INSTRUMENT_DIRECTORY", "%s ist kein gültiges Instrument-Daten-Verzeichnis");

    private static final Trans MAKE_IT_STANDARD_EXTERNAL_INSTRUMENTS_DIR = new Trans("MAKE_IT_STANDARD_EXTERNAL_INSTRUMENTS_DIR", "Soll das gewählte Verzeichnis als Standard-Verzeichnis für externe Instrumente eingestellt werden?");

    private static final Trans UNSAVED_SETTINGS = new Trans("UNSAVED_SETTINGS", "Ungespeicherte Einstellungen");

	private static final Trans CLEAR_EXTERNAL_INSTRUMENTS_TABLE_BEFORE = new Trans("CLEAR_EXTERNAL_INSTRUMENTS_TABLE_BEFORE", "Soll vorher die Tabelle externer Instrumente geleert werden?");

	private static final Trans READ_IN = new Trans("READ_IN", "Einlesen");
	private static final Trans NOT_READ_IN = new Trans("NOT_READ_IN", "Nicht einlesen");
	private static final Trans OTHER_DIRECTORY = new Trans("OTHER_DIRECTORY", "Anderes Verzeichnis...");


    /**
     * Column titles, translated on first use by the matching getter and cached here; null means
     * not yet translated.
     */
    protected String COL_NAME_FILENAME_STR = null;
	protected String COL_NAME_SDA_ID_STR = null;
	protected String COL_NAME_EXTERNAL_FILELENGTH_STR = null;
	protected String COL_NAME_SAVED_STR = null;


    /**
     * Set once in the constructor; when false, startUp returns at once and no directory is
     * offered.
     */
    private final boolean loadConfigDirOnStart;

	
    private static final long serialVersionUID = 1L;

	public ExternalInstrumentsTablePanel(boolean loadConfigDirOnStart) {
		super();
		this.loadConfigDirOnStart = loadConfigDirOnStart;
	}
	
	/**
	 * Translates on the first call and returns the cached string afterwards; the other three title
	 * getters follow the same pattern.
	 */
	public String getCOL_NAME_SDA_ID_STR() {
		if (COL_NAME_SDA_ID_STR == null)
			COL_NAME_SDA_ID_STR = T_COL_NAME_SDA_ID.getTranslation();
		return COL_NAME_SDA_ID_STR;
	}

	public String getCOL_NAME_EXTERNAL_FILELENGTH_STR() {
		if (COL_NAME_EXTERNAL_FILELENGTH_STR == null)
			COL_NAME_EXTERNAL_FILELENGTH_STR = T_COL_NAME_EXTERNAL_FILELENGTH.getTranslation();
		return COL_NAME_EXTERNAL_FILELENGTH_STR;
	}
	
	public String getCOL_NAME_SAVED_STR() {
		if (COL_NAME_SAVED_STR == null)
			COL_NAME_SAVED_STR = T_COL_NAME_SAVED.getTranslation();
		return COL_NAME_SAVED_STR;
	}

	public String getCOL_NAME_EXTERNAL_FILE_STR() {
		if (COL_NAME_FILENAME_STR == null)
			COL_NAME_FILENAME_STR = T_COL_NAME_FILENAME.getTranslation();
		return COL_NAME_FILENAME_STR;
	}

	/**
	 * Es muss nur ermittelt werden, ob das Objekt gespeichert
	 * oder schon einer Datei zugeorndet ist
	 */
	protected InstrumentColumn<Boolean> createSavedColumn() {
		// A row counts as saved when the instrument itself has a persistent ID, or when a
		// persisted instrument is already related to the same external file. An instrument that is
		// not yet stored but whose file was imported earlier therefore also shows as saved.
		InstrumentColumn<Boolean> pc = new InstrumentColumn<Boolean>(
				getCOL_NAME_SAVED_STR(), Boolean.class) {

			private final PersistenceMakros pm = PersistenceMakros.getInstance();

			@Override
			public Boolean getValue(Instrument i) {
				if (pm.isIDPersistent(i))
					return true;
				return pm.getInstrumentRelatedToExternalFile(i.getExternalInstrumentFile()) != null;
			}
		};
		pc.setCellRenderer(new BooleanTableCellRenderer(
				IDAIcons.getIcon("saveicon.gif"), Instrument
						.getNotPersistentIcon(), null, "-"));
		pc.setPrefWidth(20);
		pc.setOrientation(SwingConstants.CENTER);
		return pc;
	}

	protected InstrumentColumn<Long> createFilelengthColumn() {
		// Yields null when the instrument has no external file, so the cell gets no size value
		// instead of a zero length.
		InstrumentColumn<Long> pc = new InstrumentColumn<Long>(
				getCOL_NAME_EXTERNAL_FILELENGTH_STR(), Long.class) {
			
			@Override
			public Long getValue(Instrument i) {
				if (i.getExternalFile() != null) return i.getExternalFileLength();
				else return null;
			}
		};
		pc.setCellRenderer(new FileLengthTableCellRenderer());		
		pc.setPrefWidth(50);
		pc.setOrientation(SwingConstants.CENTER);
		return pc;
	}
	
	protected InstrumentColumn<Integer> createSDAID() {
		// Shows the instrument's SDA number as returned, without conversion.
		InstrumentColumn<Integer> pc = new InstrumentColumn<Integer>(
				getCOL_NAME_SDA_ID_STR(), Integer.class) {
			
			@Override
			public Integer getValue(Instrument i) {
				return i.getSDALaufnummer();
			}
		};
		pc.setCellRenderer(new PropertyObjectsTableCellRenderer(null));		
		pc.setPrefWidth(40);
		pc.setOrientation(SwingConstants.CENTER);
		return pc;
	}

	
	protected InstrumentColumn<String> createExternalFileColumn() {
		// Shows only the file's name, not its path; instruments without an external file get an
		// empty string, so sorting and rendering never see null.
		InstrumentColumn<String> pc = new InstrumentColumn<String>(
				getCOL_NAME_EXTERNAL_FILE_STR(), String.class) {
			
			@Override
			public String getValue(Instrument i) {
				File f = i.getExternalInstrumentFile();
				if (f != null) return f.getName();
				return "";
			}
		};
		
		pc.setOrientation(SwingConstants.CENTER);
		pc.setCellRenderer(new PropertyObjectsTableCellRenderer(null));		
		pc.setPrefWidth(70);
		return pc;
	}

	@Override
	public List<PropertyColumn<?, Instrument>> getStaticColumns() {
		// Built once; later calls (e.g. the column lookup of the measured-value filter) get the
		// cached list, which already holds the added columns.
		if (staticColumns != null) {
			return staticColumns;
		}
		// Each index is applied to the list as it stands after the previous inserts. For example,
		// the file name becomes column 0, which pushes every inherited column one place right, and
		// the file size then lands at 2, directly after the first inherited column.
		List<PropertyColumn<?, Instrument>> list = super.getStaticColumns();
		list.add(0, createExternalFileColumn());
		list.add(2, createFilelengthColumn());
		list.add(3, createSDAID());
		list.add(5, createSavedColumn());

		return list;
	}

	@Override
	public AbstractInstrumentsTableFilterPanel getFilterPanel() {
		// Built lazily on the first call. Toggling the check box re-runs the filter, and the box
		// is placed in the last default filter row under the "only new" label.
		if (filterPanel == null) {
			filterPanel = new ExternalInstrumentsTableFilterPanel(this);
			onlyNewCheckBox = new JCheckBox();
			onlyNewCheckBox.setToolTipText(ONLY_NEW_TOOL_TIP.getTranslation());
			onlyNewCheckBox.addActionListener(e -> getFilterPanel().filterChange());
			filterPanel.getLastDefaultFilterPanel()
					.add(filterPanel.createFilterPanel(ONLY_NEW, null, onlyNewCheckBox));
		}
		return (AbstractInstrumentsTableFilterPanel) filterPanel;
	}

	public static final Trans ONLY_NEW = new Trans("ONLY_NEW", "nur Neue");

	public JCheckBox onlyNewCheckBox;

	@Override
	public boolean updateActionEnabilities() {
		// Both added actions follow the enablement the superclass computes, so save and remove are
		// available exactly when it reports true.
		boolean m = super.updateActionEnabilities();
		setActionEnabled(T_SAVEALL.getKey(), m);
		setActionEnabled(T_REMOVEALL.getKey(), m);
		return m;
	}

	@Override
	protected List<IDAAction> getActions() {
		// The superclass may return null, in which case a fresh list holds just the two actions
		// added here.
		List<IDAAction> actions = super.getActions();
		if (actions == null)
			actions = new ArrayList<IDAAction>(2);

		IDAActionSingle as = new IDAActionSingle();
		as.setText(T_REMOVEALL);
		as.setDescriptionStr(REMOVE_ALL_DESCRIPTION
				.getTranslation());
		as.setIcon(IDAIcons.getIconJLF("Remove16"));
		as.setMnemonic(KeyEvent.VK_E);
		as.setMenuAction(true);

		as.setActionListener(e -> {
			// View rows are turned into model indices and sorted ascending before removal. The
			// selection is moved to row 0 and the shown object cleared first, so that neither
			// points at a row being removed.
			int[] rowsToRemove = ExternalInstrumentsTablePanel.super.getModelRowIndices(getTable().getSelectedRows());
			Arrays.sort(rowsToRemove);
			if (rowsToRemove.length > 0) {
				getTable().getSelectionModel().setSelectionInterval(0, 0);
				setPropertyObject(null);
				getTable().getModel().removeRows(rowsToRemove);
			}
		});
		actions.add(as);

		IDAActionSingle as2 = new IDAActionSingle();
		as2.setText(T_SAVEALL);
		as2.setDescriptionStr(SAVE_ALL_DESCRIPTION
				.getTranslation());
		as2.setIcon(IDAIcons.getIconJLF("SaveAll16"));
		as2.setMnemonic(KeyEvent.VK_A);
		as2.setMenuAction(true);

		as2.setActionListener(e -> save());
		actions.add(as2);

		return actions;
	}

	private void save() {
		int[] sels = getTable().getSelectedRows();
		// A JTable with no selection can report a single index of -1; both this and an empty array
		// skip saving.
		if (sels.length > 0 && !(sels.length == 1 && sels[0] < 0)) {
			Instrument[] toSave = new Instrument[sels.length];
			for (int i = 0; i < sels.length; i++) {
				// Column -1 yields the row's Instrument object itself, not a cell value, as the
				// cast relies on.
				toSave[i] = (Instrument) getTable().getValueAt(sels[i], -1);
			}
			// The loader is kept in the inherited field, and the progress total is set to the
			// number of selected instruments before the worker thread starts.
			currentTableLoader = new SaveLoader<Instrument>(this, getTable().getModel(), toSave);
			initProgress(SAVE_INSTRUMENTS.getTranslation(), toSave.length);
			new Thread(new SwingWorkerRunnable(currentTableLoader, "ExternalInstrumentSaveLoader"))
					.start();
		}
	}

	/**
	 * Controller whose delete removes the instruments' files from disk, not just the table rows.
	 */
	class ExternalInstrumentsTablePanelController extends
			DefaultInstrumentTablePanelController {

		public ExternalInstrumentsTablePanelController(
				DefaultPropertyObjectTablePanel<Instrument> tablePanel) {
			super(tablePanel);
		}

		@Override
		protected void deleteAllSelected() {
			int[] sels = getTable().getSelectedRows();
			if (sels.length != 0 && !(sels.length == 1 && sels[0] < 0)) {

				String meldung;
				// Several rows get a count-based question, for example "3" files. A single row
				// names the absolute path of its file in quotes, or nothing if the row object is
				// not an Instrument.
				if (sels.length > 1)
					meldung = REALLY_DELETE_FILES.getTranslation(sels.length)
							+ "\n(" + DELETION_FROM_FILESYSTEM.getTranslation() + ")";
				else {
					Object o = getTable().getValueAt(sels[0], -1);
					String arg;
					if (o instanceof Instrument)
						arg = "\""
								+ ((Instrument) o).getExternalInstrumentFile()
										.getAbsolutePath() + "\"";
					else
						arg = "";
					meldung = REALLY_DELETE_FILE.getTranslation(arg)
							+ "\n(" + DELETION_FROM_FILESYSTEM.getTranslation() + ")";
				}

				String[] auswahl = new String[] { DELETE.getTranslation(), CANCEL.getTranslation() };
				// Only option 0 (Delete) goes on; Cancel or closing the dialog returns without
				// touching files or rows.
				if (0 != JOptionPane.showOptionDialog(ExternalInstrumentsTablePanel.this, meldung,
						"Sicherheitsanfrage", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, auswahl, auswahl[0]))
					return;
				getTable().getSelectionModel().setSelectionInterval(0, 0);
				// A TreeSet keeps the model indices sorted and free of duplicates for removeRows.
				Set<Integer> toRemove = new TreeSet<Integer>();
				for (int selView : sels) {
					// The model index is taken before any row is removed, so every index still
					// refers to the unchanged model.
					int selModel = getTable().convertRowIndexToModel(selView);
					Object o = getTable().getValueAt(selView, -1);
					if (o instanceof Instrument) {
						Instrument instr = (Instrument) o;
						File d = new File(instr.getExternalInstrumentFile().getAbsolutePath());
						if (d.exists()) {
							log.debug("Delete file:" + d.getAbsolutePath());
							try {
								d.delete();
							} catch (Exception e) {
								log.warn("Error when trying to delete file '"
										+ d.getAbsolutePath() + "'", e);
							}
							// The row is dropped only if the file is really gone afterwards; a
							// file that survives deletion keeps its row. A file that was already
							// missing also drops its row.
							if (!d.exists())
								toRemove.add(selModel);
						}
						else
							toRemove.add(selModel);
					}
				}
				getTable().getModel()
						.removeRows(BeansTableModel.copyToIntArray(toRemove));
			}
		}
	}

	@Override
	protected DefaultPropertyObjectTablePanelController<Instrument> createController() {
		return new ExternalInstrumentsTablePanelController(this);
	}

	@Override
	public void startUp() {
	    if (!loadConfigDirOnStart)
	        return;
		// Deferred to the event thread, so the dialogs open after the current start-up work
		// finishes.
		SwingUtilities.invokeLater(() -> {
			File dir = VariousConfig.get(VRCKeys.EXTERNAL_INSTRUMENTS_DIRECTORY);
			// Falls back to a searched SDA directory when no directory is configured or the
			// configured one no longer exists.
			if (dir == null || !dir.exists()) {
				dir = ResourceManager.searchSDADirectory();
			}

			if (dir != null && dir.exists()) {
				String[] options = new String[] { READ_IN.getTranslation(), NOT_READ_IN.getTranslation(), OTHER_DIRECTORY.getTranslation() };
				int chosenIndex = JOptionPane.showOptionDialog(ExternalInstrumentsTablePanel.this,
						                              SHALL_FILES_BE_OPENED.getTranslation(dir.getAbsolutePath()),
						                              READ_EXTERNAL_DIR.getTranslation(),
						                              JOptionPane.OK_CANCEL_OPTION,
						                              JOptionPane.QUESTION_MESSAGE,
						                              IDAIcons.getIcon("question.png"),
						                              options, options[0]);
				// Index 0 reads the folder, 2 opens the folder chooser; 1 or closing the dialog
				// (-1) does nothing.
				if (chosenIndex == 0)
					openFiles(dir);
				else if (chosenIndex == 2)
					chooseAndOpenDir();
			} else
				chooseAndOpenDir();
		});
	}

	public void chooseAndOpenDir() {
		File dir;
		boolean containsInstrumentFiles;
		// Repeats until the user cancels the chooser (null) or picks a folder accepted by the
		// instrument-directory filter, warning after each rejected pick.
		while (true) {
			dir = ResourceManager.chooseExternalInstrumentsDirectory(ExternalInstrumentsTablePanel.this);
			if (dir == null)
				return;
			containsInstrumentFiles = ResourceManager.INSTRUMENT_DIRECTORY_FILTER.accept(dir);
			if (!containsInstrumentFiles)
				UMH.warn(IS_NOT_A_VALID_EXTERNAL_INSTRUMENT_DIRECTORY.getTranslation(dir.getAbsolutePath()));
			if (containsInstrumentFiles)
				break;
		}
		// If loading did not start, for example because the clear question was cancelled, the user
		// is not asked about making it the default folder.
		if (openFiles(dir) == 0)
			return;
		File standardExternalInstrumentsDir = VariousConfig.get(VRCKeys.EXTERNAL_INSTRUMENTS_DIRECTORY);
		if (dir.equals(standardExternalInstrumentsDir))
			return;
		if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ExternalInstrumentsTablePanel.this,
				MAKE_IT_STANDARD_EXTERNAL_INSTRUMENTS_DIR.getTranslation(),
				UNSAVED_SETTINGS.getTranslation(),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
			// A vetoed property change is only logged; saveToFile is then skipped because it
			// follows inside the same try.
			try {
				VariousConfig.getInstance().setPropertyValue(VRCKeys.EXTERNAL_INSTRUMENTS_DIRECTORY,
						dir);
				VariousConfig.getInstance().saveToFile();
			}
			catch (PropertyVetoException e) {
				log.error("change of property '" + VRCKeys.EXTERNAL_INSTRUMENTS_DIRECTORY.getPropertyName() + "' aborted", e);
			}
		}
	}

	private void showTab(){
		MainFrame mainFrame = Application.getApp().getMainFrame();
        // Adds the external-instruments tab when it is hidden, otherwise brings it to the front.
        if (!mainFrame.isExternalInstrumentsTabVisible())
            mainFrame.addExternalInstrumentsTab();
        else
            mainFrame.setSelectedTab(MainFrame.EXTERNAL_INSTRUMENTS_TAB_NAME.getTranslation());
	}
	
	/**
	 * Returns 1 if loading of the files was started, otherwise 0.
	 */
	public int openFiles(File... files) {
		// The tab is shown before the clear question, so the user sees the table the question
		// refers to.
		if (files == null || files.length == 0)
			return 0;
		showTab();
		if (!askForClear())
			return 0;
		// The loader fills the table model with the given files and reports to this panel as its
		// listener, which ends in finishProgress.
		ExternalInstrumentsDataLoader currentTableLoader = 
				new ExternalInstrumentsDataLoader(getTable().getModel(), files);
		currentTableLoader.addListener(ExternalInstrumentsTablePanel.this);
		setCurrentTableLoader(currentTableLoader);
		new Thread(new SwingWorkerRunnable(currentTableLoader, "ExternalInstrumentsDataLoader")).start();
		return 1;
	}

	public JCheckBox getOnlyNewCheckBox() {
		return onlyNewCheckBox;
	}

	private boolean askForClear() {
		PropertyObjectTableModel<Instrument> sdaModel = getTable().getModel();
		// An empty table is never asked about. Cancel aborts the load; Yes removes every row; No
		// keeps the rows. Closing the dialog returns neither option and so also continues without
		// clearing.
		if (sdaModel.getRowCount() > 0) {
			int option = JOptionPane.showConfirmDialog(ExternalInstrumentsTablePanel.this,
					CLEAR_EXTERNAL_INSTRUMENTS_TABLE_BEFORE.getTranslation());
			if (option == JOptionPane.CANCEL_OPTION)
				return false;
			else if (option == JOptionPane.YES_OPTION) {
				// The selection is moved to row 0 before the rows are removed, matching the other
				// removal paths.
				getTable().getSelectionModel().setSelectionInterval(0, 0);
				sdaModel.removeRowRange(0, sdaModel.getRowCount() - 1);
			}
		}
		return true;
	}

	@Override
	public void finishProgress() {
		super.finishProgress();
		// With "only new" checked the freshly loaded or saved rows are filtered again, so
		// instruments that now count as saved drop out. Otherwise only the action states are
		// refreshed.
		if (getOnlyNewCheckBox().isSelected())
			filterAll();
		else
			updateActionEnabilities();
	}

	@Override
	protected boolean isExternalTable() {
		return true;
	}
}
