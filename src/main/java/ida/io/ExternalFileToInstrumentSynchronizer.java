package ida.io;

import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.synchronizer.Difference;
import ida.data.synchronizer.IDABeanDifferenceAnalyser;
import ida.data.synchronizer.IDABeanSynchronizer;
import ida.data.synchronizer.InstrumentSynchronizer;
import ida.gui.tools.BeanSynchro;
import ida.gui.tools.BeanSynchronisationUnit;
import ida.gui.tools.importexport.BeanImport;
import ida.io.persistence.PersistenceMakros;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * provides methods to synchronize ida instruments with externally 
 * stored instruments.
 *
 */
public class ExternalFileToInstrumentSynchronizer {
	private final static Logger log = Logger.getLogger(ExternalFileToInstrumentSynchronizer.class);
	// localization
	private static final Trans NO_FILE_REFERENCED_TO_SYNCHRONIZE_WITH = new Trans(
			"NO_FILE_REFERENCED_TO_SYNCHRONIZE_WITH", "Zum Instrument %s ist keine externe Datei"
					+ " referenziert, mit der es synchronisiert werden k\u00f6nnte!");

	private static final Trans COULD_NOT_FIND_REFERENCED_EXTERNAL_FILE = new Trans(
			"COULD_NOT_FIND_REFERENCED_EXTERNAL_FILE", "Die zum Instrument %s"
					+ " referenzierte externe Datei '%s' konnte nicht gefunden werden!");

	private static final Trans UNKNOWN_ERROR_WHEN_READING_EXTERNAL_FILE = new Trans(
			"UNKNOWN_ERROR_WHEN_READING_EXTERNAL_FILE", "Unbekannter Fehler beim Einlesen der "
					+ "externen Dateireferenz '%s'");
	
	/**
	 * Syncronizes an database instrument with an external file.
	 * If the database instrument has a reference for synchronizing the "source file",
	 * this file will be used to synchronize the given {@code target} with.
	 * 
	 * If there is no external file attached to the given {@code target} instrument, a
	 * warning log and a notification to the user will be shown.
	 * 
	 * Also, if file can not be found, a warning und notification will be shown.
	 * 
	 * Finally, if an {@code Exception} occurs while reading the external file, a log message
	 * and an exception handling will be triggered.
	 * 
	 * 
	 * @param target the database instrument that has a reference for synchronizing the
	 * 			'source file' included. This reference will be used for synchronization.
	 */
	public void synchronizeWithExternalFile(Instrument target) {
		// All bean parts are loaded before the file reference and the ID below are read from the
		// target.
		PersistenceMakros.getInstance().loadToBean(target, new BeanPart[] {BeanPart.ALL});
		
		File sf = target.getExternalInstrumentFile();
		if (sf == null) {
			log.warn(NO_FILE_REFERENCED_TO_SYNCHRONIZE_WITH.getTranslationLog(target.getDisplayName()));
			UMH.warn(NO_FILE_REFERENCED_TO_SYNCHRONIZE_WITH.getTranslation(target.getDisplayName()));
			return;
		}

		if (!sf.exists()) {
			log.warn(COULD_NOT_FIND_REFERENCED_EXTERNAL_FILE.getTranslationLog(target.getDisplayName(),
					sf.getAbsolutePath()));
			UMH.warn(COULD_NOT_FIND_REFERENCED_EXTERNAL_FILE.getTranslation(target.getDisplayName(),
					sf.getAbsolutePath()));
			return;
		}

		Instrument source = null;
		try {
			IDABean[] imported = BeanImport.importFile(target.getExternalInstrumentFile());

			// Beans that are not instruments are skipped. An instrument with the target's ID ends
			// the search. With no match, the last instrument in the file is used. With no
			// instrument at all, source stays null.
			for (IDABean b : imported) {
				if (b instanceof Instrument) {
					source = (Instrument) b;
					if (source.getID() != null && source.getID().equals(target.getID())) {
						break;
					}
				}
			}
		} catch (Exception e) {
			final String tf = target.getExternalInstrumentFile().getAbsolutePath();

			log.error(UNKNOWN_ERROR_WHEN_READING_EXTERNAL_FILE.getTranslationLog(tf), e);
			UMH.error(UNKNOWN_ERROR_WHEN_READING_EXTERNAL_FILE.getTranslation(tf), e);
		}

		// This call is outside the try, so an IllegalArgumentException from
		// synchronizeWithExternal reaches the caller.
		if (source != null) {
			synchronizeWithExternal(target, source, sf.getName());
		}
	}
	
	/**
	 * Requires internal.isInternal() and !external.isInternal(), otherwise it throws
	 * IllegalArgumentException. name labels the external side, and the caller above passes the
	 * file name.
	 */
	public <B extends IDABean> void synchronizeWithExternal(B internal, B external, String name) {
		if (!internal.isInternal()) {
			throw new IllegalArgumentException("instrument to synchronize to must be internal");
		}
		if (external.isInternal()) {
			throw new IllegalArgumentException("instrument to synchronize from must be external");
		}

		// Differences are computed from external to internal over every bean part. A null or empty
		// result only informs the user, and nothing is synchronized.
		List<Difference> differences = IDABeanDifferenceAnalyser.calculateBeanDifferences(external, internal,
				BeanPart.ALL);
		if (differences == null || differences.isEmpty()) {
			log.info(InstrumentSynchronizer.NO_DIFFERENCES.getTranslationLog());
			UMH.info(InstrumentSynchronizer.NO_DIFFERENCES.getTranslation());
			return;
		}

		final BeanSynchronisationUnit<?> bsu = new BeanSynchro<>(internal, external, name, differences);
		IDABeanSynchronizer.synchronizeBeans(bsu, BeanPart.ALL);
	}
}
