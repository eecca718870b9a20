/*
 * Converts table rows into persons, one readBean call per row in table order. Each call derives a
 * row ID from the ID column or the running row counter. It copies names, source, professions,
 * notes, contact and address cells into person properties, reads dates through IDATableDateReader,
 * and attaches inscription and fire stamp photos found through the configured path schemes. Each
 * accepted person and its row are recorded in idMap and excelMap under the row ID for the later
 * link resolution. rowNr grows with every call, so one mapper serves one table, while the static
 * imagesRead collects image files across all mappers.
 */
package ida.io.external_table.idatable;

import static ida.io.external_table.idatable.PersonImportTableKeys.*;

import ida.base.IDAStringOperations;
import ida.base.config.PathResolver;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.photo.Photo;
import ida.data.properties.Address;
import ida.data.properties.CombinedIDAProperty;
import ida.io.image.IDAImageHandler;
import ida.io.persistence.PersistenceMakros;

import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Maps the rows of a person table (column name → cell, see PersonImportTableKeys) to persons; the
 * twin of InstrumentTableMapper. The relations between the persons are resolved afterwards by
 * IDATableLinkReader from idMap and excelMap.
 */
public class PersonTableMapper {

	private static final Logger log = Logger.getLogger(PersonTableMapper.class);

	/**
	 * Each marked column adds its own column name to the professions.
	 */
	private static final String[] PROFESSION_COLS = { COL_VIOLINMAKER, COL_BOWMAKER, COL_LUTE_MAKER,
			COL_INSTRUMENT_MAKER, COL_REPAIRMAN, COL_DEALER };

	private static final String[] INSTRUMENT_TYPE_COLS = { COL_BUILDINST_KEYBOARD, COL_BUILDINST_GUITAR,
			COL_BUILDINST_HARP, COL_BUILDINST_MANDOLIN, COL_BUILDINST_ORGAN, COL_BUILDINST_ZITHER, COL_BUILDINST_LYRA,
			COL_BUILDINST_SYMPHONIA, COL_BUILDINST_HURDY_GURDY, COL_BUILDINST_THEORBE, COL_BUILDINST_BALALAIKA,
			COL_BUILDINST_BANJO, COL_BUILDINST_DULCIMER, COL_BUILDINST_SCHEITHOLT, COL_BUILDINST_CYMBAL,
			COL_BUILDINST_VIOLA_DAMORE, COL_BUILDINST_CONTRABASS, COL_BUILDINST_CONTRABASSES,
			COL_BUILDINST_VIOLA_DA_GAMBA };

	private static final String[] INSCRIPTION_COLS = { COL_INSCRIPTION, COL_INSCRIPTION1, COL_INSCRIPTION2,
			COL_INSCRIPTION3, COL_INSCRIPTION4, COL_INSCRIPTION5 };

	/**
	 * The image files used by the persons read so far.
	 */
	public static final Set<File> imagesRead = new HashSet<>();

	/**
	 * Row ID (prefix and running number, e.g. "LD12") → person read from that row.
	 */
	public final Map<String, Person> idMap = new LinkedHashMap<>();

	/**
	 * Row ID → the row itself.
	 */
	public final Map<String, Map<String, String>> excelMap = new HashMap<>();

	private final ImportSettings settings;

	private int showHTMLFormat = -1;

	/**
	 * Counts every readBean call, including rows skipped for lacking a name.
	 */
	private int rowNr = 0;

	public PersonTableMapper(ImportSettings settings) {
		this.settings = settings;
	}

	public String getPrefix() {
		return settings.getPrefix();
	}

	/**
	 * @param begin from this row on the persons read are logged in HTML form; -1 = never
	 */
	public void setShowHTMLFormat(int begin) {
		showHTMLFormat = begin;
	}

