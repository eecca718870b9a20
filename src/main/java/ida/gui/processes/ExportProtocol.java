/*
 * Exports instruments' measurement values as a semicolon-separated text file, and, through a
 * static entry point, writes a graph's grid as CSV or XYZ. callProcess returns a protocol chooser
 * panel whose listener passes the chosen values to exportVPChosen. That method asks for a target
 * file and builds a matrix with instruments as rows and measured values as columns, passing on the
 * approximator picked in the panel. Both paths share getExportFile and writeCSV. The static fields
 * fileKey and lastUsedFileFilter hold, across all instances, the config key for the last export
 * folder and the filter chosen in the most recent approved dialog.
 */
package ida.gui.processes;

import ida.base.IDAIcons;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.filepaths.FileConfig;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.base_components.protocol.ChooseProtocolHelper;
import ida.gui.base_components.protocol.ExtendedChooseProtocolPanel;
import ida.gui.base_components.protocol.MatrixSortType;
import ida.gui.base_components.protocol.ProtocolMatrix;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.math.stats.MissingMatrixValuesApproximator;
import ida.math.stats.MissingMatrixValuesApproximatorEnum;
import ida.properties.PropertyKey;
import ida.protocols.ProtocolEntry;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * (Export von) Vermessungsprotokolle: exportiere Messreihen in csv datei. Aus den Messreihen koennen mehrere (vielleicht sogar
 * unterschiedliche) Messgroessen gewählt werden. Values, die nicht besetzt sind (sprich in mindestens einer Messreihe nicht vorkommen)
 * können über den gewählten Approximator ergänzt werden.
 *
 */
public class ExportProtocol implements BeansProcess<Instrument> {

    /**
     * Name under which FileConfig stores the folder offered as the starting point of the save
     * dialog.
     */
    private static final String FILE_PATH_CONFIG_KEY = "EXPORT_MEASUREMENT";

    protected static final Trans EXPORT_AS = new Trans("EXPORT_AS", "Exportieren als...");
    private static final Trans EXPORT_MEASUREMENT_PROTOCOLS_TO_CSV = new Trans("EXPORT_MEASUREMENT_PROTOCOLS_TO_CSV", "Export Vermessungsprotokolle->CSV");
    private static final Trans NO_VALUES_CHOSEN = new Trans("NO_VALUES_CHOSEN", "Keine Werte gewählt, Vorgang wird abgebrochen");
    private static final Trans INSTRUMENT = new Trans("INSTRUMENT", "Instrument");
    protected static final Trans CANNOT_WRITE_TO_FILE = new Trans("CANNOT_WRITE_TO_FILE", "Datei '%s' kann nicht geschrieben werden. Bereits geöffnet?");
    protected static final Trans ERROR_WRITING_TO_FILE = new Trans("ERROR_WRITING_TO_FILE", "Fehler beim Schreiben auf '%s'.");

    /**
     * Line ends of the protocol export follow the platform's line separator.
     */
    private static final String lineSeparator = System.getProperty("line.separator");
    
    private BeansProcessParent parent;

    @Override
    public void setParent(BeansProcessParent parent) {
        this.parent = parent;
    }
    private static final Logger log = Logger.getLogger(ExportProtocol.class);

    
    /**
     * Set by callProcess and read by both exportVPChosen methods for sort and approximation
     * settings, so both must run after callProcess.
     */
    private ExtendedChooseProtocolPanel chooseProtocolPanel;
    
    @Override
    public ExtendedChooseProtocolPanel callProcess(Instrument[] instruments) {
        chooseProtocolPanel = new ExtendedChooseProtocolPanel(EXPORT_AS);
        chooseProtocolPanel.setInstruments(instruments);
        chooseProtocolPanel.addProtocolChooserListener((e) -> exportVPChosen(e.getValues(), e.getChosenEntrys()));
        return chooseProtocolPanel;
    }

    /**
     * Listener target: with no values it reports this and closes a window parent; otherwise it
     * reads the sort orders, asks for a file and exports with exportOnlyIds set to false.
     */
    public void exportVPChosen(TreeMap<Instrument, List<MeasuredValue>> chosenValues, List<ProtocolEntry> chosenEntrys) {
        if (chosenValues == null || chosenValues.isEmpty()) {
            log.info(NO_VALUES_CHOSEN.getTranslationLog());
            UMH.blockingInfo(NO_VALUES_CHOSEN.getTranslation());
            if (parent != null && parent instanceof Window) {
                ((Window)parent).dispose();
            }
            return;
        }
        MatrixSortType colSort = chooseProtocolPanel.getMatrixSortTypeColumn();
        MatrixSortType rowSort = chooseProtocolPanel.getMatrixSortTypeRow();

        Component owner;
        // The file dialog is owned by the parent when the parent is a component, otherwise by the
        // main frame.
        if (parent instanceof Component) owner = (Component) parent;
        else owner = Application.getApp().getMainFrame();
        
        File exportFile = getExportFile(owner, "vpExport.csv");
        // A cancelled dialog returns null and ends the export without a message.
        if (exportFile == null) return;
        exportVPChosen(chosenValues, chosenEntrys, colSort, rowSort, exportFile, false);
    }

