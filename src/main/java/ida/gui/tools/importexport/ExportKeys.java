/*
 * Declares the typed keys of the export settings and configures them once in the static
 * initializer with defaults, order, translated names and descriptions. Because the keys are static
 * fields, that setup has run before ExportConfig or its editor reads any of them.
 */
package ida.gui.tools.importexport;

import ida.properties.PropertyKey;

import java.io.File;

import tf.base.Trans;

/**
 * Keys of the export settings (ExportConfig), in the pattern of JPEGKeys.
 */
public class ExportKeys {

	private static final Trans EXPORT_FILE = new Trans("EXPORT_FILE", "Zieldatei/-verzeichnis");
	private static final Trans EXPORT_FILE_DESC = new Trans("EXPORT_FILE_DESC",
			"Zieldatei bei einem Objekt, sonst das Verzeichnis, in das die Objekte geschrieben werden (bei IDP die Paketdatei)");
	private static final Trans EXPORT_FILES = new Trans("EXPORT_FILES", "Verknüpfte Dateien mit exportieren");
	private static final Trans EXPORT_FORMAT = new Trans("EXPORT_FORMAT", "Format");
	private static final Trans EXCLUDED_LINKS = new Trans("EXCLUDED_LINKS", "Links mit diesen ID-Präfixen weglassen");

	/**
	 * Holds one target file for a single bean, otherwise a directory or the package file;
	 * ExportConfigDialog rewrites it whenever it opens.
	 */
	public static final PropertyKey<File> exportFile = new PropertyKey<>(File.class, "EXPORT_FILE");

	public static final PropertyKey<Boolean> exportFiles = new PropertyKey<>(Boolean.class, "EXPORT_FILES");

	public static final PropertyKey<ExportFormat> format = new PropertyKey<>(ExportFormat.class, "EXPORT_FORMAT");

	public static final PropertyKey<String[]> excludedLinks = new PropertyKey<>(String[].class, "EXCLUDED_LINKS");

	static {
		// exportFile has no default: BeanExport exports nothing without a target.
		exportFiles.setDefaultValue(false);
		format.setDefaultValue(ExportFormat.XML);

		// Positions give the key order, with the format ahead of the target.
		format.setPosition(1);
		exportFile.setPosition(2);
		exportFiles.setPosition(3);
		excludedLinks.setPosition(4);

		exportFile.setName(EXPORT_FILE);
		exportFiles.setName(EXPORT_FILES);
		format.setName(EXPORT_FORMAT);
		excludedLinks.setName(EXCLUDED_LINKS);

		exportFile.setDescription(EXPORT_FILE_DESC);
		// Only the target has a description of its own; the other keys reuse their name text.
		exportFiles.setDescription(EXPORT_FILES);
		format.setDescription(EXPORT_FORMAT);
		excludedLinks.setDescription(EXCLUDED_LINKS);
		// format gets its enum editor from PropertyKeyVerification
	}
}
