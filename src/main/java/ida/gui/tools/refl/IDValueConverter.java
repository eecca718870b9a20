package ida.gui.tools.refl;

import ida.base.gui.base_components.editors.EditorType;
import ida.base.gui.basement.WindowTools;
import ida.properties.PropertyKey;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class IDValueConverter {
	private static final Logger log = Logger.getLogger(IDValueConverter.class);
	
	/**
	 * Konvertiert den ausgewählten Wert in seine ID. Es wird ein Warnprotokoll-
	 * Eintrag erstellt und der Benutzer zur Auswahl aufgefordert, falls für den
	 * ausgewählten Wert keine ID-Zuordnung ermittelt werden konnte.
	 */
	public static <B> B tryConvertToEnumID(B val, PropertyKey<?> pk) {
		if(val == null || !pk.isEnumeration()) return val;
		
		if(pk.isOptional()){
			if(val instanceof String){
				if(((String)val).isEmpty()){
					return val;
				}
			}
		}
		
		// ID zu int konvertierbar?
		String[] pvs = pk.getPossibleValuesStr();
		if(pvs != null){
			try {
				int idNr = Integer.parseInt(String.valueOf(val));
				// Possible-value IDs are 1-based positions in pvs: with {"a","b","c"}, "2" is kept
				// as an ID and "b" becomes "2" below.
				if(idNr > 0 && idNr <= pvs.length){
					return val;
				}
			} catch(NumberFormatException e){} 
			for (int i = 0; i < pvs.length; i++) {
				String id = pvs[i];
				if(id.equals(val)){
					return (B) String.valueOf(i+1);
				}
			}
			
			// Only non-editable enums ask the user; the dialog result is an ID, the unknown value
			// itself, or null if the user cancels.
			if(pk.getEditorType() != EditorType.ENUM_EDITABLE){
				String pkName = pk.getName().getTranslation();
				log.warn(String.format("Unknown selected value '%s' in property '%s'; known values:\n%s", val, pkName, Arrays.toString(pvs)));  //$NON-NLS-1$
				return (B) chooseID(pkName, String.valueOf(val), pvs);
			}
		} else{
			// Without a possible-values list, CHOICE editors fall back to the constants of the
			// restriction class; only plain CHOICE forces the dialog.
			if(pk.getEditorType() == EditorType.CHOICE || pk.getEditorType() == EditorType.CHOICE_EDITABLE){
				return tryConvertToEnumID(val, pk.getName().getTranslation(), 
						pk.getEnumRestrictionClass(), 
						pk.getEditorType() == EditorType.CHOICE);
			}
		}
		return val;
	}
	 
	/**
	 * Versucht einen einkompilierten Feldnamen (in val) in eine ID aufzulösen 
	 * in denen die Wertezuordnungen kodiert sind.
	 * @return val (auch Null) falls aufloesen nicht erfolgreich war; sonst die
	 * ID zum Feldnamen.
	 */
	public static <B> B tryConvertToEnumID(B val, String propertyName, Class<?> choiceClass, boolean force) {
		// Unlike the PropertyKey overload, an empty string yields null here, not the value.
		if(val == null || (val instanceof String) && ((String)val).isEmpty()) return null;
		
		Map<String, String> map = EnumReflector.getChoicesClassMap(choiceClass);
		if(map == null) return val;
		
		String valStr = val.toString();
		// Wert bekannt?
		String id = map.get(valStr);
		if(id != null){
			return (B) id;
		}
		// Wert bereits eine ID?
		Map<String, String> mapRev = EnumReflector.getChoicesClassMapReverse(choiceClass);
		// A value that is already a known ID is kept unchanged.
		if(mapRev != null && mapRev.get(valStr) != null){
			return val;
		}
		// Without force an unknown value passes through silently and no dialog is shown.
		if(!force) return val;
		
		log.warn(String.format("Unknown selected value '%s' in property '%s'; known values:\n%s", valStr, propertyName, (mapRev != null) ? mapRev.toString() : map.toString()));  //$NON-NLS-1$
		return (B) chooseID(propertyName, valStr, map, mapRev);
	}
	
	/** Lässt den Benutzer für einen unbekannten Wert einen der bekannten Elementwerte
	 * (map) wählen und gibt dessen ID zurück. */
	private static String chooseID(String propertyName, String unknown, Map<String, String> map, Map<String, String> mapRev) {
		String val = chooseValue(propertyName, unknown, map);
		if(val == null) return null;
		
		// 'normaler' Wert z.B. "50 bis 90 Jahre"?
		String id = map.get(val);
		if(id != null) return id;
		
		// neuer Wert?
		id = mapRev.get(val);
		if(id != null) return id;
		
		// sonst: nicht mit id eindeutig identizierbar
		return unknown;
	}
	
	/** Lässt den Benutzer für einen unbekannten Wert einen der bekannten Elementwerte
	 * (allowed) wählen und gibt dann die entsprechende ID zurück.
	 * @return die ID oder der Wert (in {@code unknown}), wenn keine ID bestimmt
	 * werden konnte, oder {@code null}, wenn der Benutzer nichts gewählt hat.*/
	private static String chooseID(String propertyName, String unknown, String[] allowed) {
		String val = chooseValue(propertyName, unknown, allowed);
		if(val == null) return null;
		
		// ID bekannt?
		for (int i = 0; i < allowed.length; i++) {
			String id = allowed[i];
			if(id.equals(val)){
				return String.valueOf(i+1);
			}
		}
		return unknown;
	}
	
	/**
	 * Konvertiert die ID eines Auswahlwertes und setzt <code>null</code>, falls
	 * der ID kein gültiger Eigenschaften- bzw. Auswahlwert entspricht. Es wird
	 * ein Warnprotokoll-Eintrag erzeugt, falls für die ID keine
	 * Wertezuordnungen ermittelt werden konnte.
	 */
	public static <T> T tryConvertFromEnumID(String id, PropertyKey<T> pk) {
		// A null id or a non-enumeration key is passed through only for String properties;
		// otherwise the result is null.
		if(id == null || !pk.isEnumeration()) return (pk.getPropertyClass() == String.class) ? (T)id : null;
		// ID zu int konvertierbar?
		String[] pvs = pk.getPossibleValuesStr();
		if(pvs != null){
			try {
				int idNr = Integer.parseInt(id);
				if(idNr > 0 && idNr <= pvs.length){
					// ID n maps to pvs[n-1], e.g. "1" gives the first possible value.
					return (T) pvs[idNr-1];
				}
			} catch(NumberFormatException e){} 
			for (String pv : pvs) {
				if(pv.equals(id)){
					return (pk.getPropertyClass() == String.class) ? (T)id : null;
				}
			}
			
			// Both editable editor types accept free values, so only fixed lists prompt the user.
			if(pk.getEditorType() != EditorType.ENUM_EDITABLE && pk.getEditorType() != EditorType.CHOICE_EDITABLE){
				// TreeMap sorts the keys as strings, so the logged list shows "10" before "2".
				Map<String, String> map = new TreeMap<String, String>();
				for (int i=0; i<pvs.length; i++) {
					map.put(Integer.valueOf(i+1).toString(), pvs[i]);
				}

				String pkName = pk.getName().getTranslation();
				log.warn(UNKNOWN_ENUM_ID.getTranslationLog(id, pkName, map));
				return (T) chooseValue(pkName, id, pvs);
			}
		} else{
			if(pk.getEditorType() == EditorType.CHOICE || pk.getEditorType() == EditorType.CHOICE_EDITABLE){
				return tryConvertFromEnumID(id, pk.getName().getTranslation(), 
						pk.getEnumRestrictionClass(), 
						pk.getEditorType() == EditorType.CHOICE);
			}
		}
		return (pk.getPropertyClass() == String.class) ? (T)id : null;
	}
	
	/**
	 * Versucht eine in den Klassenkonstanten kodierte Werte-ID in den
	 * Displaywert zu konvertieren.
	 * 
	 * @return <code>id</code>, falls diese ID in choiceClass
	 *         unbekannt ist; <code>null</code> für eine leere ID; sonst den
	 *         Displaywert (bzw. <code>id</code>, wenn
	 *         <code>choiceClass == String</code>) zur ID.
	 */
	public static <T> T tryConvertFromEnumID(String id, String pkName, Class<?> choiceClass, boolean force) {
		if(id == null || id.isEmpty()) return null;
		
		Map<String, String> mapRev = EnumReflector.getChoicesClassMapReverse(choiceClass);
		// With no choices map only a String choice class keeps the id.
		if(mapRev == null) return (choiceClass == String.class) ? (T)id : null;
		
		// ID bekannt?
		String val = mapRev.get(id);
		if(val != null) return (T)val;
		// Wert bekannt?
		Map<String, String> map = EnumReflector.getChoicesClassMap(choiceClass);
		if(map != null && map.get(id) != null){
			return (T)id;
		}
		if(!force) return (T)id;
		
		StringBuilder sb = new StringBuilder();
		int i=0;
		if(map != null){
			for (String key : map.keySet()) {
				sb.append(key);
				sb.append("="); //$NON-NLS-1$
				sb.append(map.get(key));
				// A comma separates entries except after the last, e.g. "1=a,2=b".
				if(i < map.size()-1){
					sb.append(","); //$NON-NLS-1$
				}
				i++;
			}
		}

		log.warn(UNKNOWN_ENUM_ID.getTranslationLog(id, pkName, sb.toString()));
		// The dialog lists mapRev entries as "id=value" and returns the chosen id.
		String chosenId = chooseValue(pkName, id, mapRev);
		if(chosenId == null) return null;
		String chosenVal = mapRev.get(chosenId);
		return (T) ((chosenVal != null) ? chosenVal : chosenId);
	}
	
	private static final Trans UNKNOWN_ENUM_ID = new Trans("UNKNOWN_ENUM_ID",  //$NON-NLS-1$
			"Unbekannter Identifizierer '%s' von Auswahlwert in Eigenschaft '%s'.\n Erlaubte IDs (und Bedeutung):\n%s");  //$NON-NLS-1$
	
	/**
	 * Lässt den Benutzer einen unbekannten Wert auf einen Eintrag aus map
	 * (angezeigt als "Schlüssel=Wert") abbilden.
	 * 
	 * @return den Schlüssel des gewählten Eintrags, {@code unknown} oder
	 *         {@code null}, wenn nichts gewählt wurde.
	 */
	private static String chooseValue(String propertyName, String unknown, Map<String, String> map) {
		if(unknown == null) return null;
		// Each entry is shown as "key=value"; newMap maps that label back to its key, so the
		// caller receives the key rather than the label.
		String[] allowed = new String[map.size()];
		int i=0;
		final Map<String, String> newMap  = new HashMap<String, String>();
		for (String key : map.keySet()) {
			String userStr = key + "=" + map.get(key);  //$NON-NLS-1$
			allowed[i] = userStr;
			newMap.put(userStr, key);
			i++;
		}
		
		String chosenVal = chooseValue(propertyName, unknown, allowed);
		if(chosenVal == null) return null;
		// The unknown value comes back only if a label happens to equal it.
		if(chosenVal.equals(unknown)) return unknown;
		return newMap.get(chosenVal);
	}
	
	private static final Trans CHOOSE_VALUE = new Trans("CHOOSE_VALUE", //$NON-NLS-1$
			"Der Auswahlwert '%s' ist für die Eigenschaft '%s' unbekannt.\n Ordnen Sie einen Wert in der Auswahlliste zu:");  //$NON-NLS-1$
	private static final Trans CHOOSE_VALUE_TITLE = new Trans("CHOOSE_VALUE_TITLE", "Unbekannter Auswahlwert"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Unbekannter Wert soll durch Benutzer auf bekannten Elementwert (aus
	 * allowed) abgebildet werden.
	 * 
	 * @return der sprachliche Elementwert (in allowed) des Benutzers oder {@code null},
	 * wenn der Benutzer den {@code unknown} Wert nicht auf einen bekannten Wert abbilden möchte.
	 */
	private static String chooseValue(String propertyName, String unknown, String[] allowed) {
		if(unknown == null) return null;
		
		Component parentComponent = WindowTools.getAppWindow();
		String message = CHOOSE_VALUE.getTranslation(unknown, propertyName);
		String title = CHOOSE_VALUE_TITLE.getTranslation();
		int messageType = JOptionPane.QUESTION_MESSAGE;
		Icon icon = null;
		// Blocks until the user picks or cancels; allowed[0] is the preselection, so allowed must
		// contain at least one entry. Cancelling yields null.
		Object selected = JOptionPane.showInputDialog(parentComponent,
		    message, title, messageType, icon, allowed, allowed[0]);
		
		if(selected == null) return null;
		return String.valueOf(selected);
	}
}
