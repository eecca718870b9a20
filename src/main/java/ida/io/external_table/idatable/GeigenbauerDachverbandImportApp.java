/*
 * Command-line import of the person table at importe/GeigenbauerDACH.xls into SQL-backed
 * persistence. main sets persistence flags, resolves directories, registers converters and
 * installs the SQL persistence instance before reading. It then reads all persons with fixed
 * settings for prefix "ES" and ID generation. Afterwards it logs the collected special log entries
 * and every file under the picture folder that PersonTableMapper did not record as read.
 */
package ida.io.external_table.idatable;

import ida.base.config.PathResolver;
import ida.gui.tools.refl.ConverterRegister;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.SQLPersistence;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GeigenbauerDachverbandImportApp {
    private static final Logger log = Logger.getLogger(GeigenbauerDachverbandImportApp.class);
    private static final boolean EXPORT = false;
    /**
     * Shared sorted set of messages; main lists its entries in sorted order after the import.
     */
    public static final Set<String> specialLogList = new TreeSet<>();
    
    private static final String fileName = "GeigenbauerDACH";
    /**
     * Relative path, so it is resolved against the process's working directory.
     */
    private static final File baseDir = new File("importe");

    protected static File getStaticFile() {
        String EXTENSION = "xls";
        return new File(baseDir, fileName + "." + EXTENSION);
    }

    public static void main(String[] args) {
        PersistenceMakros.initAllowed = true;
        PersistenceMakros.INITIALIZE_PERSISTENCE = false;
        PathResolver.initDirs();
        ConverterRegister.registerConverters();
        PersistenceMakros.createInstance(SQLPersistence.getInstance());
        Logger.getRootLogger().setLevel(Level.ALL);

        // Because explicit settings are passed, the reader shows no dialog and fills the data path
        // itself when these settings lack one.
        ImportSettings settings = ImportSettingsDialog.getDefaultImportSettings("ES");
        settings.setSource("Hallberg");
        settings.setGenerateID(true);

        DefaultPersonTableReader reader = new DefaultPersonTableReader(getStaticFile(), false, settings);
        reader.setShowHTMLFormat(-1);
        reader.readBeans();

        Logger.getRootLogger().setLevel(Level.ALL);
        if(specialLogList != null && !specialLogList.isEmpty()) {
            log.info("listing " + specialLogList.size() + " special log entries:");
            for(String sl: specialLogList) {
                log.trace(sl);
            }
        }

        // settings.getDataPath() is the folder the reader constructor filled in when it was unset,
        // or null, in which case checkDir does nothing.
        checkDir(settings.getDataPath());
    }

    /**
     * logs all files below the given directory which were not read as images.
     */
    private static void checkDir(File dir) {
        if (dir == null) {
            return;
        }
        // Recurses into subdirectories, so files at any depth below the picture folder are
        // checked.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                checkDir(f);
                continue;
            }
            // PersonTableMapper.imagesRead is a static collection of the files consumed as
            // pictures during the import.
            if (PersonTableMapper.imagesRead.contains(f)) {
                continue;
            }
            log.trace("unused file:" + f.getAbsolutePath());
        }
    }

    /**
     * Converts importe/GeigenbauerDACH.txt and writes the result to the path from getStaticFile;
     * it returns early if the text file is absent or the conversion fails.
     */
    public static void unicodeToCSV() {
        File unicodeTxtFile = new File(baseDir.getAbsolutePath()
                + File.separator + "GeigenbauerDACH.txt");
        if (!unicodeTxtFile.exists()) {
            return;
        }
        if (!TxtToCSVTransformer.toCSV(unicodeTxtFile, getStaticFile(), null)) {
            return;
        }
    }
}
