/*
 * Row filter that keeps a table row when its bean's values for one or more property keys satisfy
 * an Operator against one compare value. include looks up the bean by the entry's model row index
 * and delegates to accept, which combines the per-key results with AND or OR. Each per-key check
 * reads the bean value, turns a link into its display string, treats empty properties as null, and
 * then calls the operator with the case-sensitivity flag.
 */
package ida.gui.base_components.property_table;

import ida.base.data.properties.IDAProperty;
import ida.data.IDABean;
import ida.data.links.BeanLink;
import ida.expressions.Operator;
import ida.gui.base_components.filter.PropertyFilter;
import ida.properties.PropertyKey;

import javax.swing.RowFilter;

public class GIFilter<B extends IDABean> extends RowFilter<Object, Object> implements PropertyFilter<B>
{

	private final PropertyKey<?>[] keys;

	private final Operator comparisonType;
	
	private final Object compareValue;
	
	private final PropertyObjectTableModel<B> model;

	private final boolean caseSensitive;

	private final boolean andConjunction;

	public GIFilter(PropertyObjectTableModel<B> model, Operator comparisonType, Object compareValue, boolean caseSensitive,
			boolean andConjunction, PropertyKey<?>...keys)
	{
		this.andConjunction = andConjunction;
		this.model = model;
		this.keys = keys;
		this.comparisonType = comparisonType;
		// An empty IDAProperty compare value is stored as null, so it is treated the same as no
		// value at all.
		if(compareValue instanceof IDAProperty && ((IDAProperty<?>)compareValue).isEmpty())
			this.compareValue = null;
		else
			this.compareValue = compareValue;
		this.caseSensitive = caseSensitive;
	}

	
	
	@Override
	public boolean accept(B bean)
	{
		// With a single key, the AND/OR logic is skipped.
		if(keys.length == 1)
			return accept(bean, keys[0]);
		
		for(PropertyKey<?> key: keys)
		{	
			boolean ret = accept(bean, key);
			
			if(andConjunction)
			{
				if(!ret)
					return false;
			}
			else
			{
				if(ret)
					return true;
			}
		}
		
		// The loop finished without an early exit: under AND every key passed, so the result is
		// true; under OR none passed, so it is false. With zero keys, the result is simply
		// andConjunction.
		return andConjunction;
	}

	private boolean accept(B bean, PropertyKey<?> key)
	{
		Object keyValue = bean.getPropertyValue(key, true);
		if(keyValue instanceof BeanLink)
		{
			BeanLink<?> bl = (BeanLink<?>) keyValue;
			// A link is compared by its display text rather than by the link object.
			keyValue = bl.getDisplayString(false);
		}
		if(keyValue instanceof IDAProperty && ((IDAProperty<?>)keyValue).isEmpty())
			keyValue = null;
		
		// For an array property with no value, an Integer compare value is checked against an
		// empty array instead of null.
		if(keyValue == null && key.getPropertyClass().isArray() && compareValue instanceof Integer)
		{
			keyValue = new Object[0];
		}
		
		// A missing value against an empty-string compare value is passed to the operator as null
		// versus null.
		if(keyValue == null && "".equals(compareValue))
		{
			return compare(keyValue, null, caseSensitive);
		}
		else
		{
			return compare(keyValue, compareValue, caseSensitive);
		}
	}

	private boolean compare(Object left, Object right, boolean caseSensitive)
	{
		return comparisonType.compare(left, right, caseSensitive);
	}

	@Override
	public boolean include(Entry<?, ?> value)
	{
		// The entry identifier is taken as the model row index, so this works only with a model
		// whose identifiers are row numbers.
		int rowIdx = (int) value.getIdentifier();
		B bean = model.getRow(rowIdx);
		// Rows with no bean always pass.
		if(bean == null)
			return true;
		
		return accept(bean);
	}

	public PropertyKey<?>[] getKeys()
	{
		return keys;
	}

	public Operator getComparisonType()
	{
		return comparisonType;
	}

	public Object getC2()
	{
		return compareValue;
	}

}
