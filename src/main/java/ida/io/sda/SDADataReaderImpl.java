/*
 * Reads an SDA measurement file into an Instrument: header lines become instrument properties, and
 * the bracketed keys that follow select single measured values, x/y value lists stored as graphs,
 * or binder points collected for a later binding step. readHeader needs the reader created by
 * openReader and must run before any line has been read; readData then works through the rest of
 * the file. All element readers share currentLineStruct, the parsed current line: readHeader
 * leaves it on the first key, each element reader starts on the line after its key, and readData's
 * loop steps over anything that is not a key. After the last line, binder points go to
 * ArchingBinder, a saddle height is derived from DA7A/DA8A, and a SynchroStamp records the read.
 */
package ida.io.sda;

import ida.base.IDAIcons;
import ida.base.gui.basement.UMH;
import ida.base.io.IDALineNumberReader;
import ida.core.IDADateFormats;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.data.properties.SynchroStamp;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.CTrans;
import tf.base.Trans;

public class SDADataReaderImpl implements SDADataReader {
    private final static Logger log = Logger.getLogger(SDADataReaderImpl.class);
    private final static Trans TWO_SADDLE_HEIGHT_VALUES = new Trans("TWO_SADDLE_HEIGHT_VALUES", "In der SDA-Datei '%s' stehen zwei Werte für die Sattelhöhe.\n" + " Welcher soll im Vermessungsprotokoll als Sattelhöhe (V277) übernommen werden?");
    private final static Trans TWO_SADDLE_HEIGHT_VALUES_TITLE = new Trans("TWO_SADDLE_HEIGHT_VALUES_TITLE", "Zwei Werte für Sattelhöhe!?");
    private final static Trans MISSING_Y_VALUE_GOT_REPLACED = new Trans("MISSING_Y_VALUE_GOT_REPLACED", "%s: fehlende Y-Angabe an Zeile %d wird mit 0.0 ersetzt.");
    /**
     * Day.month.four-digit-year format of the header's second line; a parsed date is stored in the
     * user's date-time format instead.
     */
    private final static DateFormat sdaDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Four-character single-value keys: B, D or S, then A or I, then 1-9 or T, then one of the
     * listed letters or 4 or 7, so DA7A matches while DA91 does not.
     */
    public static final Pattern EINZELWERT_PATTERN = Pattern.compile("[BDS][AI][1-9T][ABCDEFHLNR47]");
    /**
     * Single-value keys made of V followed by digits, such as V277.
     */
    public static final Pattern EINZELWERTVP_PATTERN = Pattern.compile("V[0-9]+(a-zA-Z)?");
    /**
     * Binder keys such as DA91 or BI92; readDataElement tests EINZELWERT_PATTERN and
     * WERTELISTE_PATTERN first, and both reject these keys because a final 1 or 2 fits neither.
     */
    public static final Pattern LISTENBINDER_PATTERN = Pattern.compile("[BD][AI][9][12]");
    /**
     * Value-list keys of two to four characters, such as DA, DAL or DA3, optionally followed by
     * one space that readValueList trims off.
     */
    public static final Pattern WERTELISTE_PATTERN = Pattern.compile("[BD][BAI][L 1-9]?[ ]?");

