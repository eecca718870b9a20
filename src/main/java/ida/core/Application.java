package ida.core;

import ida.ApplicationArguments;
import ida.base.JavaRestart;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.user.UserData;
import ida.gui.basement.MainFrame;
import ida.io.persistence.PersistenceMakros;

import java.io.Closeable;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Central (singleton) application API.
 */
public final class Application implements Closeable {

	private static final Logger log = Logger.getLogger(Application.class);
	private static final Trans RESTART_EXCEPTION = new Trans("RESTART_EXCEPTION",
			"Beim Versuch eines Neustarts trat ein Fehler auf.\nBitte starten Sie manuell neu.");

	/**
	 * Singleton instance of this class (accessible by {@link #getApp()}.
	 */
	private static Application instance;

	/**
	 * status variable to protect against multiple application startups
	 */
	private static boolean gettingInstance = false;

	/**
	 * Title of this Application ("IDA")
	 */
	public static Trans appName;

	///
	/// instance fields
	///
	/**
	 * the instance of the main frame
	 */
	private MainFrame mainFrame = null;
	private final ApplicationShutdownService shutdownService = new ApplicationShutdownService(this);
	private Boolean first = null;

	/**
	 * Singleton constructor: Get reference to IDA application object.
	 */
	public static Application getApp() {
		// A nested call made while the instance is still being built finds gettingInstance set and
		// returns null instead of building a second instance.
		if (instance == null && !gettingInstance) {
			gettingInstance = true;
			instance = new Application();
			// Registers the new singleton as the global closeable for UMH.
			UMH.globalAppCloseable = instance;
			gettingInstance = false;
		}
		return instance;
	}

	/**
	 * Get the application name ({@link #appName}.
	 */
	public static Trans getAppName() {
		if (appName == null) {
			appName = new Trans("APP_NAME", "IDA");
		}
		return appName;
	}

	/**
	 * retrieves the status of the IDA application startup and init of the
	 * persistence
	 * 
	 * @return true, if, and only if the MainFrame has been set (or no GUI is
	 *         used) and the {@link PersistenceMakros} singleton has been
	 *         initialized.
	 */
	public static boolean isStarted() {
		// In no-GUI mode a main frame is not required; only the persistence state decides.
		if (hasNoGui() || (getApp().getMainFrame() != null)) {
			PersistenceMakros pm = PersistenceMakros.getInstance();
			return pm != null && pm.isInitialized();
		} else {
			return false;
		}
	}

	/*
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() {
		close(true);
	}

	/**
	 * Application shutdown. All application resources will be freed and the
	 * virtual machine exited. If the allowAbort parameter is true the
	 * application shut down can be cancelled by the user.
	 * @param allowAbort
	 *            allow to abort the exit by questioning the user
	 */
	public void close(boolean allowAbort) {
		log.debug("Shutting down IDA...");
		// With allowAbort false the elements are not asked at all and shutdown always proceeds.
		if (allowAbort && !canCloseElements(allowAbort)) {
			log.debug("Shutting down of IDA cancelled");
			return;
		}
		// Passes true, so the main frame is closed too; System.exit below never returns.
		shutdownService.shutdownAll(true);
		log.debug("Closing virtual machine...");
		System.exit(0);
	}

	/**
	 * Application restart. All application resources will be freed and the
	 * virtual machine started again. The user can cancel the restart.
	 */
	public void restart() {
		log.debug("Restart of IDA initialized...");
		if (!canCloseElements(true)) {
			return;
		}
		try {
			// Unlike close(), the main frame is not closed here. shutdownAll marks itself done, so
			// a later close() skips every shutdown step.
			Application.getApp().getShutdownService().shutdownAll(false);
			JavaRestart.restartApplication();
		} catch (Exception e) {
			log.error("restart failed with exception", e);
			UMH.error(RESTART_EXCEPTION.getTranslation(), e);
		}
	}

	public static boolean hasNoGui() {
		return ApplicationArguments.hasOption(ApplicationArguments.OPTION_NO_GUI);
	}

	/**
	 * call all controlled elements of the shutdown service with the ability to
	 * react on the close
	 * @param allowAbort
	 *            if true, the action may be aborted
	 * @return true, if no one complains. Needs care if allowAbort is false
	 */
	public boolean canCloseElements(boolean allowAbort) {
		return shutdownService.canCloseElements(allowAbort);
	}

	/**
	 * check whether neither an application state file nor a user prefix exists
	 * yet
	 * 
	 * @return true if initialization is needed
	 */
	public boolean isFirstStart() {
		// Computed once and cached; creating the state file later does not change the answer.
		if (first == null) {
			first = !ConfigFolderInfo.getInfo().getApplicationStateConfigFile().exists()
					&& UserData.getUserPrefix() == null;
		}
		return first;
	}

	/**
	 * Returns a formatted string with resource information (free mem, total
	 * mem, max mem, and available processors).
	 */
	public static String getResourceInfo() {
		Runtime rt = Runtime.getRuntime();
		return String.format("free Mem: %s; Total mem: %s; Max Mem: %s, available processors: %s",
				toMb(rt.freeMemory()), toMb(rt.totalMemory()), toMb(rt.maxMemory()), rt.availableProcessors());
	}

	private static String toMb(long bytes) {
		// Example: 1572864 bytes gives "1.5MB".
		return String.format("%.1fMB", bytes / 1024F / 1024F);
	}

	/**
	 * hide the constructor: clients are to use {@link #getApp()}.
	 */
	private Application() {
		super();
	}

	/**
	 *
	 * @return the mainFrame
	 */
	public MainFrame getMainFrame() {
		return mainFrame;
	}

	/**
	 * @param mainFrame
	 *            the mainFrame to set
	 */
	public void setMainFrame(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		WindowTools.mainFrame = mainFrame;
	}

	/**
	 * @return the shutdownService
	 */
	public ApplicationShutdownService getShutdownService() {
		return shutdownService;
	}
}
