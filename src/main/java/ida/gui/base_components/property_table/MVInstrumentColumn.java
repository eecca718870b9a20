/*
 * A table column that shows, for each instrument, the measured value belonging to one protocol
 * entry. The value is converted to a String or a Double when the column class asks for one.
 */
package ida.gui.base_components.property_table;

import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.tools.PropertyObjectsTableCellRenderer;
import ida.protocols.ProtocolEntry;

import java.util.TreeMap;

/**
 * Column with data from measured values of Instrument objects.
 */
public class MVInstrumentColumn<C> extends InstrumentColumn<C>
{
    private final ProtocolEntry pe;

    public MVInstrumentColumn(String name, Class<C> cl, ProtocolEntry pe)
    {
        super(name, cl);
        this.pe = pe;
        setCellRenderer(new PropertyObjectsTableCellRenderer(null));
    }

    @Override
    public C getValue(Instrument bean)
    {
        if (!Instrument.class.isAssignableFrom(bean.getClass()))
        {
            return null;
        }
        // When the instrument has no measured-value map, or no value for this entry, the cell is
        // empty (null).
        TreeMap<String, MeasuredValue> map = bean.getMeasuredValues(false);

        if (map == null)
        {
            return null;
        }

        MeasuredValue mv = map.get(pe.getID());
        if (mv == null)
        {
            return null;
        }
        // The column class chooses the conversion: String columns get the string form and Double
        // columns the double form. Any other class receives the raw value through an unchecked
        // cast, so the column class must match that value's type.
        Class<?> colClass = getColClass();
        if (colClass == String.class)
        {
            return (C) (mv.getStringValue());
        }

        if (colClass == Double.class)
        {
            return (C) (mv.getDoubleValue());
        }

        return (C) (mv.getValue());
    }
}
