/*
 * Filters table rows of instruments by comparing measured values against a fixed compare value.
 * For each row, include looks up the Instrument in the model, loads its measured values through
 * the persistence layer and then calls accept. accept requires every configured protocol entry to
 * pass the comparison. Before the operator compares them, resolveValue turns both sides into
 * comparable objects. A protocol entry becomes that instrument's string or double measured value,
 * numeric strings become Double, and other numbers are widened to Double.
 */
package ida.gui.base_components.property_table;

import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.expressions.Operator;
import ida.gui.base_components.filter.PropertyFilter;
import ida.gui.tools.GeneralFilter;
import ida.io.persistence.PersistenceMakros;
import ida.protocols.ProtocolEntry;

import java.util.Map;

import javax.swing.RowFilter;

public class MVFilter extends GeneralFilter
    implements PropertyFilter<Instrument>
{
    private final ProtocolEntry[] entries;
    private final Operator comparisonType;
    private final Object compareValue;
    private final PropertyObjectTableModel<Instrument> model;

    public MVFilter(int idColumn,
                    PropertyObjectTableModel<Instrument> model,
                    ProtocolEntry[] entries,
                    Operator comparisonType,
                    Object compareValue)
    {
        super(new int[] { idColumn });
        this.model = model;
        this.entries = entries;
        this.comparisonType = comparisonType;
        this.compareValue = compareValue;
    }
    
    public MVFilter(int idColumn,
                    PropertyObjectTableModel<Instrument> model,
                    ProtocolEntry entry,
                    Operator comparisonType,
                    Object compareValue)
    {
        super(new int[] { idColumn });
        this.model = model;
        // Wrapping the single entry in an array lets both constructors share the same accept loop.
        this.entries = new ProtocolEntry[] { entry };
        this.comparisonType = comparisonType;
        this.compareValue = compareValue;
    }

    /**
     * Entries combine with AND, and the first failing entry stops the loop. An empty entries array
     * accepts every instrument.
     */
    public boolean accept(Instrument instrument)
    {
        for (ProtocolEntry entry : entries)
        {
            if (!accept(instrument, entry))
            {
                return false;
            }
        }
        return true;
    }

    private boolean accept(Instrument instrument, ProtocolEntry entry)
    {
        Map<String, MeasuredValue> mvMap = instrument.getMeasuredValues();
        Object entryValue = resolveValue(mvMap, entry);
        // The compare value goes through the same resolution as the entry, so it may itself be a
        // ProtocolEntry. In that case two measured values of the same instrument are compared.
        Object otherValue = resolveValue(mvMap, compareValue);
        return comparisonType.compare(entryValue, otherValue);
    }

    private Object resolveValue(Map<String, MeasuredValue> mvMap, Object value)
    {
        if (value instanceof ProtocolEntry)
        {
            if (mvMap == null)
            {
                return null;
            }
            MeasuredValue mv = mvMap.get(((ProtocolEntry) value).getID());
            if (mv == null)
            {
                return null;
            }
            // Text-typed entries return the raw string at once, so they never reach the numeric
            // parsing below.
            if (mv.getProtocolEntry().getType().isTextType())
            {
                return mv.getStringValue();
            }
            // The numeric value is stored back into value so that it falls through to the Double
            // branch below.
            value = mv.getDoubleValue();
        }

        if (value instanceof String)
        {
            String str = (String) value;
            // A blank string such as "  " resolves to null rather than being compared as text.
            if (str.trim().isEmpty())
            {
                return null;
            }
            try
            {
                // A decimal comma is accepted, so "3,5" becomes 3.5. A string such as "abc" fails
                // to parse and stays a String.
                return Double.parseDouble(str.replace(',', '.'));
            }
            catch (NumberFormatException e)
            {
                // not numeric, the string itself is compared
            }
        }
        if (value instanceof Double)
        {
            return value;
        }
        // Other numbers are widened, so Integer 7 becomes 7.0 and the operator always sees Double
        // against Double for numeric values.
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        // Any other type, including null, is passed to the operator unchanged.
        return value;
    }

    @Override
    protected boolean include(RowFilter.Entry<?, ?> value, int index)
    {
        // The entry identifier is used as the model row index for the lookup.
        final int rowIdx = (int) value.getIdentifier();
        Instrument instrument = model.getRow(rowIdx);
        if (instrument == null)
        {
            // Rows without an instrument are always kept visible.
            return true;
        }
        // The measured values must be loaded before accept runs, because accept reads them from
        // the instrument. The load is requested each time a row is evaluated.
        PersistenceMakros.getInstance().loadToBean(instrument, new BeanPart[] { BeanPart.MEASUREMENT_VALUES });
        return accept(instrument);
    }
}
