package ida.gui.persistent_objects.instruments;

import ida.base.gui.tools.RowTableModel;
import ida.data.IDABean;
import ida.data.synchronizer.Difference;
import ida.gui.tools.importexport.Import;
import ida.io.persistence.sql.tables.IDSeparator;

import java.util.ArrayList;
import java.util.List;

import tf.base.Trans;

/**
 * Datenmodell einer Importtabelle
 *
 */
public class ImportTableModel extends RowTableModel<Import<?>>{

	/** Serialisierungs-Version. */
	private static final long serialVersionUID = 1L;

	/**
	 * Die Spaltennamen.
	 */
	private static List<String> colNames = null;

	/** {@link Trans}: Importobjekt */
	public static final Trans BEAN_COL = new Trans("BEAN_COL","Importobjekt");
	/** {@link Trans}: Letzte Änderung Import */
	private static final Trans BEAN_LAST_CHANGE_COL = new Trans("BEAN_LAST_CHANGE_COL","Letzte Änderung Import");

	/** {@link Trans}: Importtyp */
	private static final Trans IMPORT_TYPE_COL = new Trans("IMPORT_TYPE_COL","Importtyp");
	/** {@link Trans}: Internes Objekt */
	public static final Trans RELATED_OR_SAVED = new Trans("RELATED_OR_SAVED","Internes Objekt");
	/** {@link Trans}: Letzte Änderung internes Objekt */
	private static final Trans RELATED_OR_SAVED_LAST_CHANGE = new Trans("RELATED_OR_SAVED_LAST_CHANGE","Letzte Änderung internes Objekt");
	/** {@link Trans}: Unterschiede */
	public static final Trans DIFFERENCES = new Trans("DIFFERENCES","Unterschiede");
	/** {@link Trans}: Importoperation */
	private static final Trans OPERATION = new Trans("OPERATION","Importoperation");

	/**
	 * Built once and shared by all models; the translations are fixed at the first call. The order
	 * defines column indices 0 to 6, which ImportTable relies on.
	 */
	private static List<String> getColNames(){
		if(colNames == null){
			colNames = new ArrayList<>(7);
			colNames.add(BEAN_COL.getTranslation());
			colNames.add(BEAN_LAST_CHANGE_COL.getTranslation());
			colNames.add(IMPORT_TYPE_COL.getTranslation());
			colNames.add(RELATED_OR_SAVED.getTranslation());
			colNames.add(RELATED_OR_SAVED_LAST_CHANGE.getTranslation());
			colNames.add(DIFFERENCES.getTranslation());
			colNames.add(OPERATION.getTranslation());
		}
		return colNames;
	}


	/**
	 * Erzeugt eine Tabelle von Imports in einem Grid mit Spalten.
	 *
	 * @param modelData Modell.
	 */
	protected ImportTableModel(List<Import<?>> modelData) {
		super(modelData, getColNames());
	}

	/**
	 * Gibt an, ob die Zelle mit Zeilenindex <code>rowIndex</code>
	 * und Spaltenindex <code>columnIndex</code> bearbeitbar ist.
	 *
	 * Hier ist "Bearbeitung" nicht die Setzung irgendwelcher Werte/
	 * Eigenschaften, sondern nur die Operations-Zuweisung.
	 *
	 * @param rowIndex Zeilenindex der Tabelle.
	 * @param columnIndex Spaltenindex der Tabelle.
	 * @return Bearbeitbarkeit für "Operation"-Spalte, also <code>true</code> bei
	 * 	<code>columnIndex == 6</code>.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the operation column can be edited; all other cells are read-only.
		return columnIndex == 6;
	}

	/**
	 * Methode für die Spaltendaten-Zugriffe.
	 *
	 * <ul>
	 * <li>0: DB-ID und Anzeigename des Beans
	 * <li>1: <code>LAST_CHANGE</code> des Beans
	 * <li>2: Name des Importtyps
	 * <li>3: DB-ID und Anzeigename des korrespondierenden bzw. gespeicherten Beans
	 * <li>4: <code>LAST_CHANGE</code> des korrespondierenden bzw. gespeicherten Beans
	 * <li>5: Anzahl der <code>Differences</code>
	 * <li>6: <code>getOperation()</code>
	 * </ul>
	 *
	 * @param rowIndex Zeile im Datenobjekt.
	 * @param columnIndex Spalte im Datenobjekt.
	 * @return Objekt oder <code>null</code>, wenn es außerhalb der Spaltenbereiche 0 bis 6
	 * 	liegt.
	 **/
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// rowIndex is a model index; the table converts view indices before calling.
		Import<?> i = modelData.get(rowIndex);
		switch(columnIndex){
		case 0:
			IDABean b = i.getBean();
			// Shown as "<DB-ID>: <display name>".
			return IDSeparator.getDBID(b)+": "+i.getBean().getDisplayName();
		case 1:
			IDABean b1 = i.getBean();
			if (b1 == null) {
				// "-" marks a missing object; the eyecon renderer shows no icon for it.
				return "-";
			}
			// Shows the bean's LAST_CHANGE property value.
			return b1.getPropertyValue(b1.getPropertyKey("LAST_CHANGE"), true);
		case 2:
			return i.getType().getName();
		case 3:
			IDABean rb = i.getRelatedOrSaved();
			if (rb == null) {
				return "-";
			}
			return IDSeparator.getDBID(rb)+": "+rb.getDisplayName();
		case 4:
			IDABean rs = i.getRelatedOrSaved();
			if (rs == null) {
				return "-";
			}
			return rs.getPropertyValue(rs.getPropertyKey("LAST_CHANGE"), true);
		case 5:
			List<Difference>diffs = i.getDifferences();
			// A null list gives "-", while an empty list gives 0.
			return diffs == null? "-" : Integer.valueOf(diffs.size());
		case 6:
			return i.getOperation();
		default:
			return null;
		}
	}

	/**
	 * Setzt das gewählte Objekt auf den Wert <code>value</code>.
	 *
	 * Hier ist das nur in Spalte 6 möglich.
	 *
	 * @param value Element des Objekts.
	 * @param row Zeile.
	 * @param col Spalte im Datenobjekt; nur bei 6 wird
	 * 	<code>setOperation(value)</code> aufgerufen.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		// Writes to any other column are ignored, as are null rows and values that are not an
		// ImportOperation.
		if (col != 6) {
			return;
		}
		Import<?> i = modelData.get(row);
		if (i == null) {
			return;
		}
		if (value instanceof ImportOperation) {
			i.setOperation((ImportOperation)value);
		}
	}
}
