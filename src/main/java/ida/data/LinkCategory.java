package ida.data;

/**
 * Enumeration for the several kinds of links that can be held by IDALinks. A linkCategory represents a certain type of a link, with each configured by a
 * distinct name.
 * 
 * @see Link
 */
public enum LinkCategory {
	/**
	 * Link to a web address.
	 */
	WEB("HTTP", "HTTPS"),
	/**
	 * Link to a (local) file.
	 */
	FILE,
	/**
	 * Link to an image.
	 */
	IMAGE("BILD"),
	/**
	 * Link to a measurement protocol.
	 */
	MP("PROTOKOLL", "PROTOCOL"),
	/**
	 * Link to a view on the IDA model.
	 */
	VIEW("ANSICHT"),
	/**
	 * Link to an arching line.
	 */
	ARCHING("WÖLBUNGSLINIE"),
	/**
	 * Unknown link category
	 */
	UNKNOWN;

	private final String[] alternatives;

	LinkCategory(String... alternatives) {
		this.alternatives = alternatives;
	}

	/**
	 * Resolves a link category for its general name (or one of the possible alternative names).
	 *
	 * @param name the name as a string
	 * @return the LinkCategory according to the name
	 */
	public static LinkCategory getLinkCategory(String name) {
		// The match is case-insensitive against the constant name and its alternatives, for
		// example "https" gives WEB. FILE and UNKNOWN match only their own names. Returns null
		// when nothing matches.
		String nameuc = name.toUpperCase();
		for (LinkCategory lc : LinkCategory.values()) {
			if (lc.toString().toUpperCase().equals(nameuc))
				return lc;
			for (String lcAlt : lc.alternatives) {
				if (lcAlt.toUpperCase().equals(nameuc))
					return lc;
			}
		}
		return null;
	}

}
