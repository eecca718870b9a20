package ida.io.sda;

import ida.base.gui.basement.UMH;
import ida.base.io.IDALineNumberReader;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.gui.tools.ChooseWhatDialogManager;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import java.util.Map;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Utilities für das Lesen von SDA Daten.
 */
public class SDADataSupport {

	private final static Logger log = Logger.getLogger(SDADataSupport.class);
	// Übersetzungen
	private static final Trans IGNORE_NOT_READ = new Trans("IGNORE_NOT_READ", "Ignorieren (nicht einlesen)");
	private static final Trans ACCEPT_READ_IN = new Trans("ACCEPT_READ_IN", "Zulassen (einlesen)");
	private static final Trans NEVER_READ_LINES_WITH_THIS_MARK = new Trans("NEVER_READ_LINES_WITH_THIS_MARK", "Zeilen mit dieser Markierung nie einlesen");
	private static final Trans ALWAYS_READ_LINES_WITH_THIS_MARK = new Trans("ALWAYS_READ_LINES_WITH_THIS_MARK", "Zeilen mit dieser Markierung immer einlesen");
	/** unbekannte Markierung '%s' auf Zeile %d: '%s' (Instrument-ID: %d) */
	private static final Trans UNKNOWN_MARK_ON_LINE_X = new Trans("UNKNOWN_MARK_ON_LINE_X", "Unbekannte Markierung '%s' auf Zeile %d: '%s' (Instrument-ID: %d)");
	/** Zeile ignorieren? */
	private static final Trans IGNORE_LINE_QUESTION = new Trans("IGNORE_LINE_QUESTION", "Zeile ignorieren?");
	/** Unbekannte Markierung */
	private static final Trans UNKNOWN_MARK = new Trans("UNKNOWN_MARK", "Unbekannte Markierung");
	/** Zeilen mit Markierung '%s' nie einlesen */
	private static final Trans NEVER_READ_LINES_WITH_MARK_X = new Trans("NEVER_READ_LINES_WITH_MARK_X", "Zeilen mit Markierung '%s' nie einlesen");
	/** Zeilen mit Markierung '%s' immer einlesen */
	private static final Trans ALWAYS_READ_LINES_WITH_MARK_X = new Trans("ALWAYS_READ_LINES_WITH_MARK_X", "Zeilen mit Markierung '%s' immer einlesen");
	/** Keine Messwerte gefunden in Datei '%s' */
	private static final Trans NO_MEASURED_VALUES_IN_FILE_X = new Trans("NO_MEASURED_VALUES_IN_FILE_X", "Keine Messwerte gefunden in Datei '%s'");

	/** Manager für Dialog um Zeilen, die nicht eingelesen werden sollen. */
	private static ChooseWhatDialogManager ignoreLineManager;

	/**
	 * Fordert den Ignore-Line-Manager an.
	 * 
	 * @return Der Ignore-Line-Manager.
	 */
	private static ChooseWhatDialogManager getIgnoreLineManager() {
		if (ignoreLineManager==null) {
			ignoreLineManager = new ChooseWhatDialogManager(false);
			// The text setters compare with the preselected option, so it is set before them.
			ignoreLineManager.setInitialOption(ACCEPT_READ_IN.getTranslation());
			ignoreLineManager.setYesText(IGNORE_NOT_READ.getTranslation());
			ignoreLineManager.setNoText(ACCEPT_READ_IN.getTranslation());
			ignoreLineManager.setAlwaysYesText(NEVER_READ_LINES_WITH_THIS_MARK.getTranslation());
			ignoreLineManager.setAlwaysNoText(ALWAYS_READ_LINES_WITH_THIS_MARK.getTranslation());
			// The preselected option is the accept text, so confirming without a choice reads the
			// line in.
			ignoreLineManager.setInitialOption(ignoreLineManager.getNoText());
		}
		return ignoreLineManager;
	}
	