    private final static Trans SDA_REFERENCES_LEADS_TO_DIR = new Trans("SDA_REFERENCES_LEADS_TO_DIR", "SDA-Dateireferenz des Instruments %s zeigt auf das Verzeichnis '%s'");
    private final static Trans SYNCHRO_STAMP_MESSAGE = new Trans("SYNCHRO_STAMP_MESSAGE", "Die Messdaten des Instruments %s wurden zuletzt zum Zeitpunkt\n '%s' aus der Datei '%s' eingelesen.\n Es sind %d Messwerte und %d Wölbungslinien hinterlegt.\n\nSollen die alten Werte verworfen werden und alle Messdaten aus der veränderten Datei '%s' neu eingelesen?");
    private final static Trans DISCARD_OLD_VALUES = new Trans("DISCARD_OLD_VALUES", "Alte Werte verwerfen?");
    private final static Trans PARSING_ERROR_IN_LINE_X = new Trans("PARSING_ERROR_IN_LINE_X", "Einlesen von %s schlug fehl!\n" + "(%s auf Zeile %d)");
    private final static Trans IO_ERROR = new Trans("IO_ERROR", "I/O-Fehler beim Lesen der in Datei '%s'\n" + "Zeile %d: '%s'");
    private final static Trans NUMBER_FORMAT_ERROR = new Trans("NUMBER_FORMAT_ERROR", "Nummern-Formatfehler beim Lesen der Zeile %d in Datei '%s'");
    private final static Trans UNKNOWN_ERROR = new Trans("UNKNOWN_ERROR", "Unbekannter Fehler beim Lesen der Zeile %d in Datei '%s'");
    /**
     * Null until the user picks an "always" option for an unknown key; then 0, 1 or 2, indexing
     * the matching one-time option, so later unknown keys skip the dialog.
     */
    private Integer alwaysTreadUnknownsOptionIndex;
    private final static Trans READ_AS_SINGLE_VALUE = new Trans("READ_AS_SINGLE_VALUE", "Als Einzelwert einlesen");
    private final static Trans READ_AS_VALUE_LIST = new Trans("READ_AS_VALUE_LIST", "Als Werteliste einlesen");
    private final static Trans READ_AS_LIST_BINDER = new Trans("READ_AS_LIST_BINDER", "Als Listenbinder einlesen");
    private final static Trans ALWAYS_READ_AS_SINGLE_VALUE = new Trans("ALWAYS_READ_AS_SINGLE_VALUE", "Immer als Einzelwert");
    private final static Trans ALWAYS_READ_AS_VALUE_LIST = new Trans("ALWAYS_READ_AS_VALUE_LIST", "Immer als Werteliste");
    private final static Trans ALWAYS_READ_AS_LIST_BINDER = new Trans("ALWAYS_READ_AS_LIST_BINDER", "Immer als Listenbinder");
    private final static Trans READ_NOT = new Trans("READ_NOT", "Nicht einlesen");
    private final static Trans UNKNOWN_MEASURED_VALUE_IDENTIFIER = new Trans("UNKNOWN_MEASURED_VALUE_IDENTIFIER", "Unbekannter Messwertidentifizierer");
    private final static Trans LINE = new Trans("Line", "Zeile");
    private final static Trans HOW_SHALL_THE_VALUES_BE_PARSED = new Trans("HOW_SHALL_THE_VALUES_BE_PARSED", "Wie sollen die Werte nach diesem Identifizierer behandelt werden?");
    private final static Trans MEASUREMENT_DATE_NOT_IN_EXPECTED_FORMAT = new Trans("MEASUREMENT_DATE_NOT_IN_EXPECTED_FORMAT","Messdatum '%s' entspricht nicht dem Format TT.MM.JJJJ");

    /**
     * Label preselected in the unknown-key dialog: options[0] at first, then whatever the user
     * picked last, kept for this reader's lifetime.
     */
    private String initialOptionUnknownIdentifier = null;    

    private final Instrument instrument;
    /**
     * Binder points by key, filled by readGraphBinder and handed to ArchingBinder once all lines
     * are read; a repeated key replaces the earlier point.
     */
    private final TreeMap<String, ArchingBindPoint> graphBinder = new TreeMap<>();
    /**
     * Null until openReader finds the file; every line is read through it so its line number
     * matches the messages.
     */
    private IDALineNumberReader lineReader;
    /**
     * Parsed form of the current line; null before a key is found in the header and once the end
     * of file is reached.
     */
    private LineAnalyser currentLineStruct;


   protected SDADataReaderImpl(Instrument i) {
        instrument = i;
    }

    @Override
    public boolean closeReader() {
        // Does no work and always reports false.
        return false;
    }

