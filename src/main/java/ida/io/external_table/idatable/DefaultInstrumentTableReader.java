/*
 * Reads instrument rows from a semicolon-separated table into Instrument objects through the
 * AbstractTableReader machinery. A ".txt" file is first converted to a ".csv" file beside it, and
 * fileToLoad is switched to that file, so getFile returns the converted file from then on. Each
 * row map goes to an InstrumentTableMapper built once from the import settings. readBeans runs the
 * base read and then linkAll. The static entry point builds a reader with default settings taken
 * from the current user's prefix and name.
 */
package ida.io.external_table.idatable;

import ida.base.gui.basement.UMH;
import ida.config.user.UserData;
import ida.data.instrument.Instrument;
import ida.io.external_table.AbstractTableReader;

import java.beans.PropertyVetoException;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class DefaultInstrumentTableReader extends AbstractTableReader<Instrument> {
    private static final Logger log = Logger.getLogger(DefaultInstrumentTableReader.class);

    /**
     * Message shown to the user when the mapper vetoes a row.
     */
    private final Trans CANNOT_IMPORT
            = new Trans("CANNOT_IMPORT", "Ein Instrument konnte nicht importiert werden");
    /**
     * Not final, because readTable may replace it with the converted ".csv" file, and getFile
     * returns whatever is stored here.
     */
    private File fileToLoad;
    private final InstrumentTableMapper mapper;

    /**
     * Imports a file.
     * 
     * @param file
     *          the table file to read
     */
    public static List<Instrument> importInstrumentContainerFile(File file) {
        log.debug("importExcel for external table started from file " + file.getAbsolutePath());

        return new DefaultInstrumentTableReader(file).readBeans();
    }

    @Override
    public String[][] readTable() {
        // text files are converted to a csv file next to them, which is then read instead
        File f = getFile();
        String fn = f.getName().toLowerCase();
        if (fn.endsWith(".txt")) {
            String p = f.getAbsolutePath();
            // Cuts the four-character ".txt" suffix, which the lowercase check guarantees is
            // present in some letter case, e.g. "/in/Mass.TXT" becomes "/in/Mass.csv".
            File target = new File(p.substring(0, p.length() - 4) + ".csv");
            // Switches to the converted file only when the conversion reports success; otherwise
            // fileToLoad stays the original ".txt".
            if (TxtToCSVTransformer.toCSV(f, target, null)) {
                fileToLoad = target;
            }
        }

        return super.readTable();
    }

    public DefaultInstrumentTableReader(File fileToLoad) {
        this(fileToLoad, null);
    }

    public DefaultInstrumentTableReader(File fileToLoad, ImportSettings settings) {
        this.fileToLoad = fileToLoad;

        // Without explicit settings, the mapper uses the current user's prefix as prefix and the
        // user name as source.
        if (settings == null) {
            settings = ImportSettings.builder().
                    prefix(UserData.getUserPrefix()).
                    source(UserData.getUserName()).
                    build();
        }
        this.mapper = new InstrumentTableMapper(settings);
    }

    @Override
    protected char getColumnSeparator() {
        return ';';
    }

    @Override
    public File getFile() {
        return fileToLoad;
    }

    @Override
    public Class<Instrument> getBeanClass() {
        return Instrument.class;
    }

    /**
     * reads the instruments from the file and links them.
     */
    @Override
    public List<Instrument> readBeans() {
        List<Instrument> instruments = super.readBeans();
        // Linking starts only after the base read has returned every row's bean.
        linkAll();
        return instruments;
    }

    /**
     * is the given file supported by this table reader?
     */
    public static boolean isSupportedTableFile(File f) {
        // Only spreadsheet or text extensions qualify, checked case-insensitively.
        String fn = f.getName().toLowerCase();
        if (!(fn.endsWith(".xls") || fn.endsWith(".xlsx") || fn.endsWith(".txt") || fn.endsWith(".csv"))) {
            return false;
        }

        // The lowercased name must also contain one of these words, e.g. "Gitarre_Mass.xlsx"
        // passes and "Bass.xlsx" does not.
        return (fn.contains("mass") || fn.contains("maß")
                || fn.contains("gitarre") || fn.contains("violin"));
    }

    @Override
    public int getNrOfHeaderColumns() {
        return 4;
    }

    @Override
    public Instrument readBean(Map<String, String> beanMap, int rowIdx) {
        // A PropertyVetoException from the mapper is logged, shown to the user, and turns that row
        // into a null result instead of aborting the read.
        try {
            return mapper.readBean(beanMap, rowIdx);
        } catch (PropertyVetoException e) {
            log.error("cannot import instrument", e);
            UMH.error(CANNOT_IMPORT.getTranslation(), e);
            return null;
        }
    }

}
