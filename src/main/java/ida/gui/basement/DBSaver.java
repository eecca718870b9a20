/*
 * Backs up the SQL database file into a zip archive while a modal wait dialog is shown.
 * backupDatabase creates an instance, and its databaseBackup opens the dialog. Once the dialog
 * window opens, a worker thread runs DBSaveRunnable. The worker locates the database file through
 * the connector, resolves the backup directory via getDBSaveDirectory (asking the user when the
 * configured one is missing), zips the file and disposes the dialog on every path. Because the
 * dialog is modal, databaseBackup returns only after that disposal and then reads the archive file
 * the worker stored, or null when the backup was aborted or failed.
 */
package ida.gui.basement;

import ida.base.config.database.DatabaseConfigTranslationKeys;
import ida.base.gui.base_components.WaitDialog;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.database.DBCKeys;
import ida.config.database.DatabaseConfig;
import ida.folders.Zipper;
import ida.io.persistence.sql.DBConnector;
import ida.io.persistence.sql.SQLPersistence;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.HPLogManager;
import tf.base.Trans;

/**
 * Diese Klasse enthält Tools zum Speichern der Datenbank im SQL-Kontext.
 */
public class DBSaver {
	private static final Logger log = Logger.getLogger(DBSaver.class);

	//translations
	private static final Trans CHANGE_DIR_QUESTION = new Trans("CHANGE_DIR_QUESTION","Das angegebene Sicherungsverzeichnis '%s' wurde nicht gefunden.\nMöchten Sie ein anderes auswählen?");
	private static final Trans CHANGE_DIR_TITLE = new Trans("CHANGE_DIR_TITLE","Sicherungsverzeichnis nicht gefunden ");
	private static final Trans YES = UMH.YES;
	private static final Trans TRY_AGAIN = new Trans("TRY_AGAIN","Wiederholen");
	private static final Trans CANCEL = UMH.CANCEL;
	private static final Trans ERROR_COPY_DB_FILE = new Trans("ERROR_COPY_DB_FILE","Fehler beim Sichern der Datenbankdatei nach %s");
	private static final Trans CHOOSE = new Trans("CHOOSE","Verzeichnis für Sicherungen übernehmen");
	private static final Trans DB_SAVE_TEXT = new Trans("DB_SAVE_TEXT","Datenbank wird gesichert. Bitte warten...");

	/**Startet den Prozess der Datenbanksicherung*/
	public static File backupDatabase(){
		DBSaver.log.info("backupDatabase initialized");
		return new DBSaver().databaseBackup();
	}
	
	
	/**
	 * Worker that performs the backup after the dialog opens; saveFile stays null unless zipping
	 * succeeded, which is how the caller tells success from abort.
	 */
	private class DBSaveRunnable implements Runnable{
		private final DBConnector connector;
		private final WaitDialog d;
		
		private File saveFile;
		
		public DBSaveRunnable(WaitDialog d, DBConnector connector) {
			this.d = d;
			this.connector = connector;
		}