    @Override
    public boolean openReader() {
        // Rebuilds the File from the absolute path; a directory is rejected with a warning, a
        // missing file returns false without a message, and only an existing non-directory gets a
        // reader decoding with the CP850 code page.
        File f = new File(instrument.getExternalInstrumentFile().getAbsolutePath());

        if (f.isDirectory()) {
            log.warn(SDA_REFERENCES_LEADS_TO_DIR.getTranslationLog(new Object[]{instrument.getDisplayName(), f.getAbsolutePath()}));
            UMH.warn(SDA_REFERENCES_LEADS_TO_DIR.getTranslation(new Object[]{instrument.getDisplayName(), f.getAbsolutePath()}));
            return false;
        }

        if (f.exists()) {
            lineReader = new IDALineNumberReader(f, "CP850");
            return true;
        }
        return false;
    }

    @Override
    public boolean readHeader() {
        // The header is the first lines of the file, so reading it only works directly after
        // openReader, before any line has been consumed.
        int lnr = lineReader.getLineNumber();
        if (lnr != 0) {
            log.error("line reader is in wrong line to read header:" + lnr);
            return false;
        }
        // Slots 0-17 hold up to eighteen header lines; slots never reached stay null, while an
        // empty line is stored as an empty string and still uses its slot.
        String[] infos = new String[18];

        for (int i = 0; i <= 17; i++) {
            lnr = lineReader.getLineNumber();
            if (lnr != i) {
                log.error("line reader is in wrong line " + lnr + ", expected:" + i);
                break;
            }
            String currentLine = lineReader.readLine();
            if (currentLine == null) {
                break;   // EOF exceeded
            }
            currentLine = currentLine.trim();
            // The first key line ends the header and becomes currentLineStruct, so readData begins
            // with that key instead of reading past it.
            if (currentLine.startsWith("[")) {
                currentLineStruct = new LineAnalyser(currentLine);
                break;   // key found
            }
            infos[i] = currentLine.trim();
        }
        // Whatever was collected is saved even when the header ended early at EOF or a line-number
        // mismatch; the result is true in all these cases.
        saveInfosToInstrument(infos);
        return true;
    }

    /**
     * Maps header slots by position: 0 short description, 1 measuring date, 2 air humidity, 3
     * builder, 4 model, 5 name, 6 owner, 7-9 inscription and 10-17 comments; a null slot leaves
     * its single property unset.
     */
    private void saveInfosToInstrument(String[] infos) {
        Properties p = new Properties();
        if (infos[0] != null) {
            p.setProperty("SHORT_DESCRIPTION", infos[0]);
        }
        if (infos[1] != null) {
            if (!infos[1].isEmpty()) {
                try {
                    // A date that fails to parse is reported to log and user and MEASURE_DATE is
                    // left out, while the other properties are still saved.
                    Date d = sdaDateFormat.parse(infos[1]);
                    p.setProperty("MEASURE_DATE", IDADateFormats.getUserDateTimeFormat().format(d));
                } catch (ParseException e) {
                    log.error(MEASUREMENT_DATE_NOT_IN_EXPECTED_FORMAT.getTranslationLog(new Object[]{infos[1]}), e);
                    UMH.error(MEASUREMENT_DATE_NOT_IN_EXPECTED_FORMAT.getTranslation(new Object[]{infos[1]}), e);
                }
            }
        }
        if (infos[2] != null) {
            p.setProperty("AIR_HUMIDITY", infos[2]);
        }
        if (infos[3] != null) {
            p.setProperty("BUILDER", infos[3]);
        }
        if (infos[4] != null) {
            p.setProperty("MODEL", infos[4]);
        }
        if (infos[5] != null) {
            p.setProperty("NAME", infos[5]);
        }
        if (infos[6] != null) {
            p.setProperty("OWNER", infos[6]);
        }
        // Both joined properties are set on every call, to an empty string when all their slots
        // are null or empty.
        p.setProperty("INSCRIPTION", cancatStringWithBreaks(infos, 7, 9));
        p.setProperty("COMMENTS", cancatStringWithBreaks(infos, 10, 17));

        instrument.setProperties(p);
    }