	/**
	 * @return the person of the row, or null if the row holds no name
	 */
	public Person readBean(Map<String, String> row) {
		rowNr++;
		String nr = first(row, COL_IDNR, COL_IDNR2);
		// Example with prefix 'LD': cell '12' gives 'LD12', cell 'LD12' stays as it is, and no
		// cell on the fifth call gives 'LD5'.
		String rowId = nr == null ? getPrefix() + rowNr : nr.startsWith(getPrefix()) ? nr : getPrefix() + nr;
		String surname = first(row, COL_SURNAME, COL_SURNAME2);
		String prename = first(row, COL_PRENAME, COL_PRENAME2);
		if (surname == null && prename == null) {
			log.debug("skipping row " + rowNr + " without name");
			return null;
		}
		// The row is consolidated before its remaining cells are read, so those reads see the
		// result.
		PersonImportTableKeys.consolidate(row, rowId);

		Person p = new Person();
		try {
			// With generateID the person's ID is new and unrelated to rowId, while idMap and
			// excelMap still use rowId.
			p.setID(settings.isGenerateID() ? PersistenceMakros.getInstance().getNewID(Person.class, getPrefix()) : rowId);
		} catch (PropertyVetoException e) {
			log.warn("cannot set ID of row " + rowId, e);
			return null;
		}
		set(p, ExpectedPersonKeys.SURNAME, surname);
		set(p, ExpectedPersonKeys.PRENAME, prename);
		set(p, ExpectedPersonKeys.NICKNAMES, row.get(COL_NAMED));
		String source = settings.getSource();
		// A source containing %s gets the page cell, or an empty string without one; for example
		// 'Book, p. %s' with page 17 gives 'Book, p. 17'.
		if (source != null && source.contains("%s")) source = String.format(source, Objects.toString(row.get(COL_PAGE), ""));
		set(p, ExpectedPersonKeys.SOURCE, source);

		List<String> professions = flags(row, PROFESSION_COLS);
		String profession = first(row, COL_PROFESSION, COL_PROFESSION2);
		// The free-text profession goes in front of the names of the marked columns; when there
		// are none at all, set skips the empty join.
		if (profession != null) professions.add(0, profession);
		set(p, ExpectedPersonKeys.PROFESSIONS, String.join(",", professions));
		set(p, ExpectedPersonKeys.BUILT_INSTRUMENT_TYPES, String.join(",", flags(row, INSTRUMENT_TYPE_COLS)));
		List<String> texts = new ArrayList<>(2);
		for (String col : new String[] { COL_TEXT, COL_NOTES }) {
			if (!isBlank(row.get(col))) texts.add(row.get(col).trim());
		}
		set(p, ExpectedPersonKeys.SPECIFICS, String.join("\n", texts));

		String title = row.get(COL_ADDRESS);
		// Only the exact titles 'Herr' and 'Frau' set the address code, to 1 and 2; any other
		// value leaves it unset.
		if ("Herr".equals(title)) p.setPropertyValue(ExpectedPersonKeys.ADDRESS, 1);
		else if ("Frau".equals(title)) p.setPropertyValue(ExpectedPersonKeys.ADDRESS, 2);
		set(p, ExpectedPersonKeys.MAIL_BUSINESS, row.get(COL_EMAIL));
		set(p, ExpectedPersonKeys.TELEFON_BUSINESS, row.get(COL_PHONE));
		set(p, ExpectedPersonKeys.WEBSITE, row.get(COL_WEB));
		Address address = new Address();
		setPart(address, Address.COMPANY_INDEX, row.get(COL_COMPANY));
		setPart(address, Address.STREET_INDEX, row.get(COL_STREET));
		setPart(address, Address.ZIP_INDEX, row.get(COL_ZIP));
		setPart(address, Address.CITY_INDEX, row.get(COL_LOCATION));
		setPart(address, Address.NATION_INDEX, row.get(COL_NATIONALITY));
		// The address is stored only when at least one part was filled.
		if (!address.isEmpty()) p.setPropertyValue(ExpectedPersonKeys.POST_ADDRESS, address);
		readResidences(p, row.get(COL_LOCATIONS));

		IDATableDateReader.readBirthDeath(p, row);
		setPhotos(p, ExpectedPersonKeys.INSCRIPTIONS, settings.getZettelPathScheme(), row, INSCRIPTION_COLS);
		setPhotos(p, ExpectedPersonKeys.FIRE_STAMP, settings.getBmPathScheme(), row, COL_FIRE_STAMP_NR);

		idMap.put(rowId, p);
		excelMap.put(rowId, row);
		if (showHTMLFormat >= 0 && rowNr >= showHTMLFormat) {
			log.info(IDAStringOperations.toHTML(p.getDisplayName() + "\n" + String.join("\n", texts)));
		}
		return p;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String first(Map<String, String> row, String... cols) {
		for (String col : cols) {
			// The primary column wins over its alternative, and the value comes back trimmed.
			if (!isBlank(row.get(col))) return row.get(col).trim();
		}
		return null;
	}

	/**
	 * @return the names of the columns that are marked (neither blank nor 0)
	 */
	private static List<String> flags(Map<String, String> row, String[] cols) {
		List<String> marked = new ArrayList<>();
		for (String col : cols) {
			String v = row.get(col);
			// A blank or '0' cell means unmarked; any other content, such as 'x', marks the
			// column.
			if (!isBlank(v) && !v.trim().equals("0")) marked.add(col);
		}
		return marked;
	}

	private static void set(Person p, ExpectedPersonKeys key, String value) {
		if (!isBlank(value)) p.setPropertyValue(key, value.trim());
	}

	private static void setPart(CombinedIDAProperty cp, int idx, String value) {
		if (!isBlank(value)) cp.setToArray(value.trim(), idx);
	}

	/**
	 * Each place of the column, separated by ',' or ';', becomes a residence with that city.
	 */
	private static void readResidences(Person p, String places) {
		if (isBlank(places)) return;
		List<CombinedIDAProperty> residences = new ArrayList<>();
		// Example: 'Wien;;Prag' yields two residences, and the empty piece is skipped.
		for (String place : places.split("[,;]")) {
			if (isBlank(place)) continue;
			Address a = new Address();
			a.setToArray(place.trim(), Address.CITY_INDEX);
			CombinedIDAProperty residence = new CombinedIDAProperty(ExpectedPersonKeys.RESIDENCES.getCombinedParts());
			residence.setToArray(a, 1);
			residences.add(residence);
		}
		p.setPropertyValue(ExpectedPersonKeys.RESIDENCES, residences.toArray(new CombinedIDAProperty[0]));
	}

	/**
	 * The numbers in the columns name the image files: the path scheme below the data path, e.g.
	 * "zettel/zettel_%04d.jpg". With encryptImages the images are stored encrypted (.iif) in the
	 * image folder of the person.
	 */
	private void setPhotos(Person p, ExpectedPersonKeys key, String scheme, Map<String, String> row, String... cols) {
		// Without a path scheme or a data path, no photos are read.
		if (scheme == null || settings.getDataPath() == null) return;
		List<Photo> photos = new ArrayList<>();
		for (String col : cols) {
			String cell = row.get(col);
			if (isBlank(cell)) continue;
			// Any run of non-digits separates numbers, so '12, 15a' gives 12 and 15, which with
			// the scheme become, for example, 'zettel/zettel_0012.jpg'. A leading non-digit leaves
			// an empty first piece that is skipped below. A number beyond int range throws
			// NumberFormatException out of readBean.
			for (String nr : cell.split("\\D+")) {
				if (nr.isEmpty()) continue;
				File f = new File(settings.getDataPath(), String.format(scheme, Integer.parseInt(nr)));
				if (!f.exists()) {
					log.warn("image file of " + p.getID() + " not found: " + f.getAbsolutePath());
					continue;
				}
				// The source file is recorded even when the photo points to the encrypted copy.
				imagesRead.add(f);
				photos.add(new Photo(settings.isEncryptImages() ? encrypt(p, f) : f));
			}
		}
		// All photos of all given columns replace the key's value; nothing is set when none was
		// found.
		if (!photos.isEmpty()) p.setPropertyValue(key, photos.toArray(new Photo[0]));
	}

	private static File encrypt(Person p, File f) {
		// The target folder is the image path, then the ID prefix, then the ID number.
		File dir = new File(PathResolver.getImagePath(), p.getIDPrefix() + File.separator + p.getIDNr());
		String name = f.getName();
		// Only the last extension is replaced by .iif, so 'zettel_0012.jpg' becomes
		// 'zettel_0012.iif'; a name without a dot gets .iif appended.
		File target = new File(dir, (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + ".iif");
		try {
			BufferedImage img = ImageIO.read(f);
			dir.mkdirs();
			if (img != null) {
				IDAImageHandler.writeEncryptedImage(img, target);
				return target;
			}
		} catch (IOException e) {
			log.warn("cannot encrypt image " + f.getAbsolutePath(), e);
		}
		// When the image cannot be decoded or written, the unencrypted source file is used
		// instead.
		return f;
	}
}
