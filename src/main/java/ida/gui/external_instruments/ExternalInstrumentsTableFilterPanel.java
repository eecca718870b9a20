/*
 * Adds one row filter to the shared instrument filters: when the owning table panel's
 * onlyNewCheckBox is selected, a row stays visible only if persistence finds no instrument related
 * to that row's external file. The base filters are built first, and a null list from them is
 * returned as is, with nothing added.
 */
package ida.gui.external_instruments;

import ida.data.instrument.Instrument;
import ida.gui.base_components.property_table.AbstractInstrumentsTableFilterPanel;
import ida.gui.base_components.property_table.PropertyObjectTableModel;
import ida.io.persistence.PersistenceMakros;

import java.util.List;

import javax.swing.RowFilter;

/**
 * Filter panel for {@link ExternalInstrumentsTablePanel}.
 * 
 * @see ExternalInstrumentsTablePanel
 */
public class ExternalInstrumentsTableFilterPanel extends AbstractInstrumentsTableFilterPanel {
	
	private final ExternalInstrumentsTablePanel table;
	
	private static final long serialVersionUID = 1L;
	
	public ExternalInstrumentsTableFilterPanel(ExternalInstrumentsTablePanel table) {
		super(table);
		this.table = table;
		
	}
	
	/*
	 * @see ida.gui.base_components.property_table.AbstractInstrumentsTableFilterPanel#
	 * createFilter()
	 */
	@Override
	protected List<RowFilter<Object, Object>> createFilter() {
		List<RowFilter<Object, Object>> filterList = super.createFilter();
		
		if (filterList == null) {
			return null;
		}
		
		if (table.onlyNewCheckBox.isSelected()) {
			filterList.add(new RowFilter<Object, Object>() {
				
				@Override
				public boolean include(final javax.swing.RowFilter.Entry<? extends Object, ? extends Object> entry) {
					@SuppressWarnings("unchecked")
					PropertyObjectTableModel<Instrument> m = (PropertyObjectTableModel<Instrument>) entry.getModel();
					// The entry identifier is taken as the model row index and used to fetch that
					// row's Instrument.
					Instrument i = m.getRow((Integer) entry.getIdentifier());
					// A null lookup means no stored instrument relates to this file, so the row
					// counts as new and is kept.
					return PersistenceMakros.getInstance().getInstrumentRelatedToExternalFile(i.getExternalInstrumentFile()) == null;
				}
			});
			
		}
		return filterList;
	}
}
