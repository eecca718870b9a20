package ida.gui.tools.valedit.editors;

import ida.base.IDAIcons;
import ida.base.gui.tools.valedit.ValidationType;
import ida.config.filepaths.FileConfig;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.core.ResourceManager;
import ida.properties.PropertyKey;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import tf.base.Trans;

/**
 * Base-Panel für das Editieren von Ressourcen (Files, Directories, URLs).
 */
public abstract class VResourceEditorPanel extends VJPanel {

	private static final Trans CHOOSE_FILE = new Trans("CHOOSE_FILE","Datei auswählen");
	private static final Trans CHOOSE_FOLDER = new Trans("CHOOSE_FOLDER","Ordner auswählen");


	private static final long serialVersionUID = 1L;

	/**
	 * Unterschiedliche Modi für den FileChooser des Panels
	 */
	public enum FileSearchMode {
		FILE,
		DIR,
		SDA_FILE
	}

	/** Öffnungsmodus */
	private FileSearchMode fileSearchMode = FileSearchMode.FILE;

	/** Text */
	private JTextField textField;

	/** Dateiauswahl */
	private JButton fileChooserButton;

	/** Konfigurations-Key für die Dateien */
	private PropertyKey<File> fileConfigKey;

	private final boolean isSaveDialog;

	/**
	 * Konstruktor
	 * @param validationType type
	 * @param errMsg error-message
	 * @param emptyMsg empty-message
	 * @param optional -
	 * @param isSaveDialog -
	 */
	public VResourceEditorPanel(
			ValidationType validationType,
			String errMsg,
			String emptyMsg,
			boolean optional,
			boolean isSaveDialog) {
		super(validationType,errMsg,emptyMsg,optional);
		this.isSaveDialog = isSaveDialog;
		// init() runs inside this constructor, so an overriding init() in a subclass runs before
		// the subclass's own fields are initialised. isSaveDialog is assigned first because it is
		// final and is read later when the dialog opens.
		init();
	}

	/**
	 * Konstruktor auf der Basis von {@link VResourceEditorPanel#VResourceEditorPanel(ValidationType, String, String, boolean, boolean)}
	 * @param validationType type
	 * @param errMsg error-message
	 * @param isSaveDialog -
	 */
	public VResourceEditorPanel(ValidationType validationType,String errMsg,boolean isSaveDialog)
	{
		this(validationType,errMsg,null,true,isSaveDialog);
	}

	/**
	 * Konstruktur auf der Basis von {@link VResourceEditorPanel#VResourceEditorPanel(ValidationType, String, String, boolean, boolean)}
	 * @param validationType type
	 * @param isSaveDialog -
	 */
	public VResourceEditorPanel(ValidationType validationType, boolean isSaveDialog) {
		this(validationType,null,null,true,isSaveDialog);
	}

	/**
	 * Konstruktur auf der Basis von {@link VResourceEditorPanel#VResourceEditorPanel(ValidationType, String, String, boolean, boolean)}
	 * @param isSaveDialog -
	 */
	public VResourceEditorPanel(boolean isSaveDialog)
	{
		this(null,null,null,true,isSaveDialog);
	}

	/**
	 * Setzt den Konfigurations-Key in dem die Datei gespeichert werden soll
	 * @param fileConfigKey der Schlüssel
	 */
	public void setFileConfigKey(PropertyKey<File> fileConfigKey){
		this.fileConfigKey = fileConfigKey;
	}

	/**
	 * Legt den Konfigurationsschlüssel für die Datei über den Namen fest
	 * @param pkName Name des Property-Key Objekts
	 */
	public void setFileKeyFromConfigKey(String pkName){
		FileConfig fc = FileConfig.getInstance();
		// A name that yields no key leaves the key set earlier unchanged.
		PropertyKey<File> fileKey = fc.createPropertyKeyByName(pkName);
		if (fileKey != null)
			setFileConfigKey(fileKey);
	}

	protected void init() {
		this.setLayout(new BorderLayout());
		this.add(getTextField(),BorderLayout.CENTER);
		this.add(getButton(), BorderLayout.EAST);
	}

	/**
	 * @return das Textfeld
	 */
	public JTextField getTextField(){
		if(textField == null){
			textField = new JTextField();
			textField.setColumns(15);
		}
		return textField;
	}

	/**
	 * @return Button um Datei auszuwählen
	 */
	public JButton getButton(){
		if(fileChooserButton == null){
			fileChooserButton = new JButton();
			fileChooserButton.setPreferredSize(new Dimension(18,18));
			fileChooserButton.setIcon(IDAIcons.getIconLED("folder"));
			// setFileSearchMode only sets the tooltip once the button exists, so the current mode
			// is applied again here at creation.
			if (fileSearchMode != null)
				setFileSearchMode(fileSearchMode);

			fileChooserButton.addActionListener((e) -> chooseFile());
		}
		return fileChooserButton;
	}

	/**
	 * @return das Current-Dir
	 */
	protected File getCurrentDir()
	{
		// The path typed in the field wins over the stored config directory. If both are null,
		// JFileChooser opens in its default directory.
		File currentDir = getInputDir();
		if(currentDir == null){
			currentDir = getConfigDir();
		}
		return currentDir;
	}

	/**
	 * @return -
	 */
	protected File getInputDir(){
		File currentDir = null;
		// The text field is read directly, so init() must have run. For example, "/data/a.txt"
		// gives "/data". A path that does not exist is not a directory either, so it also gives
		// its parent, and a bare "a.txt" gives null.
		String t = textField.getText();
		if(t != null && !t.isEmpty()){
			currentDir = new File(t);
			if(!currentDir.isDirectory()){
				currentDir = currentDir.getParentFile();
			}
		}
		return currentDir;
	}

