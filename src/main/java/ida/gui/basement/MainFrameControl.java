/*
 * Handles the main window's menu actions and its close event. actionPerformed compares the event's
 * action command against menu keys and configuration group keys in sequence, and most matching
 * branches run their action and return. The actions include bean creation and import, opening
 * external instrument files, database backup via DBSaver, configuration dialogs, analyses, mail,
 * help and license dialogs. Radio menu items carry the look-and-feel choice, and the remaining
 * commands toggle tabs of the MainFrame given to the constructor. Closing the window closes the
 * application, as the exit item does.
 */
package ida.gui.basement;

import ida.base.ApplicationLogService;
import ida.base.FileOperations;
import ida.base.config.PathResolver;
import ida.base.gui.basement.UMH;
import ida.config.database.DatabaseConfig;
import ida.config.general.VariousConfig;
import ida.config.measurement.MeasurementConfig;
import ida.config.print.PrintConfig;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.core.Application;
import ida.core.DocumentationFolderInfo;
import ida.core.ResourceManager;
import ida.data.BeanFactory;
import ida.gui.base_components.editors.DefaultPropertyGroupEditorDialog;
import ida.gui.processes.WrongGermanEntryFixer;
import ida.gui.processes.consistency.DataConsistencyCheck;
import ida.gui.processes.linkanalysis.LinkAnalysis;
import ida.gui.processes.missingprotocoldata.MissingProtocolDataSearch;
import ida.gui.processes.search.Search;
import ida.gui.tools.importexport.BeanImport;
import ida.gui.tools.mail.InfoMailService;
import ida.gui.tools.mail.SupportMailService;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKeyHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JRadioButtonMenuItem;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import tf.base.Trans;

public class MainFrameControl extends WindowAdapter implements ActionListener{
	private static final Logger log = Logger.getLogger(MainFrameControl.class);
	
	//translations
	private static final Trans ERROR_WHEN_OPENING_EXTERNAL_FILE = new Trans("ERROR_WHEN_OPENING_EXTERNAL_FILE","Fehler beim Einlesen externer Datei.");
	private static final Trans NO_INSTRUMENTS_OPENED = new Trans("NO_INSTRUMENTS_OPENED","Es wurden keine Instrumentdateien gefunden, die geöffnet werden konnten.");
	private static final Trans COULDNT_SET_LOOK_AND_FEEL = new Trans("COULDNT_SET_LOOK_AND_FEEL","Look & Feel '%s' konnte nicht gesetzt werden.");
	public static final Trans SETTINGS_X = new Trans("SETTINGS_X","Einstellungen: %s");
	private static final Trans DB_SIC_INFO = new Trans("DB_SIC_INFO","Die Datenbank wurde in der Datei '%s' gesichert"); 
	private static final Trans CUSTOMIZING_WARN = new Trans("CUSTOMIZING_WARN", "Customizing ist die Anpassung der Programmkonfiguration an individuelle Bedürfnisse, z.B. Hinzufügen oder Entfernen von Eigenschaften bei Personen und Instrumenten, Änderung von Protokollen und Ansichten uvm..Das ist derzeit an vielen Stellen (noch) nicht mit integrierten Editoren möglich und muss daher auf Dateiebene vorgenommen werden. Bitte beachten Sie, dass bei fehlerhafter Konfiguration die Funktionsfähigkeit von IDA sowie die Datensicherheit beeinträchtigt werden können. Änderungen sollten nur bei genauer Kenntnis oder unter Anleitung von Experten vorgenommen werden. Im Zweifelsfall fragen Sie bitte den Support. Möchten Sie fortfahren und den Konfigurationsordner öffnen?");
	private static final Trans CANCEL = UMH.CANCEL;
		
    /**
     * Frame whose tabs and external instruments panel the tab-toggle and external-file actions
     * operate on.
     */
    private final MainFrame mainFrame;

