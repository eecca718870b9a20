/*
 * Holds the file-path settings as a lazily created, file-backed property group whose keys come
 * from FileConfigDefinition. Callers read values through the static get, which creates the group
 * on first use. Unknown key names are turned into new File keys on the fly and registered with the
 * shared definition.
 */
package ida.config.filepaths;

import ida.base.Env;
import ida.core.ConfigFolderInfo;
import ida.properties.AbstractPropertyGroup;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import tf.base.Trans;

/**
 * Gruppe von Properties, in denen Dateinamen gespeichert werden.
 * 
 */
public class FileConfig extends AbstractPropertyGroup {

	public static final Trans FILE_GROUP = new Trans("FILE_GROUP", "Dateipfade");
	private static final long serialVersionUID = 1L;
	private static FileConfig instance = null;
	/**
	 * Set only while getInstance builds the group, so a nested getInstance call from the
	 * constructor returns null instead of starting a second build.
	 */
	private static boolean gettingInstance = false;

	private FileConfig() {
		super(FileConfigDefinition.getInstance());
	}

	public static FileConfig getInstance() {
		if (instance == null && !gettingInstance) {
			gettingInstance = true;
			instance = new FileConfig();
			// Syncing with the property file is skipped when Env.TEST_RUN is set; by this point
			// instance is assigned, so nested calls get it.
			if (!Env.TEST_RUN) {
				instance.initFileSynchronProperties();
			}
			gettingInstance = false;
		}
		return instance;
	}

	/**
	 * True once getInstance has built the group; it never triggers a build itself.
	 */
	public static boolean isInitialized() {
		return instance != null;
	}

	public static File get(PropertyKey<File> key) {
		return FileConfig.getInstance().getPropertyValue(key);
	}

	/**
	 * @see ida.properties.AbstractPropertyGroup#getGroupFile()
	 */
	@Override
	public File getGroupFile() {
		return ConfigFolderInfo.getInfo().getFilepathConfigFile();
	}

	/**
	 * @see ida.properties.AbstractPropertyGroup#saveToFile()
	 */
	@Override
	public synchronized boolean saveToFile() {
		return super.saveToFile();
	}

	/**
	 * @see ida.properties.AbstractPropertyGroup#getGroupName()
	 */
	@Override
	public Trans getGroupName() {
		return FILE_GROUP;
	}

	/**
	 * @see ida.properties.AbstractPropertyGroup#createPropertyKeyByName(java.lang.String)
	 */
	@Override
	public PropertyKey<File> createPropertyKeyByName(String name) {
		// Returns the registered key when the name is known; otherwise a File key defaulting to
		// the user's default directory is created and added to the shared definition, so later
		// calls with the same name get that same key.
		PropertyGroupDefinition pgd = getDefinition();
		PropertyKey<File> fileKey = (PropertyKey<File>) pgd.getPropertyKey(name);
		if (fileKey != null) {
			return fileKey;
		}
		fileKey = new PropertyKey<>();
		fileKey.setPropertyClass(File.class);
		fileKey.setPropertyName(name);
		fileKey.setDefaultValue(FileSystemView.getFileSystemView().getDefaultDirectory());
		pgd.addPropertyKey(fileKey);
		return fileKey;
	}
}
