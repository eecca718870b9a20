/*
 * Row filter that hides beans whose ID appears as a key in a shared map. include resolves the bean
 * from the entry's model row index and defers to accept, which checks only for the key and ignores
 * the mapped value. The map is held by reference, so changes to it affect later filtering.
 */
package ida.gui.base_components.property_table;

import ida.data.IDABean;
import ida.gui.base_components.filter.PropertyFilter;
import ida.gui.tools.GeneralFilter;

import java.util.Map;

import javax.swing.RowFilter;

public class HideFilter<B extends IDABean> extends GeneralFilter implements PropertyFilter<B>
{
	private final Map<String, Object> hideMap;
	private final PropertyObjectTableModel<B> model;

	public HideFilter(int idColumn, PropertyObjectTableModel<B> model, Map<String, Object> hideMap)
	{
		// The ID column is passed to GeneralFilter as a one-element column array.
		super(new int[]{idColumn});
		this.model = model;
		this.hideMap = hideMap;
	}

	@Override
	public boolean accept(B bean)
	{
		return !hideMap.containsKey(bean.getID());
	}


	@Override
	protected boolean include(RowFilter.Entry<?, ?> value, int index)
	{
		int rowIdx = (int) value.getIdentifier();
		B bean = model.getRow(rowIdx);
		// Rows without a bean are never hidden.
		if(bean == null)
			return true;
		
		return accept(bean);
	}


}
