package ida;

import ida.base.config.PathResolver;
import ida.base.gui.basement.UMH;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.config.user.UserData;
import ida.core.Application;
import ida.core.ApplicationServices;
import ida.core.IDAFileLock;
import ida.core.IDALicense;
import ida.gui.basement.ActivationDialog;
import ida.gui.basement.MainFrame;
import ida.gui.laf.LookAndFeelService;
import ida.gui.tools.mail.SupportMailService;
import ida.gui.tools.refl.ConverterRegister;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.SQLPersistence;
import ida.measurementObjects.MeasurementObjectsDefinitionXMLReader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import tf.base.Trans;

/**
 * Start of the program: arguments, folders and logging, the licence check, the persistence and
 * then the main window.
 */
public class IDA {

	private static final Logger log = Logger.getLogger(IDA.class);

	private static final Trans ALREADY_RUNNING = new Trans("ALREADY_RUNNING",
			"IDA wird bereits ausgeführt. Ein zweiter Start ist nicht möglich.");
	private static final Trans NO_VALID_LICENSE = new Trans("NO_VALID_LICENSE",
			"Es liegt keine gültige Lizenz vor. Bitte schalten Sie die Vollversion frei.");

	public static void main(String[] args) {
		Logger.getRootLogger().setLevel(Level.INFO);
		ApplicationArguments.evaluateArguments(args);
		ApplicationArguments.evaluateExecutionDirectory();
		PathResolver.initDirs();
		initLogging();
		UMH.supportHandler = SupportMailService::reportToSupport;

		if (ApplicationArguments.adminArgSet) {
			String level = ApplicationArguments.getArgument(ApplicationArguments.OPTION_ADMIN_MODE);
			ApplicationServices.enableAdminMode(level == null ? 1 : Integer.parseInt(level));
		}
		if (!IDAFileLock.openIDALockFileWriter()) {
			UMH.error(ALREADY_RUNNING.getTranslation());
			System.exit(1);
		}
		Application.getApp();
		ConverterRegister.registerConverters();
		if (!ApplicationArguments.hasOption(ApplicationArguments.OPTION_NO_INITIAL_LANGUAGE_OVERWRITE)) {
			Locale.setDefault(VariousConfig.get(VRCKeys.LANGUAGE));
		}
		MeasurementObjectsDefinitionXMLReader.read();
		LookAndFeelService.configureLookAndFeel();

		if (!checkLicense()) {
			System.exit(1);
		}

		PersistenceMakros.initAllowed = true;
		PersistenceMakros.createInstance(SQLPersistence.getInstance());
		if (!PersistenceMakros.getInstance().isInitialized()) {
			SQLPersistence.getInstance().checkInit();
			System.exit(1);
		}

		if (!Application.hasNoGui()) {
			SwingUtilities.invokeLater(IDA::openMainFrame);
		}
	}

	/**
	 * Opens the main window; on the event thread.
	 */
	static void openMainFrame() {
		MainFrame mf = new MainFrame();
		Application.getApp().setMainFrame(mf);
		mf.startValidating();
		mf.setVisible(true);
	}

	/**
	 * A missing, invalid or expired licence offers the activation; without a valid licence the
	 * program does not start. A valid licence brings its prefix to a user who has none yet.
	 */
	private static boolean checkLicense() {
		IDALicense license = IDALicense.getInstance();
		if (license == null || (license.getDaysRemain() != null && license.getDaysRemain() <= 0)) {
			UMH.error(NO_VALID_LICENSE.getTranslation());
			if (!Application.hasNoGui()) {
				new ActivationDialog();
			}
			license = IDALicense.getInstance();
			if (license == null || (license.getDaysRemain() != null && license.getDaysRemain() <= 0)) {
				return false;
			}
		}
		if (UserData.getUserPrefix() == null) {
			IDALicense.reset(license);
		}
		return true;
	}

	/**
	 * The session log "ida" (earlier days' logs kept as ida.log.yyyy-MM-dd) and the error log
	 * "idaErrorLog" in the log folder of the temp dir.
	 */
	static void initLogging() {
		File logDir = new File(PathResolver.getTempDir(), "log");
		logDir.mkdirs();
		PatternLayout layout = new PatternLayout("%d{dd.MM.yyyy HH:mm:ss} %-5p %c{1} - %m%n");
		try {
			FileAppender session = new DailyRollingFileAppender(layout, new File(logDir, "ida.log").getPath(), "'.'yyyy-MM-dd");
			session.setName("ida");
			FileAppender errors = new FileAppender(layout, new File(logDir, "idaErrorLog.log").getPath(), true);
			errors.setName("idaErrorLog");
			errors.setThreshold(Level.ERROR);
			Logger.getRootLogger().addAppender(session);
			Logger.getRootLogger().addAppender(errors);
		} catch (IOException e) {
			System.err.println("cannot open log files in " + logDir + ": " + e);
		}
	}
}