    public void exportVPChosen(TreeMap<Instrument, List<MeasuredValue>> chosenValues, List<ProtocolEntry> chosenEntrys, MatrixSortType colSort, MatrixSortType rowSort, File exportFile, boolean exportOnlyIds) {
        // Stays null, and is passed on as null, when the panel has no approximator selected.
        MissingMatrixValuesApproximator mmva = null;
        MissingMatrixValuesApproximatorEnum mmvae = chooseProtocolPanel.getMissingMatrixValuesApproximatorEnum();
        if (mmvae != null) {
            mmva = mmvae.getMissingMatrixValuesApproximator();
        }
        ProtocolMatrix protocolMatrix = ChooseProtocolHelper.getProtocolMatrix(mmva, chosenValues, chosenEntrys, exportOnlyIds);
        // clone() copies only the outer arrays, so the sort below works on copies of the name
        // arrays and of the row array; the inner rows of origMatrix stay shared with the matrix.
        String[] colNames = protocolMatrix.getMeasuredValueNames().clone();
        String[] rowNames = protocolMatrix.getInstrumentNames().clone();
        Double[][] origMatrix = protocolMatrix.getOriginalWithoutNull().clone();

        ChooseProtocolHelper.sort(colSort, rowSort, colNames, rowNames, null, null, origMatrix);

        // The header holds the translated word Instrument, then each column name, with every cell
        // closed by a semicolon, including the last.
        StringBuilder buffer = new StringBuilder(INSTRUMENT.getTranslation());
        buffer.append(";");
        for(String colName : colNames) {
            buffer.append(colName).append(";");
        }
        buffer.append(lineSeparator);
        for(int r = 0; r < rowNames.length; r++) {
            buffer.append(rowNames[r]).append(";");
            for(int c = 0; c < colNames.length; c++) {
                Double val = origMatrix[r][c];
                // Null cells become NaN and the decimal point becomes a comma, so a row A with 1.5
                // and null is written as A;1,5;NaN; .
                String s = val != null ? val.toString() : "NaN";
                s = s.replace('.', ',');
                buffer.append(s);
                buffer.append(";");               
            }
            buffer.append(lineSeparator);
        }
        
        String toWrite = buffer.toString();

        try {
            // A FileNotFoundException, for example for a file held open elsewhere, becomes a
            // warning; writeCSV handles other write errors itself.
            writeCSV(exportFile, toWrite);
        } catch(FileNotFoundException e) {
            UMH.warn(CANNOT_WRITE_TO_FILE.getTranslation(exportFile.getAbsolutePath()));
        }
    }

    private static final Trans CSV = new Trans("CSV", "Comma-separated values (*.csv)");
    private static final Trans XYZ = new Trans("XYZ", "XYZ-Format (*.xyz)");
    
    /**
     * Created lazily by getExportFile; exportArching reads it only after getExportFile has run, so
     * it is set by then.
     */
    private static PropertyKey<File> fileKey;
    /**
     * Filter that was current when the last save dialog was approved; exportArching compares it
     * with its own XYZ filter.
     */
    private static transient FileFilter lastUsedFileFilter = null;
    
    /**
     * Static entry for graphs: offers XYZ and CSV filters, proposes name.csv, writes the grid in
     * the chosen format and stores the target folder for the next dialog.
     */
    public static void exportArching(Graph graph, String name) {
        FileFilter csvFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() || file.getName().endsWith(".csv");
            }