    public MainFrameControl(MainFrame mf) {
        this.mainFrame = mf;
    }
	
	@Override
	public void actionPerformed(ActionEvent event) {
        // The source object is only needed for the look-and-feel radio items; every other branch
        // is selected by the action command.
        final Object obj = event.getSource();
        final String ac = event.getActionCommand();
        MainFrameControl.log.debug("user action command:" + ac);
        
		if (MainFrameMenu.NEW_INSTRUMENT.getKey().equals(ac)) {
			BeanFactory.newInstrument();
			return;
		}
		
		if (MainFrameMenu.NEW_PERSON.getKey().equals(ac)) {
			BeanFactory.newPerson();
			return;
		}
		
		if (MainFrameMenu.IMPORT_BEANS.getKey().equals(ac)) {
			this.importBeans();
			return;
		}
		
		if (MainFrameMenu.OPEN_EXTERNAL_FILES.getKey().equals(ac)) {
			mainFrame.setLoadExternalInstrumentDir(false);
			final File[] files = ResourceManager.chooseExternalFilesOrDirectories(this.mainFrame);
			// A null or empty selection means the chooser produced nothing to open, so the handler
			// stops without an error.
			if ((files == null) || files.length == 0) {
				return;
			}
			try {
				final int openCount = this.openExternalFiles(files);

				// openFiles reports how many instruments were opened, and a count of zero is shown
				// to the user as an error rather than passing silently.
				if (openCount == 0) {
					UMH.error(NO_INSTRUMENTS_OPENED.getTranslation());
				}
			}catch(final Exception e) {
				// Any exception while opening is both logged and shown, so a failing file does not
				// escape the event handler.
				MainFrameControl.log.error(ERROR_WHEN_OPENING_EXTERNAL_FILE.getTranslationLog(), e);
				UMH.error(ERROR_WHEN_OPENING_EXTERNAL_FILE.getTranslation(), e);
			}
		}
		
		if (MainFrameMenu.DATABASE_BACKUP.getKey().equals(ac)) {
			MainFrameControl.log.debug("user action: database backup");
			final File f = DBSaver.backupDatabase();
			// backupDatabase returns null when the backup was cancelled or failed, so the success
			// message appears only with a real archive path.
			if (f != null) {
				UMH.info(DB_SIC_INFO.getTranslation(f.getAbsolutePath()));
			}
			return;
		}
		
		if (MainFrameMenu.RESTART.getKey().equals(ac)) {
			Application.getApp().restart();
			return;
		}
		
		if (MainFrameMenu.CUSTOMIZING.getKey().equals(ac)) {
		    // Cancel is passed as an extra option, and the returned answer is compared with the
		    // translated OK text; only that answer opens the configuration folder.
		    String answer = UMH.ask(Level.WARN, CUSTOMIZING_WARN.getTranslation(), null, false, new String[] {CANCEL.getTranslation()});
		    
		    if (answer.equals(UMH.OK.getTranslation())) {
		        FileOperations.openFile(PathResolver.getConfigDir());
		    }
			return;
		}
		
		if (MainFrameMenu.EXIT.getKey().equals(ac)) {
			Application.getApp().close();
			return;
		}


		// The view settings use the dialog constructor without visibility and modality flags,
		// while the config groups below go through openConfigDialog.
		if(ViewConfig.getInstance().getGroupName().getKey().equals(ac)){
			MainFrameControl.log.debug("view config dialog gets opened");
			ViewConfig config = ViewConfig.getInstance();
			new DefaultPropertyGroupEditorDialog(config.getDefinition().getIcon(), SETTINGS_X.getTranslation(config.getGroupName()),config);
			return;
		}
		
		if (VariousConfig.getInstance().getGroupName().getKey().equals(ac)) {
			MainFrameControl.log.debug("general config dialog gets opened");
			openConfigDialog(VariousConfig.getInstance());
			return;
		}
		
		if (PrintConfig.getInstance().getGroupName().getKey().equals(ac)) {
			MainFrameControl.log.debug("print config dialog gets opened");
			openConfigDialog(PrintConfig.getInstance());
			return;
		}
		
		if(MeasurementConfig.getInstance().getGroupName().getKey().equals(ac)){
			MainFrameControl.log.debug("measurement config dialog gets opened");
			openConfigDialog(MeasurementConfig.getInstance());
			return;
		}
		
		if(DatabaseConfig.getInstance().getGroupName().getKey().equals(ac)){
			MainFrameControl.log.debug("database config dialog gets opened");
			openConfigDialog(DatabaseConfig.getInstance());
			return;
		}
		
		 if(MainFrameMenu.HELP_DOCUMENTATION_HTML.getKey().equals(ac)) {
			 startDocumentation();
			return;
		}
		
		 if(MainFrameMenu.PRELOAD_PHOTOS.getKey().equals(ac)) {
			 PhotoLoader.preloadPhotos(this.mainFrame);
			return;
		}
		
		 if(MainFrameMenu.DATA_CHECK.getKey().equals(ac)) {
			 DataConsistencyCheck.startCheck();
			return;
		}

		if(MainFrameMenu.LINK_ANALYSIS.getKey().equals(ac)) {
			 LinkAnalysis.startAnalysis();
				return;
		}
		
		if(MainFrameMenu.MISSING_PROTOOL_DATA_SEACH.getKey().equals(ac)) {
			MissingProtocolDataSearch.startAnalysis();
			return;
		}
		
		if(MainFrameMenu.SEARCH.getKey().equals(ac)) {
			Search.showSearchTab();
			return;
		}
		
		if(MainFrameMenu.HELP_LOGFILE.getKey().equals(ac)) {
			ApplicationLogService.openLogFile();
			return;
		}
		
		if(MainFrameMenu.SUPPORT_MAIL.getKey().equals(ac)) {
			sendSupportMail();
			return;
		}
		
		if(MainFrameMenu.QUESTION_MAIL.getKey().equals(ac)) {
			sendQuestionMail();
			return;
		}
		
		if(MainFrameMenu.SOFTWARE_INFO.getKey().equals(ac)) {
			new ProgramInfoDialog();
			return;
		}
		
		if(MainFrameMenu.ENABLE_FULL_LICENSE.getKey().equals(ac)) {
			new ActivationDialog();
			return;
		}
		
		if(MainFrameMenu.USER_REGISTRATION.getKey().equals(ac)) {
			new UserRegistrationDialog();
			return;
		}
		
		
		
		// look & feel handling
		if (obj instanceof JRadioButtonMenuItem) {
			JRadioButtonMenuItem rb = (JRadioButtonMenuItem) obj;

			if (!ac.equals(MainFrameViewMenu.LOOK_AND_FEEL.getKey())) {
				return;
			}

			ViewConfig c = ViewConfig.getInstance();
			if(c == null){return;}
			try {
				// The menu item's component name is stored as the look-and-feel value and saved;
				// when the key recommends a restart, PropertyKeyHelper handles the restart check.
				c.setPropertyValue(VCKeys.LOOK_AND_FEEL, rb.getName());
				c.saveToFile();				
				if(VCKeys.LOOK_AND_FEEL.isRecommendRestart()){
					PropertyKeyHelper.checkRestartAfterChange(VCKeys.LOOK_AND_FEEL);
				}
			} catch (PropertyVetoException e) {
				// A vetoed value is reported as information that includes the rejected value, and
				// the handler stops without saving again.
				MainFrameControl.log.info(COULDNT_SET_LOOK_AND_FEEL.getTranslationLog(e.getPropertyChangeEvent().getNewValue()), e);
				UMH.info(COULDNT_SET_LOOK_AND_FEEL.getTranslation(e.getPropertyChangeEvent().getNewValue()), e);
				return;
			}
			
			c.saveToFile();
		}

		// Each tab command toggles its tab: a visible tab is removed, and a hidden one is added.
		if (MainFrame.PERSISTENT_INSTRUMENTS_TAB_NAME.getKey().equals(ac)) {
			if (this.mainFrame.isInstrumentsTabVisible()) {
				this.mainFrame.removePersistentTab(MainFrame.PERSISTENT_INSTRUMENTS_TAB_NAME);
			}
			else {
				this.mainFrame.addPersistentInstrumentsTab();
			}
		}else if (MainFrame.PERSISTENT_PERSONS_TAB_NAME.getKey().equals(ac)) {
			if (this.mainFrame.isPersonTabVisible()) {
				this.mainFrame.removePersistentTab(MainFrame.PERSISTENT_PERSONS_TAB_NAME);
			}
			else {
				this.mainFrame.addPersistentPersonsTab();
			}
		}else if (MainFrame.EXTERNAL_INSTRUMENTS_TAB_NAME.getKey().equals(ac)) {
			if (this.mainFrame.isExternalInstrumentsTabVisible()) {
				this.mainFrame.removeExternalInstrumentsTab();
			} else {
				this.mainFrame.addExternalInstrumentsTab();
			}
		}else if (MainFrameMenu.FIX_ZB_GERMAN_AC.equals(ac)) {
			fixZBGermanProblem();
		}
	}

