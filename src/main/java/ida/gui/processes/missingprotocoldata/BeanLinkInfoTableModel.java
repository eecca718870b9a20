/*
 * Presents each InstrumentMissingDataInfo as one read-only row of four columns: the bean's class
 * name and display name, then the id, value and remarks of its measured value. The header texts
 * are translated once and cached in a static list that every instance shares. The column order in
 * that list fixes the indices that getValueAt switches on.
 */
package ida.gui.processes.missingprotocoldata;

import ida.base.gui.tools.RowTableModel;
import ida.data.IDABean;
import ida.data.IDABeans;

import java.util.ArrayList;
import java.util.List;

import tf.base.Trans;

public class BeanLinkInfoTableModel extends RowTableModel<InstrumentMissingDataInfo>
{
	/**
	 * Built on the first call of getColNames and reused by all later instances, so each header is
	 * translated only once.
	 */
	private static List<String> colNames									= null;
	private static final Trans	BEAN_COL								= new Trans("BEAN_COL", "Instrument");
	private static final Trans	ID_COL									= new Trans("KEY_COL", "ID");
	private static final Trans	VALUE_COL								= new Trans("DESC_COL", "Wert");
	private static final Trans	REMARKS_COL								= new Trans("LINKED_BEAN_COL", "Bemerkungen");

	/**
	 * Generated UID.
	 */
	private static final long	serialVersionUID						= 1L;

	private static List<String> getColNames()
	{
		if (colNames == null)
		{
			// The adding order sets the column indices 0 to 3 that getValueAt relies on.
			colNames = new ArrayList<String>(4);
			colNames.add(BEAN_COL.getTranslation());
			colNames.add(ID_COL.getTranslation());
			colNames.add(VALUE_COL.getTranslation());
			colNames.add(REMARKS_COL.getTranslation());
		}
		return colNames;
	}

    protected BeanLinkInfoTableModel(List<InstrumentMissingDataInfo> modelData)
    {
        super(modelData, getColNames());
    }

	/*
	 * (non-Javadoc)
	 * @see ida.base.gui.tools.RowTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// cells never editable
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see ida.base.gui.tools.RowTableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// rowIndex must be a model index, because a sorted table has to convert its view rows
		// before it calls this method.
		InstrumentMissingDataInfo i = modelData.get(rowIndex);
		switch (columnIndex)
		{
			case 0:
			    IDABean b = i.getBean();
				// For example, an instrument whose display name is "X1" shows its class name, a
				// space, and then "X1".
				return IDABeans.getClassName(b) + " " + b.getDisplayName();
			case 1:
				return i.getMv().getId();
			case 2:
				return i.getMv().getValue();
			case 3:
				return i.getMv().getRemarks();
		}
		// Any column index outside 0 to 3 yields null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see ida.base.gui.tools.RowTableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
	    // table is not editable
	}
}
