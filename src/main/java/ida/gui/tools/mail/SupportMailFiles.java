package ida.gui.tools.mail;

import ida.base.ApplicationLogService;
import ida.base.config.PathResolver;
import ida.base.gui.basement.UMH;
import ida.base.io.PropertyIO;
import ida.core.ApplicationServices;
import ida.core.ConfigFolderInfo;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.folders.FolderStructurer;
import ida.folders.IDAFolder;
import ida.gui.tools.importexport.BeanExport;
import ida.io.persistence.PersistenceMakros;
import ida.io.xml.beans.instrument.InstrumentXMLWriter;
import ida.io.xml.beans.person.PersonXMLWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Builds the attachment list for a support mail from the dialog's current choices, writing
 * temporary files under getSupportMailTmpPath().
 */
public class SupportMailFiles
{
    private final static Logger log = org.apache.log4j.Logger.getLogger(SupportMailFiles.class);
    protected static final Trans OBJECT_X_DOES_NOT_EXIST = SupportMailDialog.OBJECT_X_DOES_NOT_EXIST;

    private final SupportMailDialog dialog;

    private final String mailText;

    public SupportMailFiles(SupportMailDialog dialog, String mailText)
    {
        this.dialog = dialog;
        this.mailText = mailText;
    }

    /**
     * Gathers the files and folders to be attached to the email.
     * @param nameBase
     *            the base name for the created files
     * 
     * @return list of attachments
     */
    public List<Object> gatherAttachments(String nameBase)
    {
        // Holds a mix of IDAFolder entries (config, logs, instruments, persons) and plain File
        // entries for the generated text and properties files.
        List<Object> list = new ArrayList<>();

        // Configuration
        if (this.dialog.attachConfigBox.isSelected())
        {
            ConfigFolderInfo info = ConfigFolderInfo.getInfo();
            if (info != null)
            {
                IDAFolder folderStructure = new FolderStructurer().getFolderStructure(info.getConfigPath(), info.getAllConfigFiles());
                list.add(folderStructure);
            }
        }
        // logging files
        IDAFolder logFolder = new IDAFolder("logs");

        // An error in this session needs only the live log file of the "ida" appender. Otherwise
        // all log files since the date chosen in the dialog are collected.
        if (this.dialog.errorOccuredInThisSessionBox.isSelected())
        {
            FileAppender fa = ApplicationLogService.getFileAppender("ida");
            if (fa != null)
            {
                logFolder.getChildren().add(new File(fa.getFile()));
            }
        } else {
            Calendar c = this.dialog.logTimeChooser.getCalendar();
            if (c != null)
            {
                File[] logFiles = ApplicationLogService.getLogFilesSince(c);
                if (logFiles != null && logFiles.length != 0)
                {
                    logFolder.getChildren().addAll(Arrays.asList(logFiles));
                }
            }
        }
        // The error log is attached in both cases, but only if its file exists.
        FileAppender fa = ApplicationLogService.getFileAppender("idaErrorLog");
        if (fa != null)
        {
            File f = new File(fa.getFile());
            if (f.exists())
            {
                logFolder.getChildren().add(f);
            }
        }
        // The logs folder is left out entirely when it would be empty.
        if (!logFolder.getChildren().isEmpty())
            list.add(logFolder);

        // Instruments
        List<File> instrumentList = this.gatherInstruments();

        if (instrumentList != null && !instrumentList.isEmpty())
        {
            IDAFolder instruments = new IDAFolder("instruments");
            instruments.getChildren().addAll(instrumentList);
            list.add(instruments);
        }

        // persons
        List<File> personList = this.gatherPersons();
        if (personList != null && !personList.isEmpty())
        {
            IDAFolder persons = new IDAFolder("persons");
            persons.getChildren().addAll(personList);
            list.add(persons);
        }
        // mailText
        addIfExists(createMailFile(nameBase), list);

        addIfExists(createSystemEnvFile(nameBase), list);
        addIfExists(createSystemPropertiesFile(nameBase), list);
        addIfExists(createRegNodeFile(nameBase), list);
        return list;

    }

    private void addIfExists(File file, List<Object> list)
    {
        if (file != null && file.exists())
        {
            list.add(file);
        }
    }