	private void fixZBGermanProblem() {
		new WrongGermanEntryFixer();
	}

	/**
	 * The local documentation index is preferred, and the online link is used only when that file
	 * is missing. A malformed link is logged, and nothing is opened.
	 */
	public static void startDocumentation(){
		File localDocuIndex = DocumentationFolderInfo.getDocumentationIndexFile();
		if(localDocuIndex.exists()) {
			FileOperations.openFile(localDocuIndex);
		}else {
			URL docURL = null;
			try {
				docURL = new URL(DocumentationFolderInfo.getDocumentationLink());
			} catch (MalformedURLException e) {
				log.error("docu url wrong", e);
				return;
			}
			FileOperations.startURL(docURL);
		}
	}
	
	private void importBeans() {
		new BeanImport().importFiles();
	}

	/**
	 * Default variant opens the editor with visible set to true and modal set to false.
	 */
	public static void openConfigDialog(PropertyGroup config){
		openConfigDialog(config, true, false);
	}
	/**
	 * Returns the dialog so callers can choose the visibility and modality flags themselves.
	 */
	public static DefaultPropertyGroupEditorDialog openConfigDialog(PropertyGroup config, boolean visible, boolean modal){
		return new DefaultPropertyGroupEditorDialog(visible, modal, config.getDefinition().getIcon(), SETTINGS_X.getTranslation(config.getGroupName()),config);
	}

	private void sendQuestionMail() {
		 new InfoMailService(Application.getApp().getMainFrame());
	}
	
	private void sendSupportMail() {
		new SupportMailService(Application.getApp().getMainFrame());
	}

	/**
	 * Delegates to the external instruments panel; its return value is the opened count that the
	 * menu handler checks for zero.
	 */
	private int openExternalFiles(File[] files) {
		return this.mainFrame.getExternalInstrumentsPanel().openFiles(files);
	}

	/**
	 * Accepts directories so they remain navigable. It also accepts names that, after lowercasing,
	 * end in szi or xml (no dot needed, so "A.XML" and "fooxml" both pass) or consist only of
	 * digits followed by .dat. For example, "123.DAT" passes, but "a1.dat" fails because matches
	 * tests the whole name.
	 */
	public static class InstrumentFileFilter implements FileFilter {

		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) { return true; }
			String fname = f.getName().toLowerCase();
			return fname.endsWith("szi") || fname.endsWith("xml") || fname.matches("[0-9]+\\.dat");
		}

	}
	
	
	 @Override
	 public void windowClosing (WindowEvent e){
		 Application.getApp().close();
	 }
    
}
