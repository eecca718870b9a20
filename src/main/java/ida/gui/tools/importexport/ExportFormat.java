/*
 * Enumerates the bean export formats; toString returns the translated label, so editors and lists
 * show that text instead of the constant name.
 */
package ida.gui.tools.importexport;

import tf.base.Trans;

/**
 * File formats of the bean export. The constant names are the stored configuration values.
 */
public enum ExportFormat {
	/** one XML file per bean */
	XML(new Trans("EXPORT_FORMAT_XML", "XML-Datei je Objekt")),
	/** all beans packed and signed in one IDP file */
	IDP(new Trans("EXPORT_FORMAT_IDP", "IDP-Paket"));

	private final Trans name;

	ExportFormat(Trans name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name.getTranslation();
	}
}