            @Override
            public String getDescription() {
                return CSV.getTranslation();
            }
        };
        FileFilter xyzFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() || file.getName().endsWith(".xyz");
            }

            @Override
            public String getDescription() {
                return XYZ.getTranslation();
            }
        };
        // setFileFilter makes each filter current in turn, so csvFilter, passed last, is
        // preselected.
        File exportFile = getExportFile(WindowTools.getActiveWindow(), name+".csv", xyzFilter, csvFilter);
        if (exportFile == null) return;
        try {
            boolean csv = true;
            // The chosen filter wins, so picking the XYZ filter writes XYZ even for a .csv name;
            // otherwise a name ending in .xyz still selects XYZ.
            if (lastUsedFileFilter != null && lastUsedFileFilter == xyzFilter) {
                csv = false;
            } else {
                if (exportFile.getName().endsWith(".xyz")) csv = false;
            }
            String toWrite = csv ? getCSVString(graph) : getXYZString(graph);
            writeCSV(exportFile, toWrite);
            // Stores the folder, not the file, so getExportFile later proposes that folder plus
            // the new file name.
            FileConfig.getInstance().setPropertyValue(fileKey, exportFile.getParentFile());
        } catch(FileNotFoundException e) {
            UMH.warn(CANNOT_WRITE_TO_FILE.getTranslation(exportFile.getAbsolutePath()));
        } catch (PropertyVetoException e) {
            log.warn("cannot save file key", e);
        }
    }

    /**
     * Writes each grid row on its own line with values separated by spaces and a trailing 0.0, so
     * row [1.0, 2.0] becomes 1.0 2.0 0.0; no separator follows the last row.
     */
    private static String getXYZString(Graph graph) {
        StringBuilder buffer = new StringBuilder();
        String separator = System.getProperty("line.separator");
        //x,y und z String aufbauen
        float[][] grid = graph.getAsArray();
        for(int j = 0; j < grid.length; j++){
            float[] line = grid[j];
            for(int i = 0; i < line.length; i++){
                buffer.append(line[i]);
                // whitespaces einfügen
                if(i < (line.length -1)){
                    buffer.append(" ");
                }else{
                    buffer.append(" 0.0");
                }
            }
            // zeilenumbruch setzen
            if(j < (grid.length -1 )) buffer.append(separator);
        }
        return buffer.toString();
    }

    /**
     * Like getXYZString, but with semicolons between values and no extra column; floats keep their
     * decimal point, unlike in the protocol export.
     */
    private static String getCSVString(Graph graph) {
        StringBuilder buffer = new StringBuilder();
        String separator = System.getProperty("line.separator");
        float[][] grid = graph.getAsArray();
        for(int j = 0; j < grid.length; j++){
            float[] line = grid[j];
            for(int i = 0; i < line.length; i++){
                buffer.append(line[i]);
                // semikolon einfügen
                if(i < (line.length -1)) buffer.append(";");
            }
            // zeilenumbruch setzen
            if(j < (grid.length -1 )) buffer.append(separator);
        }
        return buffer.toString();
    }

    /**
     * Shows a save dialog and returns the chosen file, or null on cancel, in which case an owner
     * that is a ProcessBeansFrame is disposed.
     */
    private static File getExportFile(Component parent, String fileName, FileFilter... filters) {
        File selected = null;
        JFileChooser chooser = new JFileChooser();
        // When no filters are passed, varargs makes filters an empty array, not null, so the
        // accept-all filter is still switched off.
        if (filters != null) {
            chooser.setAcceptAllFileFilterUsed(false);
            for(FileFilter filter : filters) {
                chooser.setFileFilter(filter);
            }
        }
        FileConfig config = FileConfig.getInstance();
        if (fileKey == null) {
            fileKey = config.createPropertyKeyByName(FILE_PATH_CONFIG_KEY);
        }
        File initial = config.getPropertyValue(fileKey);
        if (initial != null && initial.exists()) chooser.setSelectedFile(initial);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText("Speichern...");
        // When a folder is stored, this replaces the selection made above with that folder plus
        // fileName, e.g. /data and vpExport.csv give /data/vpExport.csv.
        if (initial != null) chooser.setSelectedFile(new File(initial.getAbsolutePath()+File.separatorChar+fileName));
        
        // Without an owner the dialog is shown over the application window.
        if (parent == null) parent = WindowTools.getAppWindow();
        int result = chooser.showSaveDialog(parent);
        if(result == JFileChooser.APPROVE_OPTION) {
            selected = chooser.getSelectedFile();
        }
        if(selected == null){
            if (parent instanceof ProcessBeansFrame) {
                ((ProcessBeansFrame)parent).dispose();
            }
            return null;
        }
        // Recorded only on approval, for exportArching's format choice.
        lastUsedFileFilter = chooser.getFileFilter();
        return selected;
    }
    
    /**
     * Writes the whole string in one call; only FileNotFoundException reaches the caller, other
     * IOExceptions are logged and reported here, and a writer that was opened is always closed.
     */
    private static void writeCSV(File file, String toWrite) throws FileNotFoundException {
        BufferedWriter writer = null;
        try{
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(toWrite);
        } catch(IOException e) {
            if (e instanceof FileNotFoundException) throw (FileNotFoundException)e;
            log.error(ERROR_WRITING_TO_FILE.getTranslationLog(file.getAbsolutePath()), e);
            UMH.error(ERROR_WRITING_TO_FILE.getTranslation(file.getAbsolutePath()), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    log.error("error closing file writer to '"+file.getAbsolutePath()+"'", e);
                }
            }
        }
    }
    
    public ImageIcon getImageIcon() {
        return getStaticImageIcon();
    }

    public String getToolTipText() {
        return null;
    }

    public String getTitle() {
        return EXPORT_MEASUREMENT_PROTOCOLS_TO_CSV.getTranslation();
    }

    public static ImageIcon getStaticImageIcon() {
        return IDAIcons.getIconLED("table");
    }

    @Override
    public ValidatableContainer getParentValidatableContainer() {
        return null;
    }

    @Override
    public BeanPart[] getNecessaryBeanParts() {
        // Declares measurement values as the bean part this process needs.
        return new BeanPart[]{BeanPart.MEASUREMENT_VALUES};
    }
}