	/**
	 * @return -
	 */
	protected File getConfigDir(){
		if(fileConfigKey != null){
			return FileConfig.get(fileConfigKey);
		}else{
			return null;
		}
	}

	/**
	 * Zeigt einem Dialog auf dem die Auswahl der Datei getroffen werden kann
	 */
	protected void chooseFile(){
		JFileChooser jfc = new JFileChooser(getCurrentDir());

		// set selection modus
		if (fileSearchMode == FileSearchMode.DIR)
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		else if (fileSearchMode == FileSearchMode.SDA_FILE){
			// The selection mode stays at the chooser default. The configured instrument
			// directory, when set, replaces the start directory from getCurrentDir().
			jfc.setFileFilter(ResourceManager.getSDAFileFilter());

			// in dem sda-verzeichnis starten
			File sdaDir = VariousConfig.get(VRCKeys.EXTERNAL_INSTRUMENTS_DIRECTORY);
			if (sdaDir != null)
				jfc.setCurrentDirectory(sdaDir);

		} else if (fileSearchMode == FileSearchMode.FILE) // um die default-einstellung zu haben
			jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// set approve-button-text
		if (this.fileChooserButtonText != null)
			jfc.setApproveButtonText(fileChooserButtonText);
		else
			jfc.setApproveButtonText(CHOOSE.getTranslation());

		// set dialog title buttonText
		if (this.fileChooserTitle != null)
			jfc.setDialogTitle(fileChooserTitle);

		// set file filters
		if (fileFilters != null){
			// The accept-all filter is dropped only when filters are given. Each setFileFilter
			// call selects that filter, so the last filter in the array is active when the dialog
			// opens.
			jfc.setAcceptAllFileFilterUsed(false);
			for (FileFilter ff : fileFilters)
				jfc.setFileFilter(ff);
		}

		int state;
		if (isSaveDialog) // save?
			state = jfc.showSaveDialog(null);
		else // open?
			state = jfc.showOpenDialog(null);

		// case, where something is choosen
		if(state == JFileChooser.APPROVE_OPTION){
			File f = jfc.getSelectedFile();
			// In DIR mode, a selection that is not an existing directory is replaced by the
			// directory the chooser was showing.
			File dir = jfc.getCurrentDirectory();
			// see if the "currentpath" or the "selected" file should be taken!
			if(fileSearchMode == FileSearchMode.DIR && !f.isDirectory()){
				f = dir; // assume a directory
			}
			if(fileConfigKey != null){
				try {
					// The directory is stored, not the chosen file, so the next chooser opens
					// where this one ended. A veto is ignored and the text field is still updated.
					FileConfig.getInstance().setPropertyValue(fileConfigKey, dir);
				} catch (PropertyVetoException e) {
				}
			}
			textField.setText(f.getAbsolutePath());
		}
	}

	/** Trans: Auswählen */
	private static final Trans CHOOSE = new Trans("CHOOSE","Auswählen");

	/** Text für den FileChooserbutton, ohne Angabe wird CHOOSE genommen: auswählen */
	protected String fileChooserButtonText = null;
	/** Titletext für den FileChooser */
	protected String fileChooserTitle = null;
	/** Filter für den FileChooser */
	protected FileFilter[] fileFilters = null;

	/**
	 * gibt List an FileFilter
	 * @return the fileFilters
	 */
	public javax.swing.filechooser.FileFilter[] getFileFilters() {
		return fileFilters;
	}

	/**
	 * @param fileFilters the fileFilters to set
	 */
	public void setFileFilters(javax.swing.filechooser.FileFilter[] fileFilters) {
		this.fileFilters = fileFilters;
	}

	/**
	 * @return the fileChooserButtonText
	 */
	public String getFileChooserButtonText() {
		return fileChooserButtonText;
	}

	/**
	 * @param fileChooserButtonText the fileChooserButtonText to set
	 */
	public void setFileChooserButtonText(String fileChooserButtonText) {
		this.fileChooserButtonText = fileChooserButtonText;
	}

	/**
	 * @return the fileChooserTitle
	 */
	public String getFileChooserTitle() {
		return fileChooserTitle;
	}

	/**
	 * @param fileChooserTitle the fileChooserTitle to set
	 */
	public void setFileChooserTitle(String fileChooserTitle) {
		this.fileChooserTitle = fileChooserTitle;
	}

	@Override
	public JComponent getMainComponent() {
		return getTextField();
	}

	/**
	 * Setzt den Wert des Panels
	 * @param resourceName der Name der Resource
	 */
	public void setText(String resourceName){
		// This uses the field directly rather than getTextField(), so it needs init() to have run.
		textField.setText(resourceName);
	}

	/**
	 * Setzt den Modus, mit dem der ÖffnenDialog geöffnet werden soll.
	 * @param fileSearchMode der Modus
	 */
	public void setFileSearchMode(FileSearchMode fileSearchMode) {
		this.fileSearchMode = fileSearchMode;

		if (fileChooserButton != null){ // set tool-tip
			if (fileSearchMode == FileSearchMode.DIR)
				fileChooserButton.setToolTipText(CHOOSE_FOLDER.getTranslation());
			else
				fileChooserButton.setToolTipText(CHOOSE_FILE.getTranslation());
		}
	}

	/**
	 * @return der aktuelle Modus, mit dem der Dateiname gesucht wird
	 */
	public FileSearchMode getFileSearchMode() {
		return fileSearchMode;
	}

	@Override
	public void setEditable(boolean editable)
	{
		textField.setEditable(editable);
		// The button is disabled as well, so a read-only field cannot be changed through the
		// chooser.
		fileChooserButton.setEnabled(editable);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		textField.setEnabled(enabled);
		fileChooserButton.setEnabled(enabled);
		super.setEnabled(enabled);
	}


}