		@Override
		public void run() {
			Optional<File> optionalDbFile = connector.getPathOrUrl().toFile();
			// If the connector cannot map to a local file, or the file does not exist, the backup
			// aborts with an error message; the dialog must still be disposed so the blocked modal
			// caller can continue.
			if (optionalDbFile.isEmpty() || !optionalDbFile.get().exists()) {
				final String loc = optionalDbFile.map(File::getAbsolutePath).orElse("unknown");
				UMH.error(DBConnector.CANNOT_FIND_DB_FILE.getTranslation(loc));
				DBSaver.log.warn("Abort DB save: db file not found in '" + loc + "'");
				d.dispose();
				return;
			}

			// Null covers a missing config entry, a cancel in the question dialog and a cancel in
			// the directory chooser; the abort again disposes the dialog.
			File dbSicDir = getDBSaveDirectory();
			if (dbSicDir == null) {
				DBSaver.log.warn("Abort DB save: db save directory not found");
				d.dispose();
				return;
			}
			
			// Each backup gets its own archive in the chosen directory, named after the current
			// date-time with a .zip suffix.
			final File dbSicFile = new File(dbSicDir, HPLogManager.getDateTime() + ".zip");
			
			try {
				final File dbFile = optionalDbFile.get();
				DBSaver.log.debug("start DB backup from '" + dbFile.getAbsolutePath() + "' to '" + dbSicFile.getAbsolutePath() + "'");
				
				Zipper.packFiles(dbSicFile, List.of(dbFile));
				
				DBSaver.log.info("Backup of database saved to " + dbSicFile.getAbsolutePath());
				this.saveFile = dbSicFile;
			} catch (IOException e) {
				String dbFileStr = dbSicFile.getAbsolutePath();
				DBSaver.log.error(ERROR_COPY_DB_FILE.getTranslationLog(dbFileStr), e);
				UMH.error(ERROR_COPY_DB_FILE.getTranslation(dbFileStr), e);
				
			}finally{
				// Disposing in finally releases the modal dialog after success and failure alike.
				d.dispose();
			}
		}
		
	}
	/**
	 * Sichert die Datenbank in der hinterlegten Datei
	 * Vorher wird ein Dialog angezeigt
	 */
	public File databaseBackup(){
		DBSaver.log.info("Start database backup. Showing Wait dialog ");
		WaitDialog wd = new WaitDialog(DB_SAVE_TEXT.getTranslation());
		final DBSaveRunnable run = new DBSaveRunnable(wd, SQLPersistence.getInstance().getDBConnector());
		// The worker starts only once the window has opened, so it cannot dispose the dialog
		// before setVisible has shown it.
		wd.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				new Thread(run).start();
			}
		});
		wd.setModal(true);
		// For the modal dialog, setVisible blocks here until the worker disposes it, so saveFile
		// is read only after the worker has finished.
		wd.setVisible(true);
		
		return run.saveFile;
	}
	
	/**
	 * Returns an existing backup directory or null. A configured directory that exists is returned
	 * as is, while a directory the user reaches through the question loop is also written back to
	 * the config.
	 */
	private File getDBSaveDirectory(){
		//a: hol mir einen Pfad aus der config
		File dir = DatabaseConfig.get(DBCKeys.DATABASE_BACKUP_DIRECTORY);
		if(dir == null){ return null; }

		//b: Pfad geht, alles gut
		if (dir.exists()) {
			return dir;
		}else{
			//c: Pfad geht nicht. sollen wir einen anderen wählen?
			while(dir != null && ! dir.exists()){
				final String message = CHANGE_DIR_QUESTION.getTranslation(dir.getAbsolutePath());
				final String title = CHANGE_DIR_TITLE.getTranslation();
				final String[] options = new String[]{YES.getTranslation(),TRY_AGAIN.getTranslation(),CANCEL.getTranslation()};
				final int opt = JOptionPane.showOptionDialog(WindowTools.getAppWindow(), message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				
				if(opt == JOptionPane.CLOSED_OPTION || opt == 2){
					return null;
				}

				if(opt == 0){
					// A chooser cancel yields null, which ends the loop and then the method.
					dir = chooseDBSaveDirectory(dir);
				}
				
			}
		}

		if(dir == null){ return null; }

		//speichere den gewählten pfad und arbeite damit
		if(dir.exists()){
			try {
				DatabaseConfig.getInstance().setPropertyValue(DBCKeys.DATABASE_BACKUP_DIRECTORY, dir);
				DatabaseConfig.getInstance().saveToFile();
			} catch (PropertyVetoException e) {
				//ignore
			}

			return dir;
		}

		return null;
	}

	/**
	 * Shows a directories-only chooser that starts at the previous path only if that path still
	 * exists, and returns the selection on approve, otherwise null.
	 */
	private static File chooseDBSaveDirectory(File initial){
		final JFileChooser fc;
		
		if(initial != null && initial.exists()){
			fc = new JFileChooser(initial);
		}else{
			fc = new JFileChooser();
		}
		
		fc.setDialogTitle(DatabaseConfigTranslationKeys.DATABASE_BACKUP_DIRECTORY_NAME.getTranslation());
		fc.setApproveButtonText(CHOOSE.getTranslation());
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int state = fc.showOpenDialog(WindowTools.getAppWindow());
		
		if(state == JFileChooser.APPROVE_OPTION){
			return fc.getSelectedFile(); 
		}
		
		return null;
	}
}
