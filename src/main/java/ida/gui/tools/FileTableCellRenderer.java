/*
 * Renders java.io.File values as the file name in a link-styled HTML text. If the file exists on
 * disk, the platform's system icon is shown next to the name. Icons are cached per file extension
 * in a static map shared by all instances, so FileSystemView is asked once per extension, while
 * names without a dot are looked up every time. Values that are not a File go to the superclass.
 */
package ida.gui.tools;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

public class FileTableCellRenderer extends PropertyObjectsTableCellRenderer implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * Keys include the dot, such as ".pdf". Because the map is static, all renderers share it.
	 */
	private static final Map<String,Icon>		iconMap	= new HashMap<>();
	final FileSystemView fsv = FileSystemView.getFileSystemView();	
    private static final String startHTML = "<html><a href=\"\">";
    private static final String endHTML = "</a></html>";

	/**
	 * Zeigt ein File als Link an. Existiert das File, wird das System-Icon des FileSystemView gesetzt,
	 * je Dateiendung zwischengespeichert.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {		
		if( value != null && value instanceof File ) {
			File f = (File) value;
			String fname = f.getName();
			super.update(table, fname, f.getAbsolutePath(), isSelected, hasFocus, row, column );
			// Only existing files get the link markup and the icon; for a missing file the text
			// and icon stay as update left them.
			if (f.exists()) {
				setText(startHTML + fname + endHTML);
				int dot = fname.lastIndexOf(".");
				// The extension is taken from the last dot, so "report.v2.pdf" yields ".pdf" and
				// ".bashrc" yields the whole name. A name without a dot yields null and is never
				// cached.
				String endung = dot >= 0 ? fname.substring(dot) : null;
				Icon icon = endung == null ? null : iconMap.get(endung);
				if (icon == null) {
					icon = fsv.getSystemIcon(f);
					if (endung != null) iconMap.put(endung, icon);
				}
				setIcon(icon);
			}
			// File values return here without the superclass's general render path, so the link
			// text and icon set above are kept.
			return this;
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