    /**
     * Creates the file for the support mail information.
     * 
     * @param nameBase
     *            base name for the file
     * @param fileName
     *            file name addition for the file
     * @return the file to put the info into
     */
    private File createSupportMailFile(String nameBase, String fileName)
    {
        File zipFolder = getSupportMailTmpPath();
        if (!zipFolder.exists() && !zipFolder.mkdirs())
        {
            log.warn("Could not create directory under " + zipFolder.getAbsolutePath());
        }

        // For example nameBase "support" with "mail" gives ".../supportMails/support_mail.txt",
        // and with "registry.properties" gives "support_registry.properties". Names not ending in
        // ".properties" get ".txt" appended.
        String fn = zipFolder.getAbsolutePath() + File.separatorChar + nameBase + "_" + fileName;
        if (!fn.endsWith(".properties"))
        {
            fn += ".txt";
        }
        return new File(fn);
    }

    /**
     * Creates a file for the mail text message.
     * 
     * @param nameBase
     *            the base name for the file
     * @return the file
     */
    private File createMailFile(String nameBase)
    {
        File mailFile = this.createSupportMailFile(nameBase, "mail");
        BufferedWriter bw = null;
        try
        {
            // Only a newly created file is used. If a file with this name already exists, no mail
            // text file is attached.
            if (!mailFile.createNewFile())
            {
                log.error("Could not create file under " + mailFile.getAbsolutePath());
                return null;
            }
        }
        catch (IOException e1)
        {
            log.warn("cannot create mail text file in '" + mailFile.getAbsolutePath() + "'", e1);
            return null;
        }
        try
        {
            bw = new BufferedWriter(new FileWriter(mailFile));
            bw.write(this.mailText);
        }
        catch (IOException e)
        {
            log.warn("Failed to open file writer to " + mailFile.getAbsolutePath(), e);
            return null;
        }
        finally
        {
            // The writer is closed on every path, including the early return after a write
            // failure.
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (IOException e)
                {
                    log.warn("Failed to close file writer to " + mailFile.getAbsolutePath(), e);
                }
            }
        }
        return mailFile;
    }

    /**
     * Creates the file for the system information for the support email.
     * 
     * @param nameBase
     *            the base name of the file
     * @return The file or null, if the file could not be created
     */
    private File createSystemPropertiesFile(String nameBase)
    {
        File systemPropertiesFile = this.createSupportMailFile(nameBase, "system.properties");
        if (ApplicationServices.writeSystemProperties(systemPropertiesFile))
        {
            // Null tells addIfExists to skip the attachment when the properties could not be
            // written.
            return systemPropertiesFile;
        }
        return null;
    }

    /**
     * Writes the settings made in the registry to a file called
     * "registry.properties". This file can then be sent by mail for diagnosis
     * purposes.
     * 
     * @param nameBase
     *            the base name for the file
     * @return the file meant for the settings of the registry
     */
    private File createRegNodeFile(String nameBase)
    {
        File regPropertiesFile = this.createSupportMailFile(nameBase, "registry.properties");

        Properties regProperties = new Properties();
        try
        {
            Preferences idaPrefs = PathResolver.getIdaPrefs();
            // Copies every key of the preferences node into a flat properties file. On a read or
            // write failure the error is logged, and the file is returned anyway, so addIfExists
            // decides from its existence.
            for (String child : idaPrefs.keys())
            {
                regProperties.put(child, idaPrefs.get(child, null));
            }
            PropertyIO prop = new PropertyIO();
            prop.writePropertyFile(regPropertiesFile, regProperties);
        }
        catch (IOException | BackingStoreException e)
        {
            log.error("Cannot store registry information for support mail into file " + regPropertiesFile.getName(), e);
        }
        return regPropertiesFile;
    }

    /**
     * Creates the file for the system environment variables for the support email.
     * 
     * @param nameBase
     *            the base name of the file
     * @return The file meant for the system environment
     */
    private File createSystemEnvFile(String nameBase)
    {
        File systemInfoFile = this.createSupportMailFile(nameBase, "systemEnvironment.properties");
        // Returned even if writing fails. The existence check in gatherAttachments filters it.
        ApplicationServices.writeSystemEnvironment(systemInfoFile);
        return systemInfoFile;
    }

    /**
     * Writes the given instruments to files.
     * 
     * @return the files
     */
    private List<File> gatherInstruments()
    {
        String[] ids = this.dialog.getInstrumentIDsFromField();
        if (ids == null || ids.length == 0)
        {
            return null;
        }
        PersistenceMakros pm = PersistenceMakros.getInstance();
        if (pm == null)
        {
            return null;
        }
        List<File> iFileList = new ArrayList<>(ids.length);

        File temporaryInstrumentPath = new File(getSupportMailTmpPath().getAbsolutePath() + File.separator + "instruments");
        if (!temporaryInstrumentPath.exists() && !temporaryInstrumentPath.mkdirs())
        {
            log.warn("Could not delete " + temporaryInstrumentPath.getAbsolutePath());
        }
        for (String id : ids)
        {
            // Unlike the dialog's preselection, the full bean is loaded here so the exported XML
            // is complete.
            Instrument instrument = pm.loadBean(Instrument.class, id, BeanPart.ALL);
            if (instrument == null)
            {
                UMH.warn(OBJECT_X_DOES_NOT_EXIST.getTranslation(id));
            }
            else
            {
                // The file is named after the display name, not the ID. Two instruments whose
                // names map to the same file name share one file, and the later one replaces the
                // earlier.
                File tempFile = new File(temporaryInstrumentPath.getAbsolutePath() + File.separator + BeanExport.toFilename(instrument.getDisplayName())
                        + ".xml");
                // An existing file is removed first so that content from an earlier mail is not
                // attached if this write fails.
                if (tempFile.exists())
                {
                    boolean deleted = tempFile.delete();
                    if (!deleted)
                    {
                        log.warn("Could not delete temporary file " + tempFile.getAbsolutePath());
                    }
                }
                boolean written = new InstrumentXMLWriter().writeInstrument(instrument, tempFile);

                // Both the writer's result and the file's presence are required before the file is
                // listed.
                if (written && tempFile.exists())
                {
                    iFileList.add(tempFile);
                }
            }
        }
        return iFileList;
    }

    /**
     * Returns the path where temporary files to be send in the support mail will be written to.
     * @return the temporary path for the support mail
     */
    public static File getSupportMailTmpPath() {
        // Everything the support mail writes goes below this folder, including the "instruments"
        // and "persons" subfolders.
        return new File(PathResolver.getTempDir() + File.separator + "supportMails");
    }

    /**
     * Adds the given persons as separate files in a separated folder.
     * 
     * @return the files with the persons added
     */
    private List<File> gatherPersons()
    {
        // Mirrors gatherInstruments for the persons field, with the same deletion and naming
        // rules.
        String[] ids = this.dialog.getPersonIDsFromField();
        if (ids == null || ids.length == 0)
        {
            return null;
        }
        PersistenceMakros pm = PersistenceMakros.getInstance();
        if (pm == null)
        {
            return null;
        }
        List<File> iFileList = new ArrayList<>(ids.length);

        File temporaryPersonsPath = new File(getSupportMailTmpPath().getAbsolutePath() + File.separator + "persons");
        if (!temporaryPersonsPath.exists() && !temporaryPersonsPath.mkdirs())
        {
            log.warn("Could not create directory " + temporaryPersonsPath.getAbsolutePath());
        }
        for (String id : ids)
        {
            Person person = pm.loadBean(Person.class, id, BeanPart.ALL);
            if (person == null)
            {
                UMH.warn(OBJECT_X_DOES_NOT_EXIST.getTranslation(id));
            }
            else
            {
                File tempFile = new File(temporaryPersonsPath.getAbsolutePath() + File.separator + BeanExport.toFilename(person.getDisplayName()) + ".xml");

                if (tempFile.exists())
                {
                    boolean deleted = tempFile.delete();
                    if (!deleted)
                    {
                        log.warn("Could not delete temporary file " + tempFile.getAbsolutePath());
                    }
                }
                boolean written = new PersonXMLWriter().writePerson(person, tempFile);

                if (written && tempFile.exists())
                {
                    iFileList.add(tempFile);
                }
            }
        }
        return iFileList;
    }
}
