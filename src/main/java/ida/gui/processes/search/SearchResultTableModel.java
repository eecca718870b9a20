/*
 * Presents a list of TextPositionInfo search hits as a read-only table with three columns: the
 * bean's class and display name, the translated field name with its index, and the one-line text.
 * Column headers are built once and shared by every instance, and getValueAt reads each cell
 * straight from the row's TextPositionInfo.
 */
package ida.gui.processes.search;

import ida.base.gui.tools.RowTableModel;
import ida.data.IDABean;
import ida.data.IDABeans;

import java.util.ArrayList;
import java.util.List;

import tf.base.Trans;

/**
 * Read-only TableModel showing the results of a text search (bean, field name with index, text).
 */
public class SearchResultTableModel extends RowTableModel<TextPositionInfo> {
	/**
	 * Filled on the first getColNames call with the translations valid at that moment; every later
	 * instance reuses the same list.
	 */
	private static List<String>		colNames	= null;
	private static final Trans		BEAN_COL	= new Trans("BEAN_COL", "Person/Instrument");
	private static final Trans		KEY_COL		= new Trans("KEY_COL", "Feldname (+Index)");
	private static final Trans		TEXT_COL	= new Trans("TEXT_COL", "Text");
	private static final Trans		POST_ADDRESS= new Trans("POST_ADDRESS", "Postadresse" );
	private static final long serialVersionUID = 1L;

	private static List<String> getColNames() {
		if (colNames == null) {
			colNames = new ArrayList<>(3);
			colNames.add(BEAN_COL.getTranslation());
			colNames.add(KEY_COL.getTranslation());
			colNames.add(TEXT_COL.getTranslation());
		}
		return colNames;
	}

	protected SearchResultTableModel(List<TextPositionInfo> modelData) {
		super(modelData, getColNames());
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		TextPositionInfo info = modelData.get(rowIndex);
		switch (columnIndex) {
		case 0 : IDABean b = info.getBean();
				// Class name and display name are joined by a single space.
				return IDABeans.getClassName(b) + " " + b.getDisplayName();
		case 1 : int idx = info.getIndex();
				 String fname = info.getPropertyKey().getName().getTranslation();
				 // The POST_ADDRESS translation is used only when the key's own translated name is
				 // empty and its property name equals the POST_ADDRESS key.
				 if( fname.isEmpty() && info.getPropertyKey().getPropertyName().equals(POST_ADDRESS.getKey()) ) {
					 fname = POST_ADDRESS.getTranslation();
				 }
				 // Index 1 shows the bare name; any other index is appended, so index 2 of a field
				 // named "Name" shows as "Name (2)".
				 if( idx == 1) return fname;
				 return fname + " (" + idx + ")";
		case 2 : return info.getOneLineText(); 
		default : return null;
		}
	}

	/**
	 * Left empty on purpose: writes are ignored, matching isCellEditable returning false.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
	}
}
