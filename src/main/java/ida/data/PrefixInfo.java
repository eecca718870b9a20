package ida.data;

import java.util.HashMap;
import java.util.Map;

import tf.base.Trans;

/**
 * Holds {@link Prefix} information. This represents concrete information about an instance of the general {@link Prefix} entity.
 * 
 */
public class PrefixInfo {

	private static final Trans IDA_PREFIX_NAME = new Trans("IDA_PREFIX_NAME", "Max Mustermann (Entwickler von IDA)");
	
	private static final Trans TD_PREFIX_NAME = new Trans("TD_PREFIX_NAME","Testdaten/Testdummy");
	
	private static final Trans ZB_PREFIX_NAME = new Trans("ZB_PREFIX_NAME","B. Zoebisch: Vogtländischer Geigenbau (Band 1, bis 1850)");
	private static final Trans ZBII_PREFIX_NAME = new Trans("ZBII_PREFIX_NAME","B. Zoebisch: Vogtländischer Geigenbau (Band 2, ab 1850)");
	private static final Trans LD_PREFIX_NAME = new Trans("LD_PREFIX_NAME","Lütgendorff: Die Geigen und Lautenmacher vom Mittelalter bis zur Gegenwart");
	
	private static final Trans ES_PREFIX_NAME = new Trans("ES_PREFIX_NAME","Geigenbaumeister Erik Beispiel");
	
	private static final Trans MMM_PREFIX_NAME = new Trans("MMM_PREFIX_NAME","Musikinstrumentenmuseum Markneukirchen");
	
	private static final String UK_PREFIX_NAME = "Geigenbaumeister Uwe Muster";
	
	private static final String FL_PREFIX_NAME = "Geigenbaumeister Frank Probe";
	
	private static final String GL_PREFIX_NAME = "Georg Platzhalter (historische Bögen)";
	
	private static final String MR_PREFIX_NAME = "Geigenbau Moritz Exempel";
	
	private static final String FV_PREFIX_NAME = "Fabian Vorlage Lutherie";
	
	private static final String BC_PREFIX_NAME = "Birmingham Conservatoire";
	
	private static final String JL_PREFIX_NAME = "Jonas Testmann, Köln";
	
	private static final String HL_PREFIX_NAME = "HTBLA Hallstatt, Sabine Fiktiv";
	
	private static final String WRG_PREFIX_NAME = "Geigenbaumeister Walter Beispielmann ";
	
	private static final String AM_PREFIX_NAME = "MusterGeigen - Atelier für Streichinsturmentenbau - Erika Musterfrau"; 
	
	private static final String KAU_PREFIX_NAME = "Bogenbau Karl A. Unbekannt";
	
	private static final String WHZ_PREFIX_NAME = "Westsächsische Hochschule Zwickau - Studiengang Musikinstrumentenbau";
	

	/**
	 * Keyed by the short prefix. The map is written only during class initialization and only read
	 * afterwards. The lookup is case-sensitive, and an unregistered prefix returns null.
	 */
	private static final Map<String, PrefixInfo> all = new HashMap<>();

	static {
		// Each key must equal the prefix given to its PrefixInfo, because getPrefix returns the
		// stored value and not the key.
		all.put("IDA", new PrefixInfo("IDA", IDA_PREFIX_NAME, false));
		all.put("TD", new PrefixInfo("TD", TD_PREFIX_NAME, false));
		
		// Only these three entries are marked as purchasable books.
		all.put("ZB", new PrefixInfo("ZB", ZB_PREFIX_NAME, true));
		all.put("ZBII", new PrefixInfo("ZBII", ZBII_PREFIX_NAME, true));
		all.put("LD", new PrefixInfo("LD", LD_PREFIX_NAME, true));
		
		all.put("ES", new PrefixInfo("ES", ES_PREFIX_NAME, false));
		
		all.put("MMM", new PrefixInfo("MMM", MMM_PREFIX_NAME, false));
		
		all.put("UK", new PrefixInfo("UK", UK_PREFIX_NAME, false));
		
		all.put("FL", new PrefixInfo("FL", FL_PREFIX_NAME, false));
		
		all.put("GL", new PrefixInfo("GL", GL_PREFIX_NAME, false));
		
		all.put("MR", new PrefixInfo("MR", MR_PREFIX_NAME, false));
		
		all.put("FV", new PrefixInfo("FV", FV_PREFIX_NAME, false));
		
		all.put("BC", new PrefixInfo("BC", BC_PREFIX_NAME, false));
		
		all.put("JL", new PrefixInfo("JL", JL_PREFIX_NAME, false));
		
		all.put("HL", new PrefixInfo("HL", HL_PREFIX_NAME, false));
		
		all.put("WRG", new PrefixInfo("WRG", WRG_PREFIX_NAME, false));
		
		all.put("AM", new PrefixInfo("AM", AM_PREFIX_NAME, false));
		
		all.put("KAU", new PrefixInfo("KAU", KAU_PREFIX_NAME, false));
		
		all.put("WHZ", new PrefixInfo("WHZ", WHZ_PREFIX_NAME, false));
	}
	
	/**
	 * Retrieves the registered prefix info corresponding to the prefix.
	 *
	 * @param prefix the prefix
	 * @return the definition for the prefix
	 */
	public static PrefixInfo getInfo(String prefix) {
		return all.get(prefix);
	}

	private final String prefix;

	private final Trans trName;

	private final String name;

	private final boolean purchaseBook;

	/**
	 * Generates a new prefix definition at the parameters.
	 *
	 * @param prefix the prefix as a short string
	 * @param trName the long name as a <tt>Trans</tt> object
	 * @param purchaseBook whether this represents a purchasable book
	 */
	public PrefixInfo(String prefix, Trans trName, boolean purchaseBook) {
		// Exactly one of trName and name is set, depending on the constructor used.
		this.prefix = prefix;
		this.trName = trName;
		this.name = null;
		this.purchaseBook = purchaseBook;
	}

	/**
	 * Constructor with a long name as a string, so no translation for that name is possible.
	 *
	 * @param prefix the short version of the prefix
	 * @param name the long prefix name as a string
	 * @param purchaseBook whether it is a purchasable book
	 */
	public PrefixInfo(String prefix, String name, boolean purchaseBook) {
		this.prefix = prefix;
		this.trName = null;
		this.name = name;
		this.purchaseBook = purchaseBook;
	}

	/**
	 * Retrieves the shortform of the prefix as configured.
	 *
	 * @return the prefix name
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Retrieves the long form of the configured prefix.
	 *
	 * @return the long prefix as a string
	 */
	public String getName() {
		// Entries built with a Trans return the translated name. Entries built with a String
		// return it unchanged.
		return trName != null ? trName.getTranslation() : name;
	}

	/**
	 * Whether an object that represents a book that may be bought in the internet.
	 *
	 * @return true if that object is an entity associated with a single purchasable
	 *         book
	 */
	public boolean isPurchaseBook() {
		return purchaseBook;
	}
}
