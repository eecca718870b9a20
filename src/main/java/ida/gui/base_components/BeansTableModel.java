/*
 * Table model with one bean per row, reading and writing each cell through the PropertyColumn at
 * that position. updateColumns copies the given column list into an array, resets names and column
 * classes and fires a structure change, and all cell access goes through that array. Rows are
 * found by equals, and removeBeans turns beans into sorted, distinct row indices before removing
 * them.
 */
package ida.gui.base_components;

import ida.base.gui.tools.RowTableModel;
import ida.data.IDABean;
import ida.gui.base_components.property_table.PropertyColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * generelles Datentabellenmodell für konfigurierbare Spalten basierend auf der Klasse RowTableModel
 *
 * @param <B>
 */



public class BeansTableModel<B extends IDABean> extends RowTableModel<B> {

	
	
	private static final long serialVersionUID = -8955875243933327207L;
	private final List<PropertyColumn<?,B>> 	staticColumns;
	/**
	 * Working copy of staticColumns, indexed by model column and rebuilt by updateColumns.
	 */
	private PropertyColumn<?,B> []		columns;

	public BeansTableModel( List<PropertyColumn<?,B>> columns) {
		super( Arrays.asList( getColumnNames( columns)));
		
		if ( columns.size() < 1) throw new IllegalArgumentException( "BeansTableModel must have one or more columns");
		
		this.staticColumns = columns;
		updateColumns();
		
		setModelEditable( false);
		
		for ( int i=0;i < columns.size(); i++) {
			setColumnClass( i, columns.get( i).getColClass());
		}
	}
	
	private static<B extends IDABean> String[] getColumnNames( List<PropertyColumn<?,B>> cols) {
		String[] colNames = new String[ cols.size()];
		
		for ( int i=0;i < cols.size(); i++) {
			colNames[i] = cols.get( i).getName();
		}
		
		return colNames;
	}
	
	
	public boolean updateColumns() {
		int newSize = staticColumns.size();
		List<String> newColumnNames = new ArrayList<String>( newSize);

		columns = new PropertyColumn[ newSize];
		// Austausch aller columns
		int staticSize = staticColumns.size();
		for ( int i=0; i<staticSize; ++i) {
			PropertyColumn<?,B> cn = staticColumns.get( i);
			newColumnNames.add( cn.getName());
			columns[ i] = cn;
		} 
		setColumnNames( newColumnNames);
		

		for ( int i=0; i<columns.length; ++i) {
			setColumnClass( i, columns[ i].getColClass());
		}
		
		return true;
	}

	
	
	/**
	 * Allocates fresh class and editability arrays sized by the new count, so earlier column
	 * classes are lost; updateColumns therefore sets them again after this call.
	 */
	protected void setColumnNames( List<String> columnNames) {
    	this.columnNames = columnNames;
		columnClasses = new Class[ getColumnCount()];
		isColumnEditable = new Boolean[ getColumnCount()];
    	fireTableStructureChanged();
	}
	
	@Override
	public Object getValueAt( int row, int column) { 
		if ( column == -1) return null;
		
		B bean = getRow( row);
		return columns[ column].getValue( bean); 
	}
	
	@Override
	public void setValueAt( Object value, int row, int column) {
		B bean = getRow( row);
		columns[ column].setValue( bean, value);
	}
	
	/**
	 * Returns the first row whose bean equals the given one, or null when it is absent.
	 */
	public Integer getBeanIndex(B bean) {
		if (modelData.contains(bean)){
			for (int i = 0; i < modelData.size(); i++) {
				if (modelData.get(i).equals(bean)) return i;
			}
		}
		return null;
	}

	
	/**
	 * Null and unknown beans are skipped and duplicates collapse in the TreeSet, so removeRows
	 * gets each index once, in ascending order. The result is true when the row count fell by that
	 * many: 5 rows and (b2, b2, unknown) give {1} and expect 4 rows.
	 */
	public boolean removeBeans (B[] beans){

		Set<Integer> rowsToRemove = new TreeSet<Integer>();

		for (B bean : beans) {
			if (bean == null) continue;
			Integer index = getBeanIndex(bean);
			if (index != null) rowsToRemove.add (index);
		}
		
		int endCount = getRowCount() - rowsToRemove.size();		

		removeRows( copyToIntArray(rowsToRemove));			
		return endCount == getRowCount();
	}
	
	
	
	public static int[] copyToIntArray (Set<Integer> set){
		int [] arr = new int[set.size()];
		
		Iterator<Integer> iterator = set.iterator();
		
		for (int pos = 0; iterator.hasNext(); pos++) {
	         arr[pos] = iterator.next();
	     }		
		return arr;
	}

	/**
	 * Exact, case-sensitive name match; the first hit wins, and -1 means no column has that name.
	 */
	public int getColumnIdx(String colName) {
		for (int i = 0; i < getColumnCount(); i++) {
			if( getColumnName( i).equals( colName)) return i;
		}
		
		return -1;
	}
}
