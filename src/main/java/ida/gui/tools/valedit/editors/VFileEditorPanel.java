/*
 * Extends the resource editor panel with an optional button on its west side that opens the
 * entered file with the system program. The button exists only when the constructor is asked to
 * allow file execution. setVal writes the text and then, if the button exists, shows it with the
 * file's system icon only when the entered path resolves to an existing file. getVal turns the
 * text into a File after dropping a leading slash on Windows and resolving path variables. The
 * button action uses that same getVal result.
 */
package ida.gui.tools.valedit.editors;

import ida.base.Env;
import ida.base.FileOperations;
import ida.base.config.PathVariableResolver;
import ida.base.gui.tools.valedit.ValidationType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JButton;
import javax.swing.filechooser.FileSystemView;

import tf.base.Trans;

public class VFileEditorPanel extends VResourceEditorPanel {

	private static final long serialVersionUID = 1L;
	
	//trans
	private static final Trans OPEN_FILE = new Trans("OPEN_FILE", "Datei in Systemprogramm ausführen bzw. öffnen");
	
	/**
	 * Stays null unless file execution was allowed; setVal uses this null check to decide whether
	 * the button needs updating.
	 */
	private JButton fileExecutionButton;
	
	public VFileEditorPanel(
			ValidationType validationType, 
			String errMsg, 
			String emptyMsg, 
			boolean optional, 
			boolean fileSaveOperation,
			boolean allowFileExecution) {
		super(validationType, errMsg, emptyMsg, optional, fileSaveOperation);
		if (allowFileExecution) {
			add(getFileExecutionButton(), BorderLayout.WEST);
		}
	}

	public VFileEditorPanel(ValidationType validationType, boolean fileSaveOperation) {
		this(validationType, null, null, true, fileSaveOperation, false);
	}
	
	public VFileEditorPanel(boolean fileSaveOperation) {
		this(null, null, null, true, fileSaveOperation, false);
	}
	
	/**
	 * Built once and starts hidden, so the button stays invisible until setVal finds an existing
	 * file.
	 */
	private JButton getFileExecutionButton() {
		if (fileExecutionButton == null) {
			fileExecutionButton = new JButton();
			fileExecutionButton.setPreferredSize(new Dimension(18,18));
			fileExecutionButton.setToolTipText(OPEN_FILE.getTranslation());
			fileExecutionButton.setVisible(false);
			fileExecutionButton.addActionListener(e->executeFile());
		}
		return fileExecutionButton;
	}
	
	private void executeFile() {
		FileOperations.openFile(getVal());
	}
	
	@Override
	public void setVal(Object o) {
		setText( o != null? String.valueOf(o): "");
		if (fileExecutionButton != null) {
			File file = getVal();
			// A null file or an absolute path starting with a backslash hides the button without
			// checking whether the file exists.
			if (file == null || file.getAbsolutePath().startsWith("\\")) {
				fileExecutionButton.setVisible(false);
			} else {
				boolean exists = file.exists();
				fileExecutionButton.setVisible(exists);
				if (exists) {
					fileExecutionButton.setIcon(FileSystemView.getFileSystemView().getSystemIcon(file));
				}
			}
			// Re-lays out the panel because the button's visibility or icon may have changed.
			validate();
		}
	}
	
	@Override
	public File getVal() {
		String t = getTextField().getText();
		if (t != null && !t.isEmpty()) {
			// Example: on Windows "/C:/data/a.txt" becomes "C:/data/a.txt" before variables are
			// resolved.
			if(Env.isWindows() && t.charAt(0) == '/') //drop leading slash on Windows
				t = t.substring(1);
			return new File(PathVariableResolver.getInstance().resolveVariables(t, false));
		}
		// Null or empty text gives null, which setVal treats as having no file.
		return null;
	}

}
