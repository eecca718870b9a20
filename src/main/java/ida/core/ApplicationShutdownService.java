package ida.core;

import ida.config.database.DBCKeys;
import ida.config.database.DatabaseConfig;
import ida.config.filepaths.FileConfig;
import ida.gui.basement.DBSaver;
import ida.gui.basement.MainFrame;
import ida.io.appstate.ApplicationState;
import ida.io.appstate.ApplicationStateXMLWriter;
import ida.io.persistence.PersistenceMakros;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * shutdown service for all components in the IDA Application
 */
public class ApplicationShutdownService {
	/**
	 * The Log4J logging object for this service
	 */
	private static final Logger log = Logger.getLogger(ApplicationShutdownService.class);
	private final Application app;
	/**
	 * Static, so the guard is shared across all instances. shutdownDone is per instance.
	 */
	private static boolean isClosing = false;
	private boolean shutdownDone = false;

	/**
	 * call all controlled elements of the shutdown service with the ability to
	 * react on the close
	 * @param allowAbort
	 *            if true, the action may be aborted
	 * @return true, if no one complains. Needs care if allowAbort is false
	 */
	public boolean canCloseElements(boolean allowAbort) {
		// protect against double invocation
		if (isClosing) {
			// A nested call while a check is running returns false, which callers treat as a veto.
			return false;
		}
		isClosing = true;
		log.debug("Closing of all elements initialized");
		try {
			// ask the user if all has to be done!
			MainFrame mf = app.getMainFrame();
			// if main frame is visible, we run in a real environment, this
			// could be switched to mainframe not null
			if (mf == null || !mf.isVisible()) {
				// Without a visible main frame nobody is asked and closing is allowed.
				return true;
			}
			// ask the anchor element for close action
			if (mf.checkLeaveOk()) {
				return true;
			} else {
				// A refusal vetoes only when allowAbort is true.
				return !allowAbort;
			}
		} catch (Throwable t) {
			// we do not allow to interrupt the shutdown with errors
			log.error("Unknown error when closing components", t);
			// Any error counts as consent so shutdown cannot be blocked.
			return true;
		} finally {
			// Reset in finally so a later attempt can ask again.
			isClosing = false;
		}
	}

	/**
	 * backs up the database if it was changed and a backup on exit is
	 * configured
	 */
	public synchronized void performDbBackup() {
		// The backup runs inside the log argument; deleting this line also deletes the backup.
		log.debug("end of dbBackup, finished:" + dbBackup());
	}

	public synchronized void closeFileAppenders() {
		// close log file resources
		Enumeration appenders = Logger.getRootLogger().getAllAppenders();
		while (appenders != null && appenders.hasMoreElements()) {
			Object appender = appenders.nextElement();
			if (appender instanceof FileAppender) {
				FileAppender fa = (FileAppender) appender;
				log.info("Closing file appender to " + fa.getFile());
				// Removed before closing so later log calls no longer reach the closed appender.
				Logger.getRootLogger().removeAppender(fa);
				fa.close();
			}
		}
	}

	/**
	 * back up changed data of the database
	 */
	private synchronized boolean dbBackup() {
		// back up the database only if changes occurred
		if (PersistenceMakros.getInstance() == null || !PersistenceMakros.getInstance().isChanged()) {
			log.info("Skip db Backup: no changes");
			return false;
		}
		// check the configured choice of the user
		Boolean bExit = DatabaseConfig.get(DBCKeys.DATABASE_BACKUP_ON_EXIT);
		// A missing setting (null) counts as no backup.
		if (bExit != null && bExit) {
			// store database
			return null != DBSaver.backupDatabase();
		} else {
			// user choice against database backup
			log.info("user choice against database backup");
			return false;
		}
	}

	/**
	 * close all persistent connection and finish connections
	 */
	public synchronized void closePersistence() {
		log.debug("Close persistence layer");
		PersistenceMakros instance = PersistenceMakros.getInstance();
		if (instance != null) {
			instance.closePersistence();
		}

	}

	/**
	 * send shutdown event to the file configuration service
	 */
	public void saveFileConfig() {
		if (FileConfig.isInitialized()) {
			log.debug("Storing file config");
			FileConfig.getInstance().saveToFile();
		}
	}

	/**
	 * close main frame content
	 */
	public synchronized void closeMainFrame() {
		MainFrame mainFrame = app.getMainFrame();
		if (mainFrame != null) {
			// A disabled frame is left alone.
			if (!mainFrame.isEnabled()) {
				log.debug("main frame already disabled");
			} else {
				log.debug("Closing main frame");
				mainFrame.close();
			}
		}

	}

	public static synchronized void closeLockFileWriter() {
		FileWriter lockFileWriter = IDAFileLock.getIDALockFileWriter();
		if (lockFileWriter != null) {
			log.debug("Closing lockFileWriter");
			try {
				lockFileWriter.close();
			} catch (IOException e) {
				log.error("could not close lock file writer", e);
			}
		}
	}

	public void saveApplicationState() {
		ApplicationState as = updateApplicationState();
		File f = ConfigFolderInfo.getInfo().getApplicationStateConfigFile();
		log.debug("Saving application state to " + f.getAbsolutePath());
		boolean bOk = new ApplicationStateXMLWriter().writeObject(as, f);
		// Failure is only logged at debug level and shutdown continues.
		if (!bOk) {
			log.debug("Could not save application state to " + f.getAbsolutePath());
		}
	}

	/**
	 * update the application state with the current state of the gui elements
	 * for persistence
	 */
	private ApplicationState updateApplicationState() {
		ApplicationState as = ApplicationState.getInstance();
		MainFrame mf = app.getMainFrame();
		if (mf != null) {
			as.setInstrumentTableSettings(mf.getPersistentInstrumentsPanel().getTableSettings());
			as.setPersonTableSettings(mf.getPersistentPersonsPanel().getTableSettings());
		}
		return as;
	}

	/**
	 *
	 * perform shutdown of all components in the correct order. because of
	 * closure in different threads the order of shutdown calls may not be
	 * secured any more
	 * @param alsoMainFrame
	 *            if true, destroy also the Gui of the main frame
	 */
	public synchronized void shutdownAll(boolean alsoMainFrame) {
		// Runs at most once per instance, so restart followed by close does not repeat the steps.
		if (shutdownDone) {
			log.info("shutdown already done, skip step");
			return;
		}
		log.info("Starting graceful shutdown of IDA components");
		// The order matters. State is saved first while the main frame panels still exist. The
		// backup reads the persistence change flag, so it runs before persistence is closed. File
		// appenders close late so earlier steps can still log. The main frame closes last.
		saveApplicationState();
		performDbBackup();
		closePersistence();
		saveFileConfig();
		closeLockFileWriter();
		closeFileAppenders();
		if (alsoMainFrame) {
			closeMainFrame();
		}
		log.info("Finished graceful shutdown of IDA components");
		// Set only after every step succeeds. An exception midway leaves it false, so a later call
		// repeats all steps.
		shutdownDone = true;
	}

	public ApplicationShutdownService(Application app) {
		this.app = app;
	}


}
