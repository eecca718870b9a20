package ida.gui.tools;

import ida.base.gui.basement.WindowTools;
import ida.config.filepaths.FileConfig;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.properties.PropertyKey;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * Provides dialog to choose a file.
 * 
 */
public class IDAFileChoice {

    private static final Logger log = Logger.getLogger(IDAFileChoice.class);

    /**
     * Always shows the native dialog. It uses the current user window as parent, since the parent
     * passed on is null.
     */
    @Deprecated
    public static File chooseFile(String fileKeyName, boolean load, int fileSelectionMode) {
        return chooseFile(null, fileKeyName, true, load, fileSelectionMode);
    }

    /**
     * Like {@link #chooseFile(Window, File, boolean, boolean, int)} but with a property
     * key for finding an locating the initial directory.
     * @param parent A parent that will be used for centering the modal dialog.
     * @param fileKeyName --- The name of a PropertyKey<File> that refers to ida.config.filepaths.FileConfig
     *            and specifies an initial value (last user choice).
     * @param useNativeDialog If true, the native file dialog will be used. If false the 
     *            java swing dialog will are used.
     * @param load If true, a dialog for loading a file is shown, otherwise a dialog for saving a file.
     * @param fileSelectionMode The file selection mode, like {@link JFileChooser#DIRECTORIES_ONLY}.
     * @return A selected directory or null, if nothing was directory selected.
     * @see #chooseFileNative(Window, File, boolean)
     */
    public static File chooseFile(Window parent, String fileKeyName, boolean useNativeDialog,
            boolean load, int fileSelectionMode) {

        // The start directory is tried in this order: the stored last choice, then the photo root
        // directory, then the home directory. Each candidate is used only if it exists on disk.
        FileConfig fconfig = FileConfig.getInstance();

        PropertyKey<File> fileKey = fconfig.createPropertyKeyByName(fileKeyName);
        File initial = fconfig.getPropertyValue(fileKey);
        // fall back
        if (initial == null || !initial.exists()) {
            initial = VariousConfig.get(VRCKeys.PHOTO_ROOT_DIRECTORY);
            if (initial == null || !initial.exists()) {
                initial = FileSystemView.getFileSystemView().getHomeDirectory();
            }
        }

        // In the native dialog fileSelectionMode is ignored. In the Swing dialog load is ignored.
        File chosen = chooseFile(parent, initial, useNativeDialog, load, fileSelectionMode);

        // The result is written back even when it is null after a cancel. A null stored value
        // makes the next call fall back to the photo root or home directory.
        try {
            fconfig.setPropertyValue(fileKey, chosen);
        } catch (PropertyVetoException e) {
            // A vetoed update only logs a warning. The chosen file is still returned.
            log.warn("property will not be changed", e);
        }

        return chosen;
    }

    /**
     * Shows a common open file dialog.
     * 
     * @param parent A parent that will be used for centering the modal dialog.
     * @param initialDir Show dialog in this directory.
     * @param useNativeDialog If true, the native file dialog will be used. If false the java swing
     *            dialog will are used.
     * @param load If true, a dialog for loading a file is shown, otherwise a dialog for saving a
     *            file.
     * @param fileSelectionMode The file selection mode, like
     *            {@link JFileChooser#DIRECTORIES_ONLY} (java swing dialog only).
     * @return A selected directory or null, if nothing was directory selected.
     * @see #chooseFile(Window, String, boolean, boolean, int)
     */
    public static File chooseFile(Window parent, File initialDir, boolean useNativeDialog,
            boolean load, int fileSelectionMode) {

        // A null parent is replaced so the modal dialog can still be centered over the active
        // window.
        if (parent == null) {
            parent = WindowTools.getCurrentUserWindow();
        }

        if (useNativeDialog) {
            return chooseFileNative(parent, initialDir, load);
        } else {
            return chooseFileJava(parent, initialDir, fileSelectionMode);
        }
    }

    /**
     * Shows a java swing file chooser dialog.
     * 
     * @param parent The dialog parent (can be null).
     * @param initialDir Start on this directory.
     * @param fileSelectionMode File selection mode, one of {@link JFileChooser#FILES_ONLY},
     *            {@link JFileChooser#DIRECTORIES_ONLY}, {@link JFileChooser#FILES_AND_DIRECTORIES}.
     * @return Selected directory or null (if cancelled or the selection is no directory).
     */
    public static File chooseFileJava(Window parent, File initialDir, int fileSelectionMode) {
        // The Swing dialog always opens as an open dialog, whatever mode the caller wants.
        JFileChooser fc = new JFileChooser(initialDir);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(fileSelectionMode);

        int state = fc.showOpenDialog(parent);
        if (state != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File chosen = fc.getSelectedFile();
        // Only a directory is returned. A selected plain file gives null.
        if (chosen != null && chosen.isDirectory()) {
            return chosen;
        } else {
            // different than expected
            return null;
        }
    }

    /**
     * Shows a common system native file dialog.
     * @param parentWindow To be used for centering the modal dialog.
     * @param initialDir Initialize dialog with this directory.
     * @param load If true, a dialog for loading a file is shown, otherwise a dialog for saving a
     *            file.
     * @return A selected directory or null, if nothing was directory selected
     */
    public static File chooseFileNative(Window parentWindow, File initialDir, boolean load) {

        // FileDialog can only be owned by a Frame. Any other window type, such as a dialog, leaves
        // the owner null.
        Frame parent = null;
        // FileDialog just accepts Frame
        if (parentWindow instanceof Frame) {
            parent = (Frame) parentWindow;
        }
        // initialDir must not be null, because its absolute path is read directly.
        FileDialog fd = new FileDialog(parent);
        fd.setDirectory(initialDir.getAbsolutePath());
        fd.setMode(load ? FileDialog.LOAD : FileDialog.SAVE);
        // The dialog is modal, so setVisible(true) blocks until the user closes it.
        fd.setModal(true);
        // show dialog
        fd.setVisible(true);

        // check result
        String dir = fd.getDirectory();
        // Only the directory part of the selection is used. A file name picked in the dialog is
        // dropped.
        if (dir == null) {
            return null;
        }
        File chosen = new File(dir);
        if (!chosen.isDirectory()) {
            return null;
        }

        return chosen;
    }

}
