/*
 * Declares the File-typed property keys for bean export and import paths and gives both the same
 * default, the platform's default user directory.
 */
package ida.config.filepaths;

import ida.properties.PropertyKey;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * Konstanten für Dateiangaben in der IDA-Konfiguration.
 * 
 */
public class FCKeys {
	
	public static final PropertyKey<File> BEAN_EXPORT_PATH;
	
	public static final PropertyKey<File> BEAN_IMPORT_PATH;

	static {
		BEAN_EXPORT_PATH = new PropertyKey<>(File.class, "BEAN_EXPORT_PATH");
		BEAN_IMPORT_PATH = new PropertyKey<>(File.class, "BEAN_IMPORT_PATH");

		// Runs after both keys are assigned, because initDefaultValues dereferences them and would
		// throw NullPointerException if called earlier.
		initDefaultValues();
	}

	private static void initDefaultValues() {
		FileSystemView fsv = FileSystemView.getFileSystemView();
		File def = fsv.getDefaultDirectory();
		
		BEAN_EXPORT_PATH.setDefaultValue(def);
		
		BEAN_IMPORT_PATH.setDefaultValue(def);
	}

}
