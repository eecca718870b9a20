package ida.io.external_table.idatable;

import ida.base.config.PathResolver;
import ida.core.IDADateFormats;
import ida.data.AbstractIDABean;
import ida.data.person.Person;
import ida.gui.tools.refl.ConverterRegister;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.SQLPersistence;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Hauptklasse für den Import der Luetgendorff-Tabelle.
 */
public class LuetgendorffApp
{
    /**
     * Sorted, duplicate-free messages. They are written at trace level after the table is read.
     */
    private static final Logger log = Logger.getLogger(LuetgendorffApp.class);
    public final static Set<String> specialLogList = new TreeSet<String>();

    private static final String fileName = "Luetgendorff_in_Excel56";
    private static final String EXTENSION = "xls";

    /**
     * Relative to the working directory, so the default input resolves to
     * importe/luetgendorff/Luetgendorff_in_Excel56.xls.
     */
    private static final File baseDir = new File("importe" + File.separator + "luetgendorff");


    protected static File getStaticFile()
    {
        return new File(baseDir, fileName + "." + EXTENSION);
    }

    /**
     * Importiert Excel-Datei und schreibt Personen anschließend in props-Dateien
     * @param args
     */
    public static void main(String[] args)
    {
        // Directories are set up first. An existing persistence instance is kept, and a SQL one is
        // created only if none exists.
        PathResolver.initDirs();
        ConverterRegister.registerConverters();
        PersistenceMakros.initAllowed = true;

        if (PersistenceMakros.getInstance() == null)
            PersistenceMakros.createInstance(SQLPersistence.getInstance());

        List<Person> persons = run(args.length > 0 ? args[0] : null);
        // Colons from the formatted date are replaced because Windows file names cannot contain
        // them. Each run writes into a new directory named after the current time.
        File target = new File(baseDir, "import" + IDADateFormats.formatDate(new Date()).replace(':', '_'));
        target.mkdir();
        AbstractIDABean.writeToFiles(target, persons, false);
    }

    /**
     * Führt den Import der Luetgendorff-Excel-Datei durch
     * @param path optionally alternative datapath
     * @return Liste der importierten Personen
     */
    public static List<Person> run(String path)
    {
        if ("xls".equals("csv"))
            unicodeToCSV();

        File toImport;
        if (path != null)
            toImport = new File(path);
        else
            toImport = getStaticFile();

        // A missing input file stops the import with IllegalArgumentException before any settings
        // or reader are created.
        if (!toImport.exists())
            throw new IllegalArgumentException("File does not exist: " + toImport.getAbsolutePath());

        ImportSettings settings = ImportSettingsDialog.getDefaultImportSettings("LD");
        DefaultPersonTableReader reader = new DefaultPersonTableReader(toImport, false, settings);
        reader.setShowHTMLFormat(-1);
        // The root logger is set to ALL so the trace entries below (special log list, unused
        // files) are actually written.
        Logger.getRootLogger().setLevel(Level.ALL);
        List<Person> persons = reader.readBeans();

        if (specialLogList != null && !specialLogList.isEmpty())
        {
            log.info("listing " + specialLogList.size() + " special log entries:");
            for (String sl : specialLogList)
                log.trace(sl);
        }

        //datafiles und imagefiles feststellen
        logUnusedFiles(settings.getDataPath());

        return persons;
    }

    /**
     * Rekursiv über alle Files gehen und Image-Files, welche nicht verwendet wurden,
     * mit einen Eintrag in die Trace-Datei markieren.
     * @param dir
     */
    private static void logUnusedFiles(File dir)
    {
        // A null data path, or one that cannot be listed (not a directory, I/O error), ends the
        // walk silently. Subdirectories are followed recursively.
        if (dir == null)
            return;

        File[] files = dir.listFiles();
        if (files == null)
            return;

        for (File f : files)
        {
            if (f.isDirectory())
                logUnusedFiles(f);
            else if (!PersonTableMapper.imagesRead.contains(f))
                log.trace("unused file:" + f.getAbsolutePath());
        }
    }

    /**
     * Wandelt eine Unicode-Text-Datei in eine csv-Datei um
     */
    public static void unicodeToCSV()
    {
        File unicodeTxtFile = new File(baseDir.getAbsolutePath() + File.separator + "Luetgendorff_in_Excel56.txt");
        if (!unicodeTxtFile.exists())
        {
            return;
        }

        if (!TxtToCSVTransformer.toCSV(unicodeTxtFile, getStaticFile(), null))
            return;

    }
}