	/**
	 * Fragt ab, ob für die übergebene Markierung ein Dialog aufzurufen ist.
	 * 
	 * @param mark Gefundene Markierung.
	 * @param instrument Aktuelles Instrument.
	 * @param lineReader Aktueller Zeilenleser.
	 * @param line Gelesene Zeile.
	 * @return <bold>true</bold> wenn die Zeile ignoriert werden soll.
	 */
	public static boolean checkIgnoreLine(String mark, Instrument instrument, IDALineNumberReader lineReader, String line) {
		// getIgnoreLineManager() must run first because it creates the shared manager. The
		// following lines use the field directly.
		getIgnoreLineManager().setMeldung(UNKNOWN_MARK_ON_LINE_X.getTranslation(mark, lineReader.getLineNumber(), line, instrument.getID())+"\n"+IGNORE_LINE_QUESTION.getTranslation());
		ignoreLineManager.setMeldungTitle(instrument.getExternalInstrumentFile().getName()+": "+UNKNOWN_MARK.getTranslation());
		// The always/never texts set at creation are overwritten on each call with texts naming
		// the current mark.
		ignoreLineManager.setAlwaysYesText(NEVER_READ_LINES_WITH_MARK_X.getTranslation(mark));
		ignoreLineManager.setAlwaysNoText(ALWAYS_READ_LINES_WITH_MARK_X.getTranslation(mark));
		// The mark goes to the manager together with the question. The yes option was labeled as
		// ignore, so the result is returned as the ignore flag.
		boolean ignore = ignoreLineManager.isOk(mark);
		log.debug("Line "+(ignore?" ignored<-":" read<-")+UNKNOWN_MARK_ON_LINE_X.getTranslationLog(mark, lineReader.getLineNumber(), line, instrument.getID()));
		return ignore;
	}

	/**
	 * Returns a reader that is already open. The caller has to call closeReader.
	 */
	public static SDADataReader createSDADataReader(Instrument instrument) {
		SDADataReader reader = new SDADataReaderImpl(instrument);
		reader.openReader();
		return reader;
	}
	
	public static boolean readMeasuredData(Instrument instrument) {
		SDADataReader reader = createSDADataReader(instrument);
		boolean success = reader.readData();
		// Both parts are recorded as loaded whether or not readData succeeded.
		instrument.addLoadedPart(BeanPart.MEASUREMENT_OBJECTS);
		instrument.addLoadedPart(BeanPart.MEASUREMENT_VALUES);
		reader.closeReader();
		if (success) {
			// The warning only appears when reading succeeded and both counts are zero. For
			// example, 0 values and 0 graphs warns, but 0 values and 1 graph does not.
			int gesamt = instrument.getMeasuredValuesCount()+instrument.getGraphsCount();
			if (gesamt==0) {
				log.warn(NO_MEASURED_VALUES_IN_FILE_X.getTranslationLog(instrument.getExternalInstrumentFile().getAbsolutePath()));
				UMH.warn(NO_MEASURED_VALUES_IN_FILE_X.getTranslation(instrument.getExternalInstrumentFile().getAbsolutePath()));
			}
		}
		return success;
	}
	
	public static void readHeader(Instrument instrument) {
		SDADataReader reader = createSDADataReader(instrument);
		reader.readHeader();
		instrument.addLoadedPart(BeanPart.PROPERTIES);
		reader.closeReader();
	}
	
	public static boolean readAll(Instrument instrument) {
		SDADataReader reader = createSDADataReader(instrument);
		// If the header fails, false is returned and no data is read.
		if (!reader.readHeader()) return false;
		boolean success = reader.readData();
		reader.closeReader();
		return success;
	}
	
	private static String VPIDSattelhoehe = null;
	/**
	 * Looked up once and then cached in a static field, so later configuration changes are not
	 * seen. The first entry, in key set order, whose name equals "sattelhoehe" ignoring case wins.
	 * Without a map or a match, the fixed key is used.
	 */
	public static String getVPIDSattelhoehe() {
		if (VPIDSattelhoehe==null) {
			// Schlüssel des Protokolleintrags "sattelhoehe" suchen, sonst Standardwert
			Map<String,ProtocolEntry> allEntrys = ProtocolConfigs.getInstance().getUniqueEntrysMap();
			if (allEntrys!=null) {
				for (String key : allEntrys.keySet()) {
					ProtocolEntry entry = allEntrys.get(key);
					if (entry.getName().equalsIgnoreCase("sattelhoehe")) {
						VPIDSattelhoehe = key;
						break;
					}
				}
			}
			if (VPIDSattelhoehe==null) {
				VPIDSattelhoehe = "V277";
			}
		}
		return VPIDSattelhoehe;
	}
	
}
