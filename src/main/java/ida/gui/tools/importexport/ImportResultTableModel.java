/*
 * Shows a list of SynchronizeInformation entries as a Swing table, with one row per entry. The
 * constructor scans the list for any entry whose bean class is Instrument or a subtype of it. Only
 * then does it add the graph and measured-value columns, giving six columns instead of four.
 * getValueAt must follow that same layout, so the meaning of column 3 depends on the flag set
 * during the scan.
 */
package ida.gui.tools.importexport;

import ida.data.instrument.Instrument;
import ida.gui.tools.SynchronizeInformation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import tf.base.Trans;

/**
 *
 * TableModel for the list of imported objects and data.
 */
public class ImportResultTableModel extends AbstractTableModel {

	private static final Trans OBJECT					= new Trans("OBJECT",					"Objekt");
	private static final Trans OVERTAKE_METHOD			= new Trans("OVERTAKE_METHOD",			"Art der Wertübernahme");
	private static final Trans PROPERTIES_COUNT			= new Trans("PROPERTIES_COUNT",			"Allgemeine Informationen");
	private static final Trans GRAPHS_COUNT				= new Trans("GRAPHS_COUNT",				"Wölbungslinien");
	private static final Trans MEASURED_VALUES_COUNT	= new Trans("MEASURED_VALUES_COUNT",	"Messwerte");
	private static final Trans PHOTOS_COUNT				= new Trans("PHOTOS_COUNT",				"Fotos");

	private final String[] columnNames;
	private final List<SynchronizeInformation> synInfos;
	/**
	 * Set once in the constructor; it decides both which columns exist and what column 3 returns.
	 */
	private boolean containsInstruments = false;

	private static final long serialVersionUID = 1L;

	public ImportResultTableModel(List<SynchronizeInformation> synInfos) {

		// The loop stops at the first Instrument-compatible bean class; an empty list leaves the
		// flag false and yields four columns.
		for (SynchronizeInformation si : synInfos) {
			if (Instrument.class.isAssignableFrom(si.getBeanClass())) {
				containsInstruments = true;
				break;
			}
		}

		List<String> colNames = new ArrayList<String>();
		colNames.add(OBJECT.getTranslation());
		colNames.add(OVERTAKE_METHOD.getTranslation());
		colNames.add(PROPERTIES_COUNT.getTranslation());
		// Example: with an instrument present the columns are object, method, properties, graphs,
		// measured values, photos (6); otherwise they are object, method, properties, photos (4).
		if (containsInstruments) {
			colNames.add(GRAPHS_COUNT.getTranslation());
			colNames.add(MEASURED_VALUES_COUNT.getTranslation());
		}
		colNames.add(PHOTOS_COUNT.getTranslation());


		this.columnNames = colNames.toArray(new String[0]);
		this.synInfos = synInfos;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public int getRowCount() {
		return synInfos.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		SynchronizeInformation si = synInfos.get(rowIndex);
		switch (columnIndex) {
		case 0: return si.getBeanName();
		case 1: return si.getOperation().toString();
		case 2: return si.getPropertiesCount();
		// Without instruments, photos move from index 5 to index 3, and indices 4 and 5 then lie
		// beyond getColumnCount.
		case 3: return containsInstruments ? si.getGraphsCount() : si.getPhotosCount();
		case 4: return si.getMeasuredValuesCount();
		case 5: return si.getPhotosCount();
		default: return null;
		}
	}

}
