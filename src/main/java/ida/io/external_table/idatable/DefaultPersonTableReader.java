/*
 * Reads person rows from a semicolon-separated table into Person objects and then resolves the ID
 * references between rows into links. The constructor looks for a picture folder named after the
 * table file plus "_data". It gets import settings from the caller or, failing that, from
 * ImportSettingsDialog. When onlyTable is set, or no settings are obtained, no PersonTableMapper
 * is created and isInitialized reports false. readTable converts ".txt" input to ".csv" first.
 * readBean hands each row map to the mapper, which keeps an ID map and a raw row map. linkAll
 * passes both maps to IDATableLinkReader, so it must run after all rows are read. Header
 * validation depends on the mapper's prefix.
 */
package ida.io.external_table.idatable;

import ida.data.person.Person;
import ida.io.external_table.AbstractTableReader;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultPersonTableReader extends AbstractTableReader<Person> {
    private static final Logger log = Logger.getLogger(DefaultPersonTableReader.class);

    private final PersonTableMapper mapper;

    private File fileToLoad;

    /**
     * Imports a file.
     * 
     * @param file
     *          the table file to read
     * @return the persons read from the file
     */
    public static List<Person> importPersonContainerFile(File file) {
        log.debug("importExcel for external table started from file " + file.getAbsolutePath());

        // Passing false for onlyTable means settings come from the dialog and a mapper is built
        // when the dialog returns settings.
        return new DefaultPersonTableReader(file, false).readBeans();
    }

    /**
     * Needs an initialized reader: mapper is null in table-only mode or when no settings were
     * obtained.
     */
    @Override
    public String getPrefix() {
        return mapper.getPrefix();
    }

    @Override
    public String[][] readTable() {
        // text files are converted to a csv file next to them, which is then read instead
        File f = getFile();
        String fn = f.getName().toLowerCase();
        if (fn.endsWith(".txt")) {
            String p = f.getAbsolutePath();
            File target = new File(p.substring(0, p.length() - 4) + ".csv");
            if (TxtToCSVTransformer.toCSV(f, target, null)) {
                fileToLoad = target;
            }
        }

        return super.readTable();
    }

    /**
     * Null settings make the three-argument constructor ask ImportSettingsDialog, unless onlyTable
     * is set.
     */
    public DefaultPersonTableReader(File fileToLoad, boolean onlyTable) {
        this(fileToLoad, onlyTable, null);
    }

    public DefaultPersonTableReader(File fileToLoad, boolean onlyTable, ImportSettings settings) {
        this.fileToLoad = fileToLoad;

        // Table-only mode skips the picture-folder search and the settings, leaving mapper null,
        // so readBean, getPrefix and linkAll cannot be used.
        if (onlyTable) {
            mapper = null;
            return;
        }

        // ----------------------------------------------------------------------------
        // determine path with pictures
        // ----------------------------------------------------------------------------
        String path = fileToLoad.getParent();
        String fn = fileToLoad.getName();
        // Drops the extension, e.g. "persons12.xls" becomes "persons12"; a name without a dot is
        // kept whole.
        int exIdx = fn.lastIndexOf('.');
        if (exIdx != -1) {
            fn = fn.substring(0, exIdx);
        }
        // First candidate is "<parent>/persons12_data".
        File dataPath = new File(path + File.separator + fn + "_data");
        if (!dataPath.isDirectory()) {
            // retry without trailing digits of the file name
            int i;
            // Stops at the last non-digit, e.g. for "persons12" the loop ends with i = 6, so the
            // retry uses "persons_data"; an all-digit name leaves i = -1 and retries "_data".
            for (i = fn.length() - 1; i >= 0; i--) {
                if (!Character.isDigit(fn.charAt(i))) {
                    break;
                }
            }

            // If the name has no trailing digits there is nothing to retry, so no picture folder
            // is used.
            if (i != fn.length() - 1) {
                dataPath = new File(path + File.separator + fn.substring(0, i + 1) + "_data");
                if (!dataPath.isDirectory()) {
                    dataPath = null;
                }
            } else {
                dataPath = null;
            }
        }
        // -----------------------------------------------------------------------------------
        // -----------------------------------------------------------------------------------
        if (settings == null) {
            // The dialog receives the folder found here, which may be null, and may itself return
            // null.
            settings = ImportSettingsDialog.readImportSettings(dataPath, fileToLoad);
        } else {
            // A data path already set by the caller wins; the found folder is used only to fill a
            // missing one.
            if (settings.getDataPath() == null) {
                settings.setDataPath(dataPath);
            }
        }
        // Without settings the reader stays uninitialized rather than failing.
        if (settings == null) {
            mapper = null;
            return;
        }

        mapper = new PersonTableMapper(settings);
    }

    public void setShowHTMLFormat(int begin) {
        // Ignored when the reader has no mapper.
        if (mapper != null) {
            mapper.setShowHTMLFormat(begin);
        }
    }

    @Override
    public boolean isInitialized() {
        return mapper != null;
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
    public Class<Person> getBeanClass() {
        return Person.class;
    }

    @Override
    public void linkAll() {
        // Person-to-person links come from the mapper's ID and row maps, which are filled only
        // while readBeans maps rows, so this must follow the row read.
        super.linkAll();

        IDATableLinkReader linkReader
                = new IDATableLinkReader(mapper.idMap, mapper.excelMap);
        linkReader.linkAll();
    }

    /**
     * is the given file supported by this table reader?
     */
    public static boolean isSupportedTableFile(File f) {
        String fn = f.getName().toLowerCase();
        if (!(fn.endsWith(".xls") || fn.endsWith(".xlsx") || fn.endsWith(".txt") || fn.endsWith(".csv"))) {
            return false;
        }
        // Matches by substring of the lowercased name, e.g. "Personen_2020.csv" is supported.
        if(fn.contains("person") || fn.contains("luetgen")) {
            return true;
        }
        return false;
    }

    @Override
    public Person readBean(Map<String, String> beanMap, int rowIdx) {
        // The row index is not passed on; the mapper works from the row map alone.
        return mapper.readBean(beanMap);
    }

    @Override
    public int getNrOfHeaderColumns() {
        return 1;
    }

    @Override
    protected boolean validateHeaderColumns(String[] header) {
        // For the "LD" prefix, the header must match a fixed list of expected cells; any other
        // prefix is checked against no explicit list.
        if (getPrefix().equals("LD")) {
            String[] expected =
                    new String[]{"COUNTIF(W2:BG8205,\">0\")", "COUNTIF(W2:BG6022,\">0\")", "DURCHGESEHEN", "Verknüpfungen:"};
            return PersonImportTableKeys.checkCols(header, expected);
        } else {
            return PersonImportTableKeys.checkCols(header, null);
        }
    }

}
