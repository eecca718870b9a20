/*
 * Holds fixed German words, word endings, characters and two marker constants, grouped by field
 * name into name, date, profession, company and location categories. Every collection is a public
 * static final but mutable HashSet or HashMap. Static blocks fill them once when the class loads.
 * These blocks run top to bottom after all field declarations, which matters wherever one block
 * copies another set's contents.
 */
package ida.io.book.zoebisch;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ZConst {

	public static final Set<String> noNameWordParts = new HashSet<String>();

	public static final Set<String> allowedNameWords = new HashSet<String>();

	/**
	 * Every single-word entry here is also in allowedNameWords. Only the two-token entries "=
	 * sen." and "= jun." are not.
	 */
	public static final Set<String> altNameIdentifiers = new HashSet<String>();

	/**
	 * The char literals are boxed to Character, so a lookup has to pass a char or Character; a
	 * one-letter String is never found.
	 */
	public static final Set<Character> allowedWordChars = new HashSet<Character>();

	public static final Set<String> locationPrefixWords = new HashSet<String>();

	public static final Set<String> locationWordEnds = new HashSet<String>();

	public static final Set<String> specialLocations = new HashSet<String>();

	/**
	 * Holds a single entry, which maps the ending "bachs" to "bach"; "bach" is itself listed in
	 * locationWordEnds.
	 */
	public static final Map<String, String> locationWordReplacements = new HashMap<String, String>();

	public static final Set<String> professionPrefixWords = new HashSet<String>();

	/**
	 * Ends up holding its own endings plus all of companyWordEnds, which the company block copies
	 * in.
	 */
	public static final Set<String> prefessionsWordEnds = new HashSet<String>();

	public static final Set<String> companyWordEnds = new HashSet<String>();

	public static final Set<String> specialProfessions = new HashSet<String>();

	public static final Set<String> probablySynonyms = new HashSet<String>();

	public final static Set<String> unwantedDateWords = new HashSet<String>();

	/**
	 * The same word is an entry of both altNameIdentifiers and allowedNameWords.
	 */
	public final static String nickNameIdentifier = "genannt";

	/**
	 * The same word also sits in professionPrefixWords, probablySynonyms, allowedNameWords and
	 * altNameIdentifiers.
	 */
	public final static String otherInfoIdentifier = "angeblich";

	/**
	 * Shares "nicht bekannt" with unwantedDateWords.
	 */
	public final static Set<String> unknownDateStrings = new HashSet<String>();
	static {
		unknownDateStrings.add("unbekannt");
		unknownDateStrings.add("nicht bekannt");
		unknownDateStrings.add("nicht gefunden");
	}

	static {
		// Overlaps probablySynonyms, except for "später", "früher", "danach" and "angeblicher".
		// "schätzungsweise" appears only in probablySynonyms.
		professionPrefixWords.add("später");
		professionPrefixWords.add("früher");
		professionPrefixWords.add("danach");
		professionPrefixWords.add("vermutlich");
		professionPrefixWords.add("angeblicher");
		professionPrefixWords.add("angeblich");
		professionPrefixWords.add("vermutl.");
		professionPrefixWords.add("wahrscheinlich");
	}
	static {
		probablySynonyms.add("vermutlich");
		probablySynonyms.add("vermutl.");
		probablySynonyms.add("wahrscheinlich");
		probablySynonyms.add("angeblich");
		probablySynonyms.add("schätzungsweise");

	}
	static {
		// Lists capitalised and lowercase spellings ("Vorübergehend", "vorübergehend") and
		// punctuation variants ("s.u.", "s.u") separately, because a HashSet lookup is exact.
		unwantedDateWords.add("zeitweise");
		unwantedDateWords.add("Datum unbekannt");
		unwantedDateWords.add("nicht bekannt");
		unwantedDateWords.add("(so!)");
		unwantedDateWords.add("s.u.");
		unwantedDateWords.add("s.u");
		unwantedDateWords.add("Vorübergehend");
		unwantedDateWords.add("vorübergehend");
		unwantedDateWords.add("sicherlich");
		// Copies probablySynonyms, so this block must stay after the block that fills that set.
		// Moved earlier, it would copy an empty set.
		unwantedDateWords.addAll(probablySynonyms);
	}
	static {
		// Most entries are lowercase endings, some only a few letters long, such as "ist", "kus"
		// and "mann". "macher (-meister?)" carries a parenthesised note.
		prefessionsWordEnds.add("macher (-meister?)");
		prefessionsWordEnds.add("macher");
		prefessionsWordEnds.add("händler");
		prefessionsWordEnds.add("meister");
		prefessionsWordEnds.add("maler");
		prefessionsWordEnds.add("ist");
		prefessionsWordEnds.add("ökonom");
		prefessionsWordEnds.add("müller");
		prefessionsWordEnds.add("talis");
		prefessionsWordEnds.add("pfeifer");
		prefessionsWordEnds.add("richter");
		prefessionsWordEnds.add("fabrikant");
		prefessionsWordEnds.add("weber");
		prefessionsWordEnds.add("arbeiter");
		prefessionsWordEnds.add("tier");
		prefessionsWordEnds.add("pfer");
		prefessionsWordEnds.add("wirt");
		prefessionsWordEnds.add("mann");
		prefessionsWordEnds.add("dreher");
		prefessionsWordEnds.add("tischler");
		prefessionsWordEnds.add("berater");
		prefessionsWordEnds.add("kus");
		prefessionsWordEnds.add("schlager");
		prefessionsWordEnds.add("bauer");
		prefessionsWordEnds.add("halter");
		prefessionsWordEnds.add("besitzer");
		prefessionsWordEnds.add("maurer");
		prefessionsWordEnds.add("knecht");
		prefessionsWordEnds.add("schmied");
		prefessionsWordEnds.add("schneider");/* sartor */
		prefessionsWordEnds.add("wagner");
		prefessionsWordEnds.add("asseßor");
		prefessionsWordEnds.add("herr");// herr imperator etc.
		prefessionsWordEnds.add("fleischer");
		prefessionsWordEnds.add("einnehmer");
		prefessionsWordEnds.add("schläger");
		prefessionsWordEnds.add("musikant");
		prefessionsWordEnds.add("lehrer");
		prefessionsWordEnds.add("graveur");
		prefessionsWordEnds.add("experte");
		prefessionsWordEnds.add("heger");
		prefessionsWordEnds.add("drechsler");
		prefessionsWordEnds.add("wächter");
		prefessionsWordEnds.add("glaser");
		prefessionsWordEnds.add("gendarm");
		prefessionsWordEnds.add("werker");// zeugs werker
		prefessionsWordEnds.add("gräber");
	}
	static {
		// These five endings are filled before the addAll below, so they also count as profession
		// endings.
		companyWordEnds.add("fabrik");
		companyWordEnds.add("handlung");
		companyWordEnds.add("haus");
		companyWordEnds.add("firma");
		companyWordEnds.add("handel");
		prefessionsWordEnds.addAll(companyWordEnds);

	}
	static {
		// Unlike the ending sets, these are whole capitalised phrases with spaces and punctuation,
		// including typographic quotes.
		specialProfessions.add("Musicus instrumentalis");
		specialProfessions.add("Königl.-sächs. Generalakziseinnehmer");
		specialProfessions.add("Bauer („Oeconom“)");
		specialProfessions.add("Geigenmacher (Meister?)");
		specialProfessions.add("Meister bei den Geigenmachern");
	}

	static {
		// Holds capitalised words plus the parenthesised forms "(Bad)" and "(Mark-?)".
		locationPrefixWords.add("Bad");
		locationPrefixWords.add("(Bad)");
		locationPrefixWords.add("New");
		locationPrefixWords.add("(Mark-?)");
	}
	static {
		// Mixes short lowercase endings with whole lowercase city names; several entries begin
		// with a slash.
		locationWordEnds.add("neukirchen");
		locationWordEnds.add("bach");
		locationWordEnds.add("thal");
		locationWordEnds.add("tal");
		locationWordEnds.add("litz");
		locationWordEnds.add("heide");
		locationWordEnds.add("grund");
		locationWordEnds.add("auen");
		locationWordEnds.add("lice");
		locationWordEnds.add("berg");
		locationWordEnds.add("döbra");
		locationWordEnds.add("ckau");
		locationWordEnds.add("ney");
		locationWordEnds.add("brunn");
		locationWordEnds.add("schen");
		locationWordEnds.add("eck");
		locationWordEnds.add("ota");
		locationWordEnds.add("burg");
		locationWordEnds.add("wisch");
		locationWordEnds.add("stadt");
		locationWordEnds.add("grün");
		locationWordEnds.add("hausen");
		locationWordEnds.add("cincinnati");
		locationWordEnds.add("chicago");
		locationWordEnds.add("dresden");
		locationWordEnds.add("/v.");
		locationWordEnds.add("böhmen");
		locationWordEnds.add("/vogtl");
		locationWordEnds.add("/thür");
		locationWordEnds.add("wüst");
		locationWordEnds.add("/sa.");
		locationWordEnds.add("usa");
		locationWordEnds.add("lind");
		locationWordEnds.add("ohio");
		locationWordEnds.add("york");
		locationWordEnds.add("gunzen");
		locationWordEnds.add("zig");
		locationWordEnds.add("dorf");
		locationWordEnds.add("feld");
		locationWordEnds.add("mulde");
		locationWordEnds.add("wien");
		locationWordEnds.add("witz");
		locationWordEnds.add("gemeinde");
		locationWordEnds.add("stein");
		locationWordEnds.add("vania");
		locationWordEnds.add("sprung");
		locationWordEnds.add("ket");
		locationWordEnds.add("/erzgeb.");
		locationWordEnds.add("zen");
		locationWordEnds.add("hof");
		locationWordEnds.add("brücke");
		locationWordEnds.add("schlesien");
		locationWordEnds.add("furth");
		locationWordEnds.add("luby");
		locationWordEnds.add("fels");
		locationWordEnds.add("ringen");
		locationWordEnds.add("main");
		locationWordEnds.add("furt");
		locationWordEnds.add("kassel");
		locationWordEnds.add("minden");
		locationWordEnds.add("nazareth");
		locationWordEnds.add("colditz");
		locationWordEnds.add("jauer");// Jauer und Kreibitz??
		locationWordEnds.add("zeitz");
		locationWordEnds.add("berlin");

	}
	static {
		// Whole place names, kept as written with capitals and spaces.
		specialLocations.add("Pocv átky");
		specialLocations.add("Forstrevier Tannenhäuser");
	}

	static {
		locationWordReplacements.put("bachs", "bach");
	}

	static {
		// The first two entries are typographic single quotes. The en dash is not here, although
		// allowedNameWords lists it as a word.
		allowedWordChars.add('‘');
		allowedWordChars.add('’');
		allowedWordChars.add('.');// for "Wunsiedel i. Böhmen"
		allowedWordChars.add('(');
		allowedWordChars.add(')');
		allowedWordChars.add('&');
		allowedWordChars.add('-');
	}
	static {

		// names which are used in the new bean detection -> not names!
		// and maybe used in normal lines...
		noNameWordParts.add("händler");
		noNameWordParts.add("Geigenmacher");
		noNameWordParts.add("Bogenmacher");
		noNameWordParts.add("-und");
		noNameWordParts.add("machermeister");
		noNameWordParts.add("Klingenthal");
		noNameWordParts.add("Brunndöbra");
		// Both spellings are needed because HashSet lookup is case-sensitive. The lowercase
		// "händler" is also a profession ending.
		noNameWordParts.add("Händler");
		noNameWordParts.add("Saitenhalter");
		noNameWordParts.add("Gitarrenmacher");
		noNameWordParts.add("Saitenfabrik");
		noNameWordParts.add("Vilino");
		noNameWordParts.add("Vater");// Vater Karls

	}
	static {

		// Mixes name qualifiers, joining words and symbols. "genannt" and "angeblich" repeat the
		// two marker constants above.
		allowedNameWords.add("sen.");
		allowedNameWords.add("jun.");
		allowedNameWords.add("nepos");
		allowedNameWords.add("pronepos");// Urenkel -> mögliche Mitsenioren
		allowedNameWords.add("&");
		allowedNameWords.add("-");
		allowedNameWords.add("–");// en dash
		allowedNameWords.add("u.ä.");
		allowedNameWords.add("auch");
		allowedNameWords.add("und");
		allowedNameWords.add("oder");
		allowedNameWords.add("genannt");
		allowedNameWords.add("angeblich");
		allowedNameWords.add("angeblicher");
		allowedNameWords.add("=");
		allowedNameWords.add("der");// der jüngere?
		allowedNameWords.add("alte");
		allowedNameWords.add("...");
		allowedNameWords.add("bis");
		allowedNameWords.add("bzw.");
		allowedNameWords.add("also");
		allowedNameWords.add("wie");
	}

	static {
		altNameIdentifiers.add("auch");
		altNameIdentifiers.add("genannt");
		altNameIdentifiers.add("angeblich");
		altNameIdentifiers.add("angeblicher");
		altNameIdentifiers.add("jun.");
		altNameIdentifiers.add("sen.");
		altNameIdentifiers.add("= sen.");
		altNameIdentifiers.add("= jun.");
	}

}