    @Override
    public boolean readData() {
        // A stamp means the file was read before; the old values are only dropped after the user
        // confirms.
        SynchroStamp ss = instrument.getSynchroStamp();
        if (ss != null) {

            String msg = SYNCHRO_STAMP_MESSAGE.getTranslation(new Object[]{instrument.getDisplayName(), IDADateFormats.getUserDateTimeFormat().format(new Date(ss.getSaveTime())), ss.getFilePath(), instrument.getMeasuredValuesCount(), instrument.getGraphsCount(), instrument.getExternalInstrumentFile().getAbsolutePath()});
            int option = JOptionPane.showConfirmDialog(null, msg, DISCARD_OLD_VALUES.getTranslation(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Any answer but Yes keeps the values read earlier, and the file is not read again.
            if (JOptionPane.YES_OPTION != option) {
                // alte Werte behalten, nichts einlesen
                return false;
            }
        }

        log.debug("Read in violin measurement data from file " + instrument.getExternalInstrumentFile().getAbsolutePath());
        instrument.initMeasurement();
        boolean weiter = true;
        while (weiter) {
            // Errors are caught per pass and reported, then the loop goes on, so one bad number
            // does not stop the rest of the file from being read.
            try {
                if ((currentLineStruct != null) && currentLineStruct.isKey()) {
                    // Taken before readDataElement moves currentLineStruct on, so the warning
                    // names the key that failed.
                    String key = currentLineStruct.text; // wg. fehlermeldung
                    if (!readDataElement()) {
                        String path = instrument.getExternalInstrumentFile().getAbsolutePath();
                        int ln = lineReader.getLineNumber();
                        log.warn(PARSING_ERROR_IN_LINE_X.getTranslationLog(new Object[]{key, path, ln}));
                        UMH.warn(PARSING_ERROR_IN_LINE_X.getTranslation(new Object[]{key, path, ln}));
                    }
                } else {
                    // Non-key lines are skipped one by one; the loop ends only when readNextLine
                    // reports end of file.
                    weiter = readNextLine();
                }
            } catch (IOException e) {
                String p = instrument.getExternalInstrumentFile().getAbsolutePath();
                int ln = lineReader != null ? lineReader.getLineNumber() : -1;
                String l = currentLineStruct.line;
                log.error(IO_ERROR.getTranslationLog(new Object[]{p, ln, l}), e);
                UMH.error(IO_ERROR.getTranslation(new Object[]{p, ln, l}), e);
            } catch (NumberFormatException e) {
                int ln = lineReader != null ? lineReader.getLineNumber() : -1;
                String p = instrument.getExternalInstrumentFile().getAbsolutePath();
                log.error(NUMBER_FORMAT_ERROR.getTranslationLog(new Object[]{ln, p}), e);
                UMH.error(NUMBER_FORMAT_ERROR.getTranslation(new Object[]{ln, p}), e);
            } catch (Exception e) {
                int ln = lineReader != null ? lineReader.getLineNumber() : -1;
                String p = instrument.getExternalInstrumentFile().getAbsolutePath();
                log.error(UNKNOWN_ERROR.getTranslationLog(new Object[]{ln, p}), e);
                UMH.error(UNKNOWN_ERROR.getTranslation(new Object[]{ln, p}), e);
            }
        }
        // Binding and the saddle-height step run once all lines are read, even if some elements
        // failed and were reported.
        ArchingBinder archingBinder = new ArchingBinder(instrument);
        archingBinder.bindLists(graphBinder);
        correctMeasuredValues();

        // The new stamp makes the next readData call ask before reading the file again.
        instrument.setSynchroStamp(new SynchroStamp(new File(instrument.getExternalInstrumentFile().getAbsolutePath())));

        return true;
    }

    /**
     * Derives the saddle height from DA7A and DA8A, counting values below 1e-6, negatives
     * included, as zero. With both present, the only nonzero one wins, e.g. DA7A 0.0 and DA8A 4.5
     * gives 4.5; if both are nonzero or both count as zero, the user picks one. With only one
     * present it is used even when it counts as zero.
     */
    private void correctMeasuredValues() {
        MeasuredValue da7a = instrument.getMeasuredValues().get("DA7A");
        MeasuredValue da8a = instrument.getMeasuredValues().get("DA8A");
        Double da7aV = null;
        Double da8aV = null;
        if (da7a != null) {
            da7aV = da7a.getDoubleValue();
        }
        if (da8a != null) {
            da8aV = da8a.getDoubleValue();
        }
        if (da8aV != null || da7aV != null) {
            MeasuredValue mwSattelhoehe = new MeasuredValue();
            mwSattelhoehe.setId(SDADataSupport.getVPIDSattelhoehe());

            if (da8aV != null && da7aV != null) {
                if (da8aV < 1.e-6 && da7aV >= 1.e-6) {
                    mwSattelhoehe.setValue(da7aV.toString());
                } else if (da7aV < 1.e-6 && da8aV >= 1.e-6) {
                    mwSattelhoehe.setValue(da8aV.toString());

                } else {
                    // beide kommen mit != 0 vor, also nachfragen
                    String[] ops = {"DA7A (" + da7aV + ")", "DA8A (" + da8aV + ")"};
                    // Closing the dialog returns -1, so neither branch sets a value and the saddle
                    // height entry is stored without one.
                    int chosen = JOptionPane.showOptionDialog(null, TWO_SADDLE_HEIGHT_VALUES.getTranslation(new Object[]{instrument.getExternalInstrumentFile().getAbsolutePath()}), TWO_SADDLE_HEIGHT_VALUES_TITLE.getTranslation(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, IDAIcons.getIconLED("help"), ops, ops[0]);
                    if (chosen == 0) {
                        mwSattelhoehe.setValue(da7aV.toString());
                    } else if (chosen == 1) {
                        mwSattelhoehe.setValue(da8aV.toString());
                    }
                }
            } else {
                if (da7aV != null) {
                    mwSattelhoehe.setValue(da7aV.toString());
                } else if (da8aV != null) {
                    mwSattelhoehe.setValue(da8aV.toString());
                }
            }
            // Stored under the saddle-height id; the DA7A and DA8A entries stay in place.
            instrument.getMeasuredValues().put(mwSattelhoehe.getId(), mwSattelhoehe);
        }
    }

    /**
     * Liest das Datenelement zum aktuellen Key ein. Danach steht die
     * aktuelle Zeile auf der ersten nicht mehr verarbeiteten Zeile.
     *
     * @return true, wenn das Element eingelesen wurde
     * @throws java.lang.NumberFormatException
     * @throws java.io.IOException
     */
    private boolean readDataElement() throws NumberFormatException, IOException {
        String key;

        if (!currentLineStruct.isKey()) {
            throw new IllegalStateException("currentLine must be a key when calling readDataElement()");
        }
        // A line starting with a bracket has no numeric prefix, so the key text is the whole
        // trimmed line.
        String keyText = currentLineStruct.text;
        // nächste Zeile einlesen, das ist der erste Wert bzw. erster Listen-Eintrag
        readNextLine();
        // Cuts the first and last characters whatever they are, so [DA7A] becomes DA7A.
        key = keyText.substring(1, keyText.length() - 1); // schaut wie ein Key aus, also ohne Klammer

        // Patterns are tried in this order and the first match decides, so a key fitting more than
        // one pattern is read as a single value.
        if (EINZELWERT_PATTERN.matcher(key).matches()) { // einfaches Werte-Elemnt
            return readSingleValue(key);
        } else if (WERTELISTE_PATTERN.matcher(key).matches()) { // Wertelisten-Element
            return readValueList(key);
        } else if (LISTENBINDER_PATTERN.matcher(key).
                matches()) {
            return readGraphBinder(key);
        } else if (EINZELWERTVP_PATTERN.matcher(key).matches()) { // einfaches Werte-Elemnt
            return readSingleValue(key);
        }

        // unbekannter Identifizierer
        CTrans msg = new CTrans(new Object[]{LINE.getTranslation(), " ", lineReader.getLineNumber(), ": ", UNKNOWN_MEASURED_VALUE_IDENTIFIER.getTranslation(), " [", key, "]\n"});
        // Optionen: einmalig oder immer als Einzelwert, Werteliste bzw. Listenbinder einlesen, oder nicht einlesen
        String[] options = new String[]{READ_AS_SINGLE_VALUE.getTranslation(), READ_AS_VALUE_LIST.getTranslation(), READ_AS_LIST_BINDER.getTranslation(), ALWAYS_READ_AS_SINGLE_VALUE.getTranslation(), ALWAYS_READ_AS_VALUE_LIST.getTranslation(), ALWAYS_READ_AS_LIST_BINDER.getTranslation(), READ_NOT.getTranslation()};
        Object chosen;
        // The dialog appears only while no "always" option has been chosen.
        if (alwaysTreadUnknownsOptionIndex == null) {
            if (initialOptionUnknownIdentifier == null) {
                initialOptionUnknownIdentifier = options[0];
            }
            chosen = JOptionPane.showInputDialog(null, msg + "\n" + HOW_SHALL_THE_VALUES_BE_PARSED.getTranslation(), instrument.getExternalInstrumentFile().getName() + ": " + UNKNOWN_MEASURED_VALUE_IDENTIFIER.getTranslation(), JOptionPane.QUESTION_MESSAGE, IDAIcons.getIconLED("stop"), options, initialOptionUnknownIdentifier);
        } else {
            chosen = options[alwaysTreadUnknownsOptionIndex];
        }

        log.trace(msg.getTranslationLog() + "; " + " chosen option for read in:" + chosen);
        // A cancelled dialog gives null and the do-not-read option matches no branch; both end in
        // false, so readData warns about this key.
        if (chosen != null) {
            initialOptionUnknownIdentifier = (String) chosen;
            if (chosen.equals(options[0])) {
                return readSingleValue(key);
            } else if (chosen.equals(options[1])) {
                return readValueList(key);
            } else if (chosen.equals(options[2])) {
                return readGraphBinder(key);
            } else if (chosen.equals(options[3])) {
                // Stores the index of the matching one-time option, so later unknown keys take
                // this branch without asking.
                alwaysTreadUnknownsOptionIndex = 0;
                return readSingleValue(key);
            } else if (chosen.equals(options[4])) {
                alwaysTreadUnknownsOptionIndex = 1;
                return readValueList(key);
            } else if (chosen.equals(options[5])) {
                alwaysTreadUnknownsOptionIndex = 2;
                return readGraphBinder(key);
            }
        }
        return false;

    }

    /**
     * Analysiert und erhält Informationen über die aktuelle Zeile.
     */
    static class LineAnalyser {

        /**
         * Tokens of the line's leading numeric run, commas turned into dots; null when the line
         * has no such run.
         */
        public String[] floats;
        /**
         * Whatever follows the numeric run, trimmed, or the whole line when its first character is
         * not numeric; null for a purely numeric line.
         */
        public String text;
        public final String line;

        /**
         * Splits a line at its first character that is not a digit, dot, comma, space, minus or
         * plus. Example: "12,5 3.0 (ungenau)" gives floats "12.5" and "3.0" with text "(ungenau)";
         * "[DA7A]" gives text only; "4,5" gives floats "4.5" and no text. A null or empty line
         * leaves both fields null, so it is neither a key nor a value line.
         */
        public LineAnalyser(String line) {
            this.line = line;
            if (line == null) {
                return;
            }
            if (line.isEmpty()) {
                return;
            }

            int anz = line.length();
            char[] c = new char[anz];

            line.getChars(0, line.length(), c, 0);

            String floatStr = null; // Speicherung des einen Float, bzw. der Liste von Floats. Bei Liste direkt per split zerteilen.
            int count = 0;
            for (int i = 0; i < c.length; i++) {
                if (Character.isDigit(c[i]) || (c[i] == '.') || (c[i] == ',') || (c[i] == ' ') || (c[i] == '-') || (c[i] == '+')) {
                    count++;
                } else // hier war ein String-Suffix
                {
                    if (count > 0) {
                        // The run starts at index 0, so this is the whole numeric prefix.
                        floatStr = line.substring(i - count, i).replace(',', '.');
                        text = line.substring(i).trim();
                    } else {
                        text = line;
                    }
                    break;
                }
            }
            // No other character was met, so the whole line is numeric.
            if (count == anz) {
                floatStr = line.replace(',', '.');
                text = null;
            }

            if ((floatStr == null) || floatStr.isEmpty()) {
                floats = null;
            } else {
                // Both callers trim the line first, so the split yields no leading empty token;
                // tokens such as "-" pass the scan and only fail later in Float.parseFloat.
                floats = floatStr.split("[\\s]+"); // \\s Whitespace  + soviele WS wie sie wollen
            }
        }

        public boolean isKey() {
            // A line with a numeric prefix is never a key, even if a bracket follows the numbers.
            return isTextLine() && text.startsWith("[");
        }

        public boolean isFloatValueLine() {
            return !(floats == null || (floats.length == 0));
        }

        public boolean isTextLine() {
            return !isFloatValueLine() && (text != null);
        }

        @Override
        public String toString() {
            if ((floats != null) && (!(floats.length == 0))) {
                return floats.length + " mal Float:" + Arrays.toString(floats) + (text != null ? " ; Textsuffix:" + text : "");
            } else if (text != null) {
                return "Textzeile:" + text;
            } else {
                return null;
            }
        }
    }

    private boolean readNextLine() throws IOException {
        // Advances currentLineStruct to the next trimmed line, or sets it to null and returns
        // false at end of input or when no reader was opened.
        String line = lineReader != null ? lineReader.readLine() : null;
        if (line != null) {
            currentLineStruct = new LineAnalyser(line.trim());
            return true;
        } else {
            currentLineStruct = null;
            return false;
        }
    }

    /**
     * Reads the line after the key without moving past it; readData's loop steps over that line
     * afterwards. Only the first number of the line is used.
     */
    private boolean readSingleValue(String key) throws NumberFormatException, IOException {

        String floatStr = null;
        String endText = null;
        if (currentLineStruct != null) {
            if (currentLineStruct.floats != null) {
                floatStr = currentLineStruct.floats[0];
            }
            endText = currentLineStruct.text;
        }
        ProtocolConfigs pc = ProtocolConfigs.getInstance();
        ProtocolEntry pe = pc.getEntry(key);
        // Keys unknown to every protocol are skipped but count as read, so no warning follows.
        if (pe == null) {
            log.trace("SDA value '" + floatStr + "' with ID '" + key + "' ignored, because it does not occur in any protocol");
            return true;
        }
        if ((floatStr != null) && !floatStr.isEmpty()) {
            MeasuredValue mw = new MeasuredValue();
            mw.setId(key);
            mw.setValue(floatStr);
            // Only a parenthesised suffix becomes a remark, e.g. "12.5 (geschätzt)"; any other
            // suffix is dropped.
            if ((endText != null) && endText.startsWith("(") && endText.endsWith(")")) {
                mw.setRemarks(endText);
            }
            instrument.getMeasuredValues().put(key, mw);
            return true;
        } else if (endText != null) {
            // A text-only line that is not a key is stored as the value string itself.
            if (endText.charAt(0) != '[') {
                MeasuredValue mw = new MeasuredValue();
                mw.setId(key);
                mw.setValue(endText);

                instrument.getMeasuredValues().put(key, mw);
                return true;
            } else // key gefunden, aber kein Float -- entweder defekt, oder mehrzeilig
            {
                // The value line is itself a key, so that element is read here; the outer key
                // still ends in false and readData warns about it.
                readDataElement();
            }
        }
        return false;
    }

    /**
     * Joins slots beginIndex to endIndex inclusive: earlier slots are added with a trailing line
     * break only when non-empty, the last slot is added as is when not null. E.g. slots 7-9
     * holding "A", null, "C" give "A\nC"; with slot 9 null the result is "A\n".
     */
    private static String cancatStringWithBreaks(String[] a, int beginIndex, int endIndex) {
        StringBuilder sb = new StringBuilder();
        for (int i = beginIndex; i < endIndex; i++) {
            if ((a[i] != null) && !a[i].isEmpty()) {
                sb.append(a[i]).append("\n");
            }
        }
        if (a[endIndex] != null) {
            sb.append(a[endIndex]);
        }

        return sb.toString();
    }

    /**
     * Takes one x/y point from the line after the key, a missing y becoming 0 with a warning. A
     * non-numeric line, or a suffix that checkIgnoreLine rejects, returns false, so no point is
     * stored and readData warns.
     */
    private boolean readGraphBinder(String key) throws NumberFormatException, IOException {
        if ((currentLineStruct != null) && currentLineStruct.isFloatValueLine()) {
            Float x = Float.parseFloat(currentLineStruct.floats[0]);
            Float y;
            if (currentLineStruct.floats.length > 1) {
                y = Float.parseFloat(currentLineStruct.floats[1]);
            } else {
                y = 0.f;
                int ln = lineReader.getLineNumber();
                String sn = instrument.getExternalInstrumentFile().getName();
                log.warn(MISSING_Y_VALUE_GOT_REPLACED.getTranslationLog(new Object[]{sn, ln}));
                UMH.warn(MISSING_Y_VALUE_GOT_REPLACED.getTranslation(new Object[]{sn, ln}));
            }

            // zusätzliche Abprüfungen, ob die Zeile verwendet werden soll, oder ignoriert wird, da Fehlerhaft oder ungenau vermessen
            if ((currentLineStruct.text != null) && checkIgnoreLine()) {
                return false;
            }

            if ((x != null) && (y != null)) {
                ArchingBindPoint b = new ArchingBindPoint(x, y);
                graphBinder.put(key, b);
                return true;
            }
        }
        return false;
    }

    /**
     * Prüft anhand des Textsuffixes der aktuellen Zeile, ob die Zeile
     * gesondert behandelt werden muss.
     */
    private boolean checkIgnoreLine() {
        // Passes the suffix, the raw line and the reader to SDADataSupport; in both callers true
        // means the point is dropped.
        return SDADataSupport.checkIgnoreLine(currentLineStruct.text, instrument, lineReader, currentLineStruct.line);
    }

    /**
     * Collects consecutive numeric lines as x-to-y entries of a new Graph until the first
     * non-numeric line or end of file, leaving currentLineStruct there so readData can handle a
     * following key at once. A repeated x replaces the earlier y, and a list that ends up empty is
     * not stored and returns false.
     */
    private boolean readValueList(String key) throws NumberFormatException, IOException {
        key = key.trim();
        Graph wl = new Graph(key);

        while ((currentLineStruct != null) && currentLineStruct.isFloatValueLine()) {
            if (currentLineStruct.floats.length < 2) {
                // A line with fewer than two numbers is skipped rather than ending the list; at
                // end of file the loop stops.
                if (readNextLine()) {
                    continue;
                } else {
                    break;
                }
            }
            Float x = Float.parseFloat(currentLineStruct.floats[0]);
            Float y = Float.parseFloat(currentLineStruct.floats[1]);

            // zusätzliche Abprüfungen, ob die Zeile verwendet werden soll, oder ignoriert wird, da Fehlerhaft oder ungenau vermessen
            boolean wertOk = true;
            if (currentLineStruct.text != null) {
                // In value lists, a point with a text suffix is dropped when checkIgnoreLine
                // returns true.
                wertOk = !checkIgnoreLine();
            }

            if (wertOk) {
                // Feld in Liste einfügen
                if ((x != null) && (y != null)) {
                    wl.getMap().put(x, y);
                }
            }
            if (readNextLine()) {
                continue;
            } else {
                break;
            }
        }
        if (!wl.getMap().isEmpty()) {
            instrument.getGraphs().put(key, wl);
            return true;
        }
        return false;
    }
}
