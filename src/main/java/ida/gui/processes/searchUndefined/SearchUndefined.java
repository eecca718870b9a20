/*
 * Finds measured values without a protocol entry and graphs without a measurement-object
 * definition on the given instruments, and shows them in a table. callProcess first runs
 * searchUndefinedMeasurementData, which calls initMeasurement on each instrument before reading
 * its values and graphs, and groups the hits per instrument in a TreeMap. Instruments with no hits
 * get no entry. If the map is empty, a label is returned; otherwise each entry becomes one row
 * whose cells are filled by mvsToString and mosToString. getNecessaryBeanParts names the two bean
 * parts this scan reads.
 */
package ida.gui.processes.searchUndefined;

import ida.base.IDAIcons;
import ida.data.BeanPart;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.BeansProcessParent;
import ida.gui.tools.valedit.ValidatableContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import tf.base.Trans;

public class SearchUndefined implements BeansProcess<Instrument> {
	private static final Trans	SEARCH_UNDEFINED_TITLE			= new Trans("SEARCH_UNDEFINED_TITLE", "Undefinierte Messdaten");
	private static final Trans	NOTHING_UNDEFINED_FOUND			= new Trans("NOTHING_UNDEFINED_FOUND", "Es wurden keine undefinierten Messdaten gefunden");
	private static final Trans	INSTRUMENT_ROW					= new Trans("INSTRUMENT_ROW", "Instrument");
	private static final Trans	MEASUREMENT_VALUE_ROW			= new Trans("MEASUREMENT_VALUE_ROW", "Unbekannte Messwerte");
	private static final Trans	MEASUREMENT_OBJECT_ROW			= new Trans("MEASUREMENT_OBJECT_ROW", "Unbekannte Wölbungslinien");
	
	/**
	 * Holds one instrument's hits. Each list stays null until the first hit of its kind, so null
	 * means none of that kind was found.
	 */
	private static class Undefined {
		List<MeasuredValue>	mvList;
		List<Graph>	gList;
	}
	/**
	 * Führt eine Suche nach unbekannten Messdaten unter allen Selektierten Beans aus.
	 */
	@Override
	public JComponent callProcess(Instrument[] beans) {
		Map<Instrument, Undefined> undefinedData = searchUndefinedMeasurementData(beans);
		if (undefinedData.isEmpty()) {
			return new JLabel(NOTHING_UNDEFINED_FOUND.getTranslation());
		}
		else {
			// Rows follow the TreeMap's key order, so instruments appear in their natural ordering
			// rather than in selection order.
			String[][] data = new String[undefinedData.size()][3];
			int row = 0;
			for (Instrument i : undefinedData.keySet()) {
				Undefined ud = undefinedData.get(i);
				data[row][0] = i.getDisplayName();
				// An instrument that has only undefined graphs gets an empty cell here, because
				// its value list is still null.
				data[row][1] = ud.mvList == null ? "" : mvsToString(ud.mvList);
				data[row][2] = ud.gList == null ? "" : mosToString(ud.gList);
				row++;
			}
			String[] columnNames = { INSTRUMENT_ROW.getTranslation(), MEASUREMENT_VALUE_ROW.getTranslation(), MEASUREMENT_OBJECT_ROW.getTranslation() };
			JTable table = new JTable(data, columnNames);
			return new JScrollPane(table);
		}
	}

	/**
	 * Writes the count, a colon, then the short strings joined by commas with no trailing comma;
	 * for two values this is "2:" followed by both short strings and one comma between them.
	 */
	private String mvsToString(List<MeasuredValue> mvList) {
		StringBuilder sb = new StringBuilder(mvList.size() + ":");
		for (int i = 0; i < mvList.size(); i++) {
			MeasuredValue mv = mvList.get(i);
			sb.append(mv.toShortString());
			if (i < mvList.size() - 1) sb.append(",");
		}
		return sb.toString();
	}
	/**
	 * Uses the same "count:item,item" format as mvsToString, but with Graph.toString for each
	 * item.
	 */
	private String mosToString(List<Graph> moList) {
		StringBuilder sb = new StringBuilder(moList.size() + ":");
		for (int i = 0; i < moList.size(); i++) {
			Graph g = moList.get(i);
			sb.append(g.toString());
			if (i < moList.size() - 1) sb.append(",");
		}
		return sb.toString();
	}

	private Map<Instrument, Undefined> searchUndefinedMeasurementData( Instrument[] instruments ) {
		Map<Instrument,Undefined>	undefinedMap = new TreeMap<>();
		for( Instrument i : instruments ) {
			i.initMeasurement();
			Map<String, MeasuredValue> map = i.getMeasuredValues();
			for( String key : map.keySet() ) {
				MeasuredValue mv = map.get(key);
				// A missing protocol entry is the criterion for an undefined value; the
				// instrument's Undefined entry is created only on its first hit.
				if( mv.getProtocolEntry() == null ) {
					Undefined undefined = undefinedMap.get(i);
					if (undefined == null) {
						undefined = new Undefined();
						undefinedMap.put(i, undefined);
					}
					List<MeasuredValue> mvList = undefined.mvList;
					if( mvList == null ) {
						mvList = new ArrayList<>();
						undefined.mvList = mvList;
					}
					mvList.add(mv);
				}
			}
			Map<String, Graph> gmap = i.getGraphs();
			for( String key : gmap.keySet() ) {
				Graph g = gmap.get(key);
				// A missing measurement-object definition is the criterion for an undefined graph;
				// this reuses the entry if the value loop already created one.
				if( g.getMeasurementObjectDefinition() == null ) {
					Undefined undefined = undefinedMap.get(i);
					if (undefined == null) {
						undefined = new Undefined();
						undefinedMap.put(i, undefined);
					}
					List<Graph> gList = undefined.gList;
					if( gList == null ) {
						gList = new ArrayList<>();
						undefined.gList = gList;
					}
					gList.add(g);
				}
			}
		}
		return undefinedMap;
	}

	/**
	 * Empty because the process keeps no reference to a parent.
	 */
	@Override
	public void setParent( BeansProcessParent parent ) {	}

	@Override
	public ImageIcon getImageIcon() {
		return getStaticImageIcon();
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public String getTitle() {
		return SEARCH_UNDEFINED_TITLE.getTranslation();
	}

	@Override
	public ValidatableContainer getParentValidatableContainer() {
		return null;
	}

	public static ImageIcon getStaticImageIcon() {
		return IDAIcons.getIconLED("find");
	}

	@Override
	public BeanPart[] getNecessaryBeanParts() {
		// Matches the data read by the scan: the graphs (measurement objects) and the measured
		// values.
		return new BeanPart[] { BeanPart.MEASUREMENT_OBJECTS, BeanPart.MEASUREMENT_VALUES };
	}
}
