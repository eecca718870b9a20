/*
 * Table column type for Instrument rows that adds nothing beyond PropertyColumn's name and
 * column-class setup.
 */
package ida.gui.base_components.property_table;

import ida.data.instrument.Instrument;

public class InstrumentColumn<C> extends PropertyColumn<C, Instrument>
{
	
	
	
	public InstrumentColumn(String name, Class<C> columnClass)
	{
		super(name, columnClass);	
	}

}
