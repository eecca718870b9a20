/*
 * Read-only table model over BeanLinkInfo rows. Its columns are the linking bean's class and name,
 * the translated property name, the index and the rendered link. Column names are built once into
 * a static list shared by all instances, so the translations of the first call are kept.
 */
package ida.gui.processes.linkanalysis;

import ida.base.gui.tools.RowTableModel;
import ida.data.IDABean;
import ida.data.IDABeans;

import java.util.ArrayList;
import java.util.List;

import tf.base.Trans;

public class BeanLinkInfoTableModel extends RowTableModel<BeanLinkInfo> {
	private static List<String> colNames = null;

	private static final Trans BEAN_COL = new Trans("BEAN_COL", "Person/Instrument mit Link");
	private static final Trans KEY_COL = new Trans("KEY_COL", "Feldname");
	private static final Trans IDX_COL = new Trans("DESC_COL", "Index");
	private static final Trans LINKED_BEAN_COL = new Trans("LINKED_BEAN_COL", "Verlinktes Objekt");

	private static final long serialVersionUID = 1L;

	private static List<String> getColNames() {
		if (colNames == null) {
			colNames = new ArrayList<>(4);
			colNames.add(BEAN_COL.getTranslation());
			colNames.add(KEY_COL.getTranslation());
			colNames.add(IDX_COL.getTranslation());
			colNames.add(LINKED_BEAN_COL.getTranslation());
		}
		return colNames;
	}

	protected BeanLinkInfoTableModel(List<BeanLinkInfo> modelData) {
		super(modelData, getColNames());
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Columns 0 to 3 map to the four column names; any other index yields null.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Wert aus Tabelle holen

		BeanLinkInfo i = modelData.get(rowIndex);

		switch (columnIndex) {
		case 0: {
			IDABean b = i.getLinkingBean();
			// Class name and display name are joined so that beans of different kinds with the
			// same name can be told apart.
			return IDABeans.getClassName(b) + " " + b.getDisplayName();
		}
		case 1:
			return i.getPropertyKey().getName().getTranslation();
		case 2:
			return i.getIndex();
		case 3:
			return i.getBeanLinkStr();
		default:
			return null;
		}
	}

	/**
	 * Ignores the value; the model keeps no edits.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {

	}

}
