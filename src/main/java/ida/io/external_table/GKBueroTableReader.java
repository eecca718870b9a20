/*
 * Imports a semicolon-separated address table into Person beans, deciding for each row whether it
 * describes one named person or a combined entry such as a firm or household. readBean drops rows
 * carrying the IDNR marker or a non-empty AUSTRITT, then calls parseAnrede; that method reads the
 * salutation for address, title and profession, and falls back to isSinglePerson when there is
 * none. Its answer routes the row to readSinglePerson or readComplexPerson. readBean then adds
 * postal, phone, group, date and specifics data, counting the filled fields and discarding the row
 * when the count stays zero. The static word sets and the date format are shared by all rows.
 */
package ida.io.external_table;

import ida.base.IDAStringOperations;
import ida.base.config.PathResolver;
import ida.core.IDADateFormats;
import ida.data.AbstractIDABean;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.Address;
import ida.data.properties.IDADate;
import ida.io.book.PrenameGenderIdentifier;
import ida.io.book.zoebisch.ZoebischFunctions;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class GKBueroTableReader extends AbstractTableReader<Person> {

	private static final Logger log = Logger.getLogger(GKBueroTableReader.class);
	private static final boolean EXPORT = true;

	// *** Constants ***

	public static final String IDNR = "IDNR";
	/**
	 * Column header keys used to look up cells in each row map; ADRNR contributes only its last
	 * four characters to the SOURCE id, and ADRMATCH follows it after a dash.
	 */
	public static final String ADRNR = "ADRNR";
	public static final String ADRMATCH = "ADRMATCH";

	public static final String ADRNAME1 = "ADRNAME1";
	public static final String ADRNAME2 = "ADRNAME2";
	public static final String ADRANREDE = "ADRANREDE";
	public static final String ADRSTRASSE = "ADRSTRASSE";
	public static final String ADRORT = "ADRORT";
	public static final String ADRPLZ = "ADRPLZ";
	public static final String ADRLAND = "ADRLAND";
	public static final String ADRVW1 = "ADRVW1";
	public static final String ADRTEL1 = "ADRTEL1";
	public static final String ADRVW2 = "ADRVW2";
	public static final String ADRTEL2 = "ADRTEL2";
	public static final String ADRFAXVW = "ADRFAXVW";
	public static final String ADRFAX = "ADRFAX";
	public static final String ADRTELEX = "ADRTELEX";
	public static final String ADRPARTNER = "ADRPARTNER";
	public static final String ADRBANREDE = "ADRBANREDE";
	public static final String GEAENDERT = "GEAENDERT";
	public static final String EINTRITT = "EINTRITT";
	public static final String AUSTRITT = "AUSTRITT";

	public static final String KUGRUPPE = "KUGRUPPE";


	/**
	 * Tokens of ADRNAME1 that on their own disqualify the row from being a single person.
	 */
	private static final Set<String> noNameWords = new HashSet<String>();
	/**
	 * Matched with String.contains against KUGRUPPE, so "bauer" accepts any group whose text
	 * includes it.
	 */
	private static final Set<String> singlePersonGroups = new HashSet<String>();
	/**
	 * Matched against the lower-cased ADRNAME1 and ADRNAME2, so entries must stay lower case or
	 * they never match.
	 */
	private static final Set<String> complexPersonParts = new HashSet<String>();
	/**
	 * Salutations copied verbatim into ADDRESS; they mark the row as a single person.
	 */
	private static final Set<String> anredenForOvertake = new HashSet<String>();
	/**
	 * Single-token ADRNAME2 values accepted even though they have no digits and are not a
	 * profession.
	 */
	private static final Set<String> specialAN2Allowances = new HashSet<String>();
	/**
	 * Day, month and four-digit year separated by dots; SimpleDateFormat is lenient by default, so
	 * out-of-range days roll over instead of failing.
	 */
	private static final DateFormat gkDateFormat = new SimpleDateFormat(
			"dd.MM.yyyy");

	static {

		anredenForOvertake.add("ING");
		anredenForOvertake.add("Oberstudienrat");
		anredenForOvertake.add("President");
		anredenForOvertake.add("Seine königliche Hoheit");

		specialAN2Allowances.add("(Ebenholzeinlegespäne)");
		specialAN2Allowances.add("Tonholz");

		singlePersonGroups.add("Lehrer");
		singlePersonGroups.add("Student");
		singlePersonGroups.add("Hobby");
		singlePersonGroups.add("Berufsmusik");
		singlePersonGroups.add("bauer");
		singlePersonGroups.add("macher");
		singlePersonGroups.add("Musiker allg.");
		singlePersonGroups.add("Journalist");
		singlePersonGroups.add("Anwalt");
		singlePersonGroups.add("Banker");
		singlePersonGroups.add("Gitarrenbauer");
		singlePersonGroups.add("Organist");
		singlePersonGroups.add("Glasschleifer");
		singlePersonGroups.add("Bogenmacher");
		singlePersonGroups.add("Dolmetscher");
		singlePersonGroups.add("Streichinstr.");
		singlePersonGroups.add("Bestandteilmacher");
		singlePersonGroups.add("Komponist");
		singlePersonGroups.add("Sonstiges");

		complexPersonParts.add("werkerschaft");
		complexPersonParts.add("werkskammer");
		complexPersonParts.add("gmbh");
		complexPersonParts.add("familie");
		complexPersonParts.add("buchung");
		complexPersonParts.add("schule");
		complexPersonParts.add("kammer");
		complexPersonParts.add("anstalt");
		complexPersonParts.add("finanzamt");
		complexPersonParts.add("sachsenspiegel");
		complexPersonParts.add("verwaltung");
		complexPersonParts.add("versicherung");
		complexPersonParts.add("fabrik");
		complexPersonParts.add("ensemble");
		complexPersonParts.add("konzerthaus");
		complexPersonParts.add("marketing");
		complexPersonParts.add("bank");
		complexPersonParts.add("freundeskreis");
		complexPersonParts.add("foto");
		complexPersonParts.add("presse");
		complexPersonParts.add("büro");

		noNameWords.add("und");
	}

	/**
	 * Colons are replaced in the folder name because they are not valid in Windows file names.
	 * File.mkdir creates only the last directory, so gk_import must already exist; a failed mkdir
	 * is only logged and writing is still attempted.
	 */
	public static void main(String[] args) {
		PathResolver.initDirs();
		GKBueroTableReader reader = new GKBueroTableReader();
		List<Person> persons = reader.readBeans();
		String baseDir = "gk_import" + File.separator + "import"
				+ IDADateFormats.formatDate(new Date()).replace(':', '_');
		File target = new File(baseDir);
		boolean success = target.mkdir();
		if (!success) {
			log.warn("Failed to perform mkdir on " + target.getAbsolutePath());
		}
		AbstractIDABean.writeToFiles(target, persons, false);
	}

	@Override
	protected char getColumnSeparator() {
		// Cells within a row are split on semicolons.
		return ';';
	}

	@Override
	public File getFile() {
		// Relative path, resolved against the working directory.
		return new File("importe/gk_import/ADRESS.csv");
	}

	@Override
	public Class<Person> getBeanClass() {
		return Person.class;
	}

	/**
	 * Returns true when the row should be read as a single person. As side effects it sets ADDRESS
	 * ("1" for Herr/Mr forms, "2" for Frau/Frl/Ms/Mrs forms, or the whole salutation), TITLE or
	 * PROFESSIONS.
	 */
	public static boolean parseAnrede(final Person p, Map<String, String> map) {
		String ar = map.get(ADRANREDE);
		if (ar == null) {
			String names = "an1: " + map.get(ADRNAME1) + "; an2:"
					+ map.get(ADRNAME2);
			if (isSinglePerson(map)) {
				specialLogList.add("SINGLE person:" + names);
				return true;
			} else {
				specialLogList.add("COMPLEX person:" + names);
				return false;
			}
		}
		boolean isSingle = false;
		if (ar.equals("An")) {
			// Clearing the bare "An" keeps readComplexPerson from putting it in front of the name;
			// the map must therefore be mutable.
			map.put(ADRANREDE, null);
			return false;
		}
		String address = null;
		if (anredenForOvertake.contains(ar)) {
			isSingle = true;
			p.setPropertyValue(ExpectedPersonKeys.ADDRESS, ar);
			
		} else {
			// Prefix tests on the lower-cased first word, so "Herrn" matches "her" and "Mrs."
			// matches "mrs".
			String fw = IDAStringOperations.getFirstWord(ar).toLowerCase();
			if (fw.startsWith("frau") || fw.startsWith("frl")
					|| fw.startsWith("ms") || fw.startsWith("mrs")) {
				isSingle = true;
				address = "2";
			} else if (fw.startsWith("her") || fw.startsWith("mr")) {
				isSingle = true;
				address = "1";
			}

			if (isSingle) {
				if (ar.length() > fw.length()) {
					String rest = ar.substring(fw.length()).trim();
					String title = GKBueroTableFunctions.getTitle(rest);
					if (title != null) {
						p.setPropertyValue(ExpectedPersonKeys.TITLE, title);
					} else {
						// address is non-null here because isSingle is only set together with it.
						// For a female salutation, an unrecognised rest ending in "in" is kept as
						// a title; any other rest turns the row back into a complex entry and
						// clears the address.
						if (address.equals("2")) {
							if (rest.endsWith("in")) {
								p.setPropertyValue(ExpectedPersonKeys.TITLE, rest);
							} else {
								isSingle = false;
								address = null;
							}
						} else {

							if (ZoebischFunctions.isProfession(rest)) {
								p.setPropertyValue(ExpectedPersonKeys.PROFESSIONS,
										rest);
							} else {
								p.setPropertyValue(ExpectedPersonKeys.TITLE, rest);
							}
						}
					}
				}
				p.setPropertyValue(ExpectedPersonKeys.ADDRESS, address);
			} else {
				// With no gendered salutation, a recognised title makes the row single. A one-word
				// profession is stored, and the row counts as single unless isCompanyCategory
				// flags it.
				String title = GKBueroTableFunctions.getTitle(ar);
				if (title != null) {
					p.setPropertyValue(ExpectedPersonKeys.TITLE, title);
					isSingle = true;
				} else if (ar.indexOf(' ') == -1
						&& ZoebischFunctions.isProfession(ar)) {
					p.setPropertyValue(ExpectedPersonKeys.PROFESSIONS, ar);
					return !ZoebischFunctions.isCompanyCategory(ar);
				}
			}

		}
		return isSingle;
	}

	/**
	 * The checks run in order, and the first failing one returns false; a row without ADRNAME1 is
	 * never single.
	 */
	public static boolean isSinglePerson(Map<String, String> map) {
		/*
		 * Kriterien für Singleperson:
		 * 
		 * - Gruppe ("KUGRUPPE") fehlt oder enthält eine der singlePersonGroups
		 * 
		 * - keine Firmen-/Institutionsbestandteile und kein Ort im Namen
		 * 
		 * - AN2 leer, Beruf, Adresszusatz oder erlaubte Sonderangabe
		 * 
		 * - echter Name in AN1
		 * 
		 */
		String an1 = map.get(ADRNAME1);
		if(an1 == null) {
			return false;
		}
		
		String group = map.get(KUGRUPPE);
		if (group != null) {
			boolean in = false;
			for (String sgroup : singlePersonGroups) {
				if (group.contains(sgroup)) {
					in = true;
					break;
				}
			}
			if (!in) {
				return false;
			}
		}

		String an2 = map.get(ADRNAME2);
		for (String complex : complexPersonParts) {
			if (an1.toLowerCase().contains(complex)
					|| (an2 != null && an2.toLowerCase().contains(complex))) {
				return false;
			}
		}


		// A place in either name rules out a single person unless ADRNAME1 ends in " Berg".
		if ((ZoebischFunctions.containsLocation(an1) || ZoebischFunctions
				.containsLocation(an2))
				&& !an1.endsWith(" Berg")) {
			return false;
		}
		if (ZoebischFunctions.isCompanyHeader(an1)) {
			return false;
		}

		if (an2 != null) {
			if (an2.startsWith("und Frau")) {
				return false;
			}

			// Two tokens whose first looks like a prename suggest a second person in ADRNAME2. A
			// single token must contain digits, be a profession or be specially allowed. Zero or
			// three or more tokens pass this check.
			String[] tokens = IDAStringOperations.getTokens(an2);
			if (tokens.length == 2) {
				String potentialPrename = tokens[0];
				if (PrenameGenderIdentifier.hasPrenameSuffix(potentialPrename)) {
					return false;
				}
			} else if (tokens.length == 1) {
				if (!IDAStringOperations.containsDigits(an2)
						&& !ZoebischFunctions.isProfession(an2)
						&& !specialAN2Allowances.contains(an2)) {
					return false;
				}
			}
		}

		// Every token of ADRNAME1 must pass isNameWord.
		String[] words = IDAStringOperations.getTokens(an1);

		for (String word : words) {
			if (!isNameWord(word)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A word is rejected when it is in noNameWords, when ZoebischFunctions.isName refuses it, or
	 * when its filtered string has more than two characters and equals its own upper-case form.
	 */
	private static boolean isNameWord(String word) {
		if (noNameWords.contains(word)) {
			return false;
		}
		if (!ZoebischFunctions.isName(word)) {
			return false;
		}
		String alphas = IDAStringOperations.filterOutAlphabeticChars(word);
		if (alphas.length() > 2 && alphas.toUpperCase().equals(alphas)) {
			return false;
		}

		return true;
	}

	@Override
	public Person readBean(Map<String, String> map, int rowIdx) {
		String id = map.get(IDNR);
		if (id != null && id.equals("XXXXXXXXXX")) {
			return null;
		}

		Person p = new Person();

		String austritt = map.get(AUSTRITT);
		boolean deleted = austritt != null && !austritt.isEmpty();
		if (deleted ) {
			return null;
		}

		int data = 0;
		String adrNR = map.get(ADRNR);
		String adrMatch = map.get(ADRMATCH);
		StringBuilder sourceID = new StringBuilder();
		if (adrNR != null) {
			// For example, ADRNR "0012345" with ADRMATCH "ABC" gives "2345-ABC"; values shorter
			// than four characters are kept whole.
			sourceID.append(adrNR.substring(Math.max(0, adrNR.length() - 4)));
		}

		if (adrMatch != null) {
			if (sourceID.length() > 0) {
				sourceID.append("-");
			}
			sourceID.append(adrMatch);
		}
		String sourceStr = "Beispielbüro Muster " + sourceID;

		p.setPropertyValue(ExpectedPersonKeys.SOURCE, sourceStr);
		// parseAnrede must run first, because it may clear ADRANREDE and it already sets ADDRESS,
		// TITLE or PROFESSIONS. A single-person row without ADRNAME1 is dropped.
		if (parseAnrede(p, map)) {
			if (!readSinglePerson(map, p)) {
				return null;
			}
		} else {
			readComplexPerson(map, p);
		}

		if (p.getPropertyValue(ExpectedPersonKeys.ADDRESS) != null) {
			data++;
		}
		if (p.getPropertyValue(ExpectedPersonKeys.TITLE) != null) {
			data++;
		}
		if (p.getPropertyValue(ExpectedPersonKeys.PROFESSIONS) != null) {
			data++;
		}

		// readSinglePerson may already have put ADRNAME2 into the street slot. The street part is
		// appended to it, separated by a space.
		Address adr = (Address) p.getPropertyValue(ExpectedPersonKeys.POST_ADDRESS);
		if (adr == null) {
			adr = new Address();
		}
		String street = map.get(ADRSTRASSE);
		if (street != null) {
			// The three parts are the street, the house number and the post-office box, in that
			// order.
			String[] split = GKBueroTableFunctions.seperateHousrNr(street);
			if (split[0] != null) {
				String pstr = adr.getStr(Address.STREET_INDEX);
				if (pstr == null) {
					pstr = split[0];
				} else {
					pstr = pstr + " " + split[0];
				}
				adr.setToArray(pstr, Address.STREET_INDEX);
			}			
			adr.setToArray(split[1], Address.HOUSENR_INDEX);
			adr.setToArray(split[2], Address.POSTOFFICEBOX_INDEX);
		}
		// The zip slot gets the postcode, the city slot the town and the nation slot the converted
		// country.
		adr.setToArray(map.get(ADRORT), Address.CITY_INDEX);
		adr.setToArray(map.get(ADRPLZ), Address.ZIP_INDEX);
		String nationCode = map.get(ADRLAND);
		if (nationCode != null) {
			adr.setToArray(GKBueroTableFunctions.convertNation(nationCode),
					Address.NATION_INDEX);
		}

		// The address is stored and counted only when some part is set, which replaces any address
		// readSinglePerson put in.
		if (!adr.isEmpty()) {
			data++;
			p.setPropertyValue(ExpectedPersonKeys.POST_ADDRESS, adr);
		}

		// Prefix and number are joined, and an empty result is not stored; the second pair becomes
		// MOBIL.
		String telefon = IDAStringOperations.joinWithSpace(map.get(ADRVW1),
				map.get(ADRTEL1));
		if (telefon != null && !telefon.isEmpty()) {
			data++;
			p.setPropertyValue(ExpectedPersonKeys.TELEFON, telefon);
		}
		String mobil = IDAStringOperations.joinWithSpace(map.get(ADRVW2),
				map.get(ADRTEL2));
		if (mobil != null && !mobil.isEmpty()) {
			data++;
			p.setPropertyValue(ExpectedPersonKeys.MOBIL, mobil);
		}
		String fax = IDAStringOperations.joinWithSpace(map.get(ADRFAXVW),
				map.get(ADRFAX));
		if (fax != null && !fax.isEmpty()) {
			data++;
			p.setPropertyValue(ExpectedPersonKeys.FAX, fax);
		}

		String kuGruppe = map.get(KUGRUPPE);
		if (kuGruppe != null) {
			// An existing GROUPS value is kept and the new group is appended after a comma, e.g.
			// "A" plus "Lehrer" gives "A,Lehrer".
			String groups = (String) p.getPropertyValue(ExpectedPersonKeys.GROUPS);
			StringBuilder groupsSB = new StringBuilder();
			if (groups != null) {
				groupsSB.append(groups);
				groupsSB.append(",");
			}
			groupsSB.append(kuGruppe);
			p.setPropertyValue(ExpectedPersonKeys.GROUPS, groupsSB.toString());
			data++;
		}

		String changeStr = map.get(GEAENDERT);
		if (changeStr != null && !changeStr.isEmpty()) {
			// A date that does not parse is logged and the row is still returned, without that
			// date.
			try {
				Date date = gkDateFormat.parse(changeStr);
				p.setLastChange(new IDADate(date));
			} catch (ParseException e) {
				log.error("cannot parse GEAENDERT-Datum '" + changeStr + "'", e);
			}
		}
		String createStr = map.get(EINTRITT);
		if (createStr != null && !createStr.isEmpty()) {
			try {
				Date date = gkDateFormat.parse(createStr);
				p.setCreationDate(new IDADate(date));
			} catch (ParseException e) {
				log.error("cannot parse EINTRITT-Datum '" + createStr + "'", e);
			}
		}

		// Each entry is one line ending in a newline, e.g. telex "X" and letter salutation "Y"
		// give "X\nBriefanrede: Y\n".
		StringBuilder speficis = new StringBuilder();
		String telex = map.get(ADRTELEX);
		if (telex != null) {
			speficis.append(telex);
			speficis.append("\n");
			data++;
		}
		String partner = map.get(ADRPARTNER);
		if (partner != null) {
			speficis.append(partner);
			speficis.append("\n");
			data++;
		}
		String banrede = map.get(ADRBANREDE);
		if (banrede != null) {
			speficis.append("Briefanrede: ");
			speficis.append(banrede);
			speficis.append("\n");
			data++;
		}

		if (speficis.length() > 0) {
			p.setPropertyValue(ExpectedPersonKeys.SPECIFICS, speficis.toString());
		}

		if (data > 0) {
			return p;
		} else {
			return null;
		}

	}

	/**
	 * Salutation and both name cells are joined with spaces into SURNAME; no prename is split off.
	 */
	private void readComplexPerson(Map<String, String> map, Person p) {
		String s = IDAStringOperations.joinWithSpace(map.get(ADRANREDE),
				map.get(ADRNAME1), map.get(ADRNAME2));
		if (s != null) {
			p.setPropertyValue(ExpectedPersonKeys.SURNAME, s);
		}
	}

	/**
	 * Returns false only when ADRNAME1 is missing. getTitle receives the array and its name slots
	 * are re-read afterwards, so a title it finds is taken out of the names before they are split.
	 * For example, "Anna Maria Beispiel" gives surname "Beispiel" and prename "Anna Maria".
	 */
	private boolean readSinglePerson(Map<String, String> map, Person p) {
		String ar = map.get(ADRANREDE);
		String an1 = map.get(ADRNAME1);
		if(an1 == null) {
			return false;
		}
		
		String an2 = map.get(ADRNAME2);
		String[] arr = new String[] { ar, an1, an2 };
		String title = GKBueroTableFunctions.getTitle(arr);
		if (title != null) {
			p.setPropertyValue(ExpectedPersonKeys.TITLE, title);
			an1 = arr[1];
			an2 = arr[2];
		}

		String surname = IDAStringOperations.getLastWord(an1);
		if (!surname.isEmpty()) {
			p.setPropertyValue(ExpectedPersonKeys.SURNAME, surname);
		}
		String prename = an1.substring(0, an1.length() - surname.length())
				.trim();
		if (!prename.isEmpty()) {
			p.setPropertyValue(ExpectedPersonKeys.PRENAME, prename);
		}

		if (an2 != null && !an2.isEmpty()) {
			// ADRNAME2 containing digits is kept as the street; readBean later appends ADRSTRASSE
			// to it. Otherwise it is stored as a profession.
			if (IDAStringOperations.containsDigits(an2)) {
				Address adr = new Address();
				adr.setToArray(an2, Address.STREET_INDEX);
				p.setPropertyValue(ExpectedPersonKeys.POST_ADDRESS, adr);
			} else {
				p.setPropertyValue(ExpectedPersonKeys.PROFESSIONS, an2);
			}
		}

		return true;
	}

	@Override
	public int getNrOfHeaderColumns() {
		return 1;
	}

	/**
	 * Sorted, de-duplicated messages from parseAnrede for rows without a salutation.
	 */
	private static final Set<String> specialLogList = new TreeSet<String>();

}
