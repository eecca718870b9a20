/*
 * Stores an address as eight string parts, one per index constant, on top of the generic combined
 * property. The nation is kept as an enum ID when it matches a Nationality entry, and is turned
 * back into its text for display. Only the no-argument constructor sets a compare order: nation,
 * zip, city, then the rest.
 */
package ida.data.properties;

import ida.gui.tools.refl.IDValueConverter;

import java.util.Arrays;

import tf.base.Trans;

/**
 * Klasse, die alle Bestandteile - den Inhalt - einer Adresse beinhaltet.
 *
 */
public class Address extends CombinedIDAProperty {

	private static final long serialVersionUID = 1L;

	private static final Trans EMPTY_ADDRESS = new Trans("EMPTY_ADDRESS", "Keine Adresse");
	public static final Trans NATION = new Trans("NATION", "Land");
	
	/**
	 * Each constant indexes both the values array and the eight String part classes from getParts.
	 */
	public static final int COMPANY_INDEX = 0, STREET_INDEX = 1, HOUSENR_INDEX = 2, ADDITIONALINFO_INDEX = 3, POSTOFFICEBOX_INDEX = 4, ZIP_INDEX = 5, CITY_INDEX = 6, NATION_INDEX = 7;
	
	public Address() {
		super(getParts());
		
		// The other constructors leave the order unset, so for all-String parts getCompareOrder
		// falls back to the identity order 0..7.
		int[] co = { NATION_INDEX, ZIP_INDEX, CITY_INDEX, POSTOFFICEBOX_INDEX, HOUSENR_INDEX, STREET_INDEX, COMPANY_INDEX, ADDITIONALINFO_INDEX };
		setCompareOrder(co);
	}

	public Address(String s) {
		super(getParts(), s);
	}
	
	public Address(String[] array) {
		super(getParts(), array);
	}
	
	public static Class<?>[] getParts() {
		Class<?>[] c = new Class<?>[8];
		Arrays.fill(c, String.class);
		return c;
	}

	@Override
	protected Trans getNoDataTrans() {
		return EMPTY_ADDRESS;
	}

	public String getNationID() {
		return getStr(NATION_INDEX);
	}
	
	public String getNationVal() {
		return (String) IDValueConverter.tryConvertFromEnumID(getNationID(), NATION.getTranslation(), Nationality.class, false);
	}
	
	@Override
	public void setToArray(Object value, int idx) {
		// Wenn das Land in der Nationality-Auswahl enthalten ist, muss das Land als ID gespeichert werden 
		// --> Konvertieren in ID
		if(idx == NATION_INDEX) {
			// setValue always finishes through setToArray, so values from setValue and from
			// setAllFromStr/setAllFromArr all pass this conversion.
			value = IDValueConverter.tryConvertToEnumID(value, NATION.getTranslation(), Nationality.class, false);
		}
		
		super.setToArray(value, idx);
	}
	
	@Override
	public String getDisplayString(boolean multiLine) {
		StringBuilder sb = new StringBuilder();
		
		addComp(sb, getStr(COMPANY_INDEX));
		addComp(sb, getStr(STREET_INDEX));
		addComp(sb, getStr(HOUSENR_INDEX), " ");
		addComp(sb, getStr(ADDITIONALINFO_INDEX));
		addComp(sb, getStr(POSTOFFICEBOX_INDEX));
		// Example, single line: company A, street Main, number 5, zip 123, city X gives "A, Main
		// 5, 123 X"; multi-line puts a line break before 123.
		addComp(sb, getStr(ZIP_INDEX), multiLine ? "\n" : ", ");
		addComp(sb, getStr(CITY_INDEX), " ");
		addComp(sb, getNationVal());
		
		// Reached when every part is null or blank, since addComp skips those.
		if(sb.toString().trim().isEmpty())
			return EMPTY_ADDRESS.getTranslation();
		
		return sb.toString();
	}

	@Override
	public Address clone() {
		// Cloning goes through the no-argument constructor and a string round trip, so the copy
		// gets the custom compare order.
		Address c = new Address();
		c.setAllFromStr(toString());
		return c;
	}

}
