/*
 * Maps one spreadsheet row, given as a map from column header to cell text, onto an Instrument
 * bean. readBean splits the row into general columns, matched by the InstrumentTableKey header
 * texts, and measurement columns. It then fills ID, archive, year, model, builder, owner, measure
 * date and type from the general columns, and protocol MeasuredValues from the measurement
 * columns. A row without a Hanusch archive number is not returned but merged into the previous
 * identified row's instrument. Rows must therefore reach one mapper in table order, since per-row
 * state lives in fields and the row and bean ids are published through ImportHelper's static
 * fields.
 */
package ida.io.external_table.idatable;

import ida.base.IDAStringOperations;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentTypes;
import ida.data.instrument.MeasuredValue;
import ida.data.links.PersonLink;
import ida.data.person.Person;
import ida.gui.tools.refl.TypeConverter;
import ida.io.persistence.PersistenceMakros;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;
import ida.protocols.ProtocolEntryType;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import tf.base.Trans;

public class InstrumentTableMapper {

	/**
	 * Prefix for remarks of values taken from a follow-up row; %s receives that row's measure date
	 * or the UNKNOWN text.
	 */
	private static final Trans SECOND_MEASUREMENT = new Trans("SECOND_MEASUREMENT", "zweite Messung (Datum %s)");

	private static final Trans UNKNOWN = new Trans("UNKNOWN", "unbekannt");

	/**
	 * Import options; only setId reads them, for ID generation and the prefix.
	 */
	private final ImportSettings settings;

	/**
	 * Bean for the row being read, replaced at the start of each readBean call and used by every
	 * setter and reader below.
	 */
	private Instrument instrument;

	/**
	 * Cell of the Hanusch archive column; null marks a continuation row that tryExtend merges into
	 * lastInstrument.
	 */
	private String rowIdentifier = null;

	/**
	 * Non-blank cells whose header contains none of the general keys, in column order because a
	 * LinkedHashMap keeps insertion order.
	 */
	private Map<String, String> measurementsMap;

	/**
	 * General cells keyed by header with line breaks turned into spaces, and numbered duplicates
	 * folded under their base header.
	 */
	private Map<String, String> generalPropertyMap;

	/**
	 * merged additional data in row / row + 1
	 */
	private Instrument lastInstrument = null;

	
	/**
	 * Built on first use by getPersonMap and never refreshed, so persons added after the first
	 * owner lookup are not found.
	 */
	private transient Map<String, Person> personMap;
	
	
	/**
	 * cache types sorted by their length (long before short).
	 * This is necessary because for example "JAZZ BASS" is a special type and
	 * we have to ensure that this type is tested before the more generic
	 * "BASS" type.
	 */
	private static transient List<String> typesSortedByLength;
	
	
	/**
	 * Header texts of general columns: extractMeasurementsMap drops any header containing one of
	 * them, and extractGeneralPropertyMap keeps any header starting with one.
	 */
	private enum InstrumentTableKey {
		
		HANUSCH_ARCHIVE("Archiv Hanusch No."),		
		HANUSCH_ARCHIVE2("Hanusch Archiv No."),
		/**
		 * Words are separated by U+2028 (Unicode line separator), which removeLineBreaks leaves
		 * untouched, so such a header only matches in this literal form.
		 */
		HANUSCH_ARCHIVE3("Archiv\u2028Hanusch No."),
		FOTOSMMM("Fotos MMM"),
		SEIDL_ARCHIVE("Seidl Archiv"),
		OTHER_ARCHIVE("Archiv No. andere"),
		MODELL("MODELL"),
		BUILDER("HERSTELLER"),
		OWNER("BESITZER"),		
		MEASURE_DATE("Vermassung Datum"),
		BUILD_YEAR("JAHR"),
		FOTO_ACHIVE("Fotos Archiv");

		private final String key;
		
		private InstrumentTableKey(String key) {
			// Trimmed so the contains and startsWith checks ignore padding in the constant texts.
			this.key = key.trim();
		}
	}
	
	
	/**
	 * Synchronized because every step reads and writes the instance fields. Order matters: setId
	 * needs rowIdentifier, readType reads the MODEL set just before it, and tryExtend checks which
	 * properties were filled. Returns null for a row that is merged into, or dropped beside, the
	 * previous instrument; only identified rows become lastInstrument.
	 */
	public synchronized Instrument readBean(Map<String, String> map, int rowIdx) throws PropertyVetoException {

		instrument = new Instrument();
		// Cleared so a continuation row, or a non-CH prefix, leaves no bean id from the previous
		// row in ImportHelper.
		ImportHelper.currentBeanId = null;
		
		this.measurementsMap = extractMeasurementsMap(map);
		this.generalPropertyMap = extractGeneralPropertyMap(map);
		
		this.rowIdentifier = generalPropertyMap.get(InstrumentTableKey.HANUSCH_ARCHIVE.key);
		ImportHelper.currentRowId = rowIdentifier;
		
		setId();
		setArchiveValues();

		setValue(InstrumentTableKey.BUILD_YEAR, ExpectedInstrumentKeys.BUILD_YEAR);
		setValue(InstrumentTableKey.MODELL, ExpectedInstrumentKeys.MODEL);
		setValue(InstrumentTableKey.BUILDER, ExpectedInstrumentKeys.BUILDER);
		
		setOwner();
		
		setValue(InstrumentTableKey.MEASURE_DATE, ExpectedInstrumentKeys.MEASURE_DATE);
		
		readType();
		
		readMeasurements();
		
		// A continuation row is still fully parsed above, so its type, date and measured values
		// are available to copy.
		if (rowIdentifier == null) {
			tryExtend(rowIdx);
			return null;
		}
		
		
		this.lastInstrument = instrument;
		
		return this.instrument;
	}


	/**
	 * A blank or "-" cell leaves OWNER unset; the lookup goes by exact full name, ID or the short
	 * key built in getPersonMap.
	 */
	private void setOwner() {
		
		String ownerString = this.generalPropertyMap.get(InstrumentTableKey.OWNER.key);
		
		if (notBlank(ownerString)) {

			// owner is stored as link if the person is known, otherwise as string
			Person owner = getPersonMap().get(ownerString);
			
			this.instrument.setPropertyValue(ExpectedInstrumentKeys.OWNER,
					owner != null
					? new PersonLink(owner)
					: ownerString
					);			
		}	
	}


	/**
	 * Each person is reachable by full name and by ID, and a later person with the same name or ID
	 * overwrites an earlier one. The getUpperCase form of the name is added only when it is not
	 * blank and not already taken, so the first person keeps a shared short key. A later full name
	 * or ID equal to that key still replaces it.
	 */
	private Map<String, Person> getPersonMap() {
		if (this.personMap == null) {
			this.personMap = new HashMap<>();
			for (Person p : PersistenceMakros.getInstance().getAllPersons()) {
				String fullName = p.getFullName();
				this.personMap.put(fullName, p);
				this.personMap.put(p.getID(), p);
				String initials = IDAStringOperations.getUpperCase(fullName);
				if (notBlank(initials) && !this.personMap.containsKey(initials)) {
					this.personMap.put(initials, p);
				}
			}
		}
		return this.personMap;
	}


	/**
	 * Example: headers "JAHR" and "Archiv Hanusch No. 2" are both excluded because they contain a
	 * key. A measurement header is kept with its original text, line breaks included, since only
	 * the comparison uses the stripped copy.
	 */
	private Map<String, String> extractMeasurementsMap(Map<String, String> map) {

		Map<String, String> measurementsMap = new LinkedHashMap<>();

		nextColumn:
		for (String columnKey : map.keySet()) {

			String value = map.get(columnKey);

			// empty column, Ignore
			if (value == null || value.trim().isEmpty()) {
				continue;
			}

			String withoutLB = removeLineBreaks(columnKey);
			// Ignore general note columns like "Archiv Hanusch No." or "HERSTELLER"
			for (InstrumentTableKey tk : InstrumentTableKey.values()) {
				if (withoutLB.contains(tk.key)) {
					continue nextColumn;
				}
			}

			measurementsMap.put(columnKey, value);
		}

		return measurementsMap;
	}

	
	/**
	 * Blank cells are kept here, unlike in extractMeasurementsMap, so setValue's notBlank check
	 * does the filtering later.
	 */
	private Map<String, String> extractGeneralPropertyMap(Map<String, String> map) {

		Map<String, String> mapWithoutLB = new HashMap<>();

		for (String key : map.keySet()) {

			String newKey = removeLineBreaks(key);
			
			// allow general properties starting with above keys. E.g. also "Fotos Archiv1" and "Fotos Archiv2"
			for (InstrumentTableKey tk: InstrumentTableKey.values()) {
				if (newKey.startsWith(tk.key)) {
					// The stored key is the stripped header, so "Archiv\nHanusch No." is later
					// found under "Archiv Hanusch No.".
					mapWithoutLB.put(newKey, map.get(key));
					break;
				}
			}			
		}

		// table contains e.g. columns "Fotos Archiv1" and "Fotos Archiv2"
		// => consolidate them
		Map<String, String> mapWithoutLBConsolidated = new HashMap<>();
		for (String key : mapWithoutLB.keySet()) {
			
			// Line breaks inside a cell become ';', the list separator used for archive values,
			// and carriage returns are dropped.
			String value = removeLineBreaks(mapWithoutLB.get(key).trim(), ';');
			
			// Keys are never empty here, because each one starts with a non-empty table key.
			char lastChar = key.charAt(key.length() -1);
			
			// given key does not end with a digit -> ok
			if (!Character.isDigit(lastChar)) {
				mapWithoutLBConsolidated.put(key, value);
				continue;
			}
			
			
			// given key ends with 1 -> store its value under the base key
			
			// other numbered keys are ignored
			if (lastChar == '1') {
				// Example: "Fotos Archiv1" is stored as "Fotos Archiv", while "Fotos Archiv2"
				// reaches neither branch and is left out. If both "Fotos Archiv" and "Fotos
				// Archiv1" exist, whichever the HashMap visits last wins.
				String baseKey = key.substring(0, key.length() - 1);
				String secondKey = baseKey + "2";
				String secondValue = mapWithoutLB.get(secondKey);
				if (secondValue != null) {
					secondValue = removeLineBreaks(secondValue.trim(), ';');
					if (!secondValue.isEmpty()) {
					}
				}
				mapWithoutLBConsolidated.put(baseKey, value);
				
				continue;
			}
			

			
		}

		return mapWithoutLBConsolidated;
	}
	
	
	/**
	 * Used for headers, so multi-line headers compare as single-line text.
	 */
	private String removeLineBreaks(String s) {
		return removeLineBreaks(s, ' ');
	}
	

	/**
	 * Example: "a\r\nb" with ';' gives "a;b", since \r is removed rather than replaced.
	 */
	private String removeLineBreaks(String s, char split) {
		return s.replace('\n', split).replace("\r", "");
	}


	/**
	 * row does not contain an identifier, consolidate it with the last read instrument
	 */
	private void tryExtend(int rowIdx) {

		Properties secondProperties = instrument.getProperties(false, true);
		// readType sets TYPE on every row and MEASURE_DATE may be present, so a continuation row
		// may carry only these two. Any other general property makes the row unrelated, and it is
		// logged and dropped. containsOnlyKeys compares the property keys with the enum names.
		if (this.lastInstrument == null || !containsOnlyKeys(secondProperties, ExpectedInstrumentKeys.TYPE, ExpectedInstrumentKeys.MEASURE_DATE)) {
			ImportHelper.logWarn(null, null, "Ignore row %d without identifier, content: %d columns " +
					"mapped to %d general properties and %d protocol entries",
					rowIdx + 1,
					this.measurementsMap.size(), instrument.getProperties(false, true).size(), instrument.getMeasuredValuesCount());
			return;
		}
		
		// The check is on the previous instrument's TYPE, not this row's: value "12" turns the
		// row's values into second-head entries, and any other type into a second measurement.
		if (this.lastInstrument.getPropertyValue(ExpectedInstrumentKeys.TYPE).equals("12")) {
			extendWithSecondHead(rowIdx);
		}
		
		else {
			// row contains a second measurement
			// -> store data in ProtocolEntry.remarks
			extendWithSecondMeasurement(rowIdx);
		}
	}


	/**
	 * row contains a second measurement
	 */
	private void extendWithSecondMeasurement(int rowIdx) {
		
		// Each measured value of the continuation row is either moved into lastInstrument, when
		// that has no value for the key, or folded into the existing value's remarks; the existing
		// value itself is never changed.
		for (String key : instrument.getMeasuredValues().keySet()) {
			
			MeasuredValue firstValue = this.lastInstrument.getMeasuredValues().get(key);
			MeasuredValue secondValue = instrument.getMeasuredValues().get(key);
			
			Object measurementDate = instrument.getPropertyValue(ExpectedInstrumentKeys.MEASURE_DATE);
			String measurementDateStr = measurementDate != null ? measurementDate.toString() : UNKNOWN.getTranslation();

			String secondMeasurementStr = SECOND_MEASUREMENT.getTranslation(measurementDateStr);
			
			// Example with default texts: date cell D and remarks "ca" give "zweite Messung (Datum
			// D); ca" on the moved value.
			if (firstValue == null) {

				String origRemarks = secondValue.getRemarks();

				StringBuilder newRemarks = new StringBuilder(secondMeasurementStr);
				
				if (origRemarks != null && !origRemarks.trim().isEmpty()) {
					newRemarks.append("; ").append(origRemarks);
				}

				secondValue.setRemarks(newRemarks.toString());
				this.lastInstrument.getMeasuredValues().put(key, secondValue);
				continue;
			}
			
			
			
			
			String firstRemarks = firstValue.getRemarks();
			if (firstRemarks == null || firstRemarks.trim().isEmpty()) {
				firstRemarks = "";
			}
			
			// Example with default texts: first remarks "alt", second value "8" with remarks "ca"
			// and date D give "alt;zweite Messung (Datum D): 8 (ca)".
			StringBuilder remarks = new StringBuilder(firstRemarks);
			if (!firstRemarks.isEmpty()) {
				remarks.append(";");
			}
			
			remarks.append(secondMeasurementStr).append(": ").append(secondValue.getStringValue());
			
			if (secondValue.getRemarks() != null) {
				remarks.append(" (").append(secondValue.getRemarks()).append(")");
			}
			
			firstValue.setRemarks(remarks.toString());
			
			
			
			
		}
		
	}

	/**
	 * twelve-string guitar -> row contains second head
	 */
	private void extendWithSecondHead(int rowIdx) {
		
		// Keys are protocol entry IDs, as readMeasurement stores them, so entry "X" of this row
		// becomes entry "X2" of the last instrument. An existing second-head value there is
		// replaced. Entries without a "2" counterpart are logged and skipped.
		for (String key : instrument.getMeasuredValues().keySet()) {

			MeasuredValue secondValue = instrument.getMeasuredValues().get(key);

			String secondHeadKey = key + "2";
			ProtocolEntry secondHeadEntry = ProtocolConfigs.getInstance().getEntry(secondHeadKey);
			if (secondHeadEntry == null) {
				ImportHelper.logWarn(null, null, "second head in row %d contains unknown key '%s'", rowIdx + 1, secondHeadKey);
				continue;
			}

			MeasuredValue secondHeadValue = new MeasuredValue(secondHeadEntry);
			secondHeadValue.setValue(secondValue.getValue());
			secondHeadValue.setRemarks(secondValue.getRemarks());
			
			lastInstrument.getMeasuredValues().put(secondHeadEntry.getID(), secondHeadValue);
		}
	}


	/**
	 * Compares each property key's string form with the names of the allowed enum constants; an
	 * empty Properties passes.
	 */
	private boolean containsOnlyKeys(Properties properties, ExpectedInstrumentKeys... allowedKeys) {

		Set<String> allowed = Arrays.stream(allowedKeys)
				.map(Enum::name)
				.collect(Collectors.toSet());

	    for (Object key : properties.keySet()) {
	        if (!allowed.contains(key.toString())) {
	            return false;
	        }
	    }
	    return true;
	}
	
	
	

	/**
	 * Three outcomes are possible: a generated ID when generation is enabled, nothing for a
	 * continuation row, or, for prefix "CH", the prefix plus the first element getNumbers finds in
	 * the spaceless archive number. Any other prefix without generation leaves the ID unset.
	 * Generation runs before the null check, so a continuation row also gets an ID. Only the CH
	 * branch records the id in ImportHelper.currentBeanId.
	 */
	private void setId() throws PropertyVetoException {

		if (this.settings.isGenerateID()) {
			this.instrument.setID(PersistenceMakros.getInstance().getNewID(Instrument.class, this.settings.getPrefix()));
		}
		
		else if (this.rowIdentifier == null) {
			return;
		}
		
		else if (this.settings.getPrefix().equals("CH")) {
	
			String id = rowIdentifier.replace(" ", "");
			try {
				id = this.settings.getPrefix() + IDAStringOperations.getNumbers(id).get(0);
				instrument.setID(id);
				ImportHelper.currentBeanId = id;
			}
			catch (NumberFormatException e) {
				ImportHelper.logWarn(null, InstrumentTableKey.HANUSCH_ARCHIVE.key, "cannot parse id hanusch archive nr as id: '%s'", id);
			}
		}
	}
	

	/**
	 * Defaults to "Gitarre" and replaces it with the first type name found inside the model text,
	 * testing longer names first. The model is lower-cased and stripped of hyphens; the names are
	 * only lower-cased. TYPE receives the choices-map value for the chosen name, not the name
	 * itself.
	 */
	private void readType() {


		
		String type = "Gitarre";  // other types as Gitarrlele, Ukulele are detected
		
		Object model = instrument.getPropertyValue(ExpectedInstrumentKeys.MODEL);
		if (model != null) {
		
			String modelStr = model.toString().toLowerCase().replace("-", "");			
			
			for (String key : getTypesSortedByLength()) {
				// The default name is skipped, so a model mentioning it can still match a shorter
				// type name later in the list.
				if (!key.equals(type) && modelStr.contains(key.toLowerCase())) {
					// example modelStr: Gitarlele T-236-4 -1971-VII-17
					type = key;
					break;
				}
			}
		}
		
		
		instrument.setPropertyValue(ExpectedInstrumentKeys.TYPE, InstrumentTypes.getChoicesMap().get(type));
	}


	/**
	 * Static cache shared by all mappers, filled once from the choices-map keys. The sort is
	 * stable, so names of equal length keep the key set's iteration order.
	 */
	private static List<String> getTypesSortedByLength() {
		
		if (typesSortedByLength == null) {

			Set<String> original = InstrumentTypes.getChoicesMap().keySet();
			
			typesSortedByLength = original.stream()
					.sorted(Comparator.comparingInt(String::length).reversed())
					.collect(Collectors.toList());
		}
		
		return typesSortedByLength;
	}

	
	
	
	/**
	 * Add entries for non-empty cells to instrument
	 */
	private void readMeasurements() {
		
		// Prepares the new bean's measured values before any are put.
		instrument.initMeasurement();
		
		for (String columnKey : measurementsMap.keySet()) {

			String value = measurementsMap.get(columnKey);

			// no value or only dash ("-") -> ignore
			if (value == null || value.trim().isEmpty() || value.trim().equals("-")) {
				continue;
			}

			readMeasurement(columnKey);
		}
	}
	

	private void readMeasurement(String columnKey) {

		// A header with no matching protocol entry is dropped without a warning here.
		ProtocolEntry entry = ProtocolEntryFinder.getProtocolEntry(columnKey);
		
		if (entry != null) {
			
			MeasuredValue mv = toMv(entry, columnKey);
			
			// e.g. ignore Laute Grösse -> duplicate
			if (mv != null) {
				instrument.getMeasuredValues().put(entry.getID(), mv);
			}			
		}
	}
	


	/**
	 * Hanusch "12" is stored as "12;Hanusch", replacing any earlier value. Seidl "34" becomes
	 * "34;Seidl" and other "5 6" becomes "5;6"; each is appended with '#' after the current
	 * value's string form.
	 */
	private void setArchiveValues() {
		
		setValue(InstrumentTableKey.HANUSCH_ARCHIVE, ExpectedInstrumentKeys.ARCHIVE, "%s;Hanusch");
		
		addValue(InstrumentTableKey.SEIDL_ARCHIVE, ExpectedInstrumentKeys.ARCHIVE, "%s;Seidl");
		addValue(InstrumentTableKey.OTHER_ARCHIVE, ExpectedInstrumentKeys.ARCHIVE, s -> s.replace(' ', ';'));
	}
	
	
	
	/**
	 * Dispatches on the entry type; only FLOAT, FLOATS, LINE and enum types are read. Cleaning
	 * trims the value and deletes double spaces, so "1  2" becomes "12". readLine and the warning
	 * use the raw cell instead.
	 */
	private MeasuredValue toMv(ProtocolEntry entry, String columnKey) {
		
		String value = measurementsMap.get(columnKey);
		if (value != null) {
			value = value.trim().replace("  ", "");
		}

		if (entry.getType() == ProtocolEntryType.FLOAT) {
			return readFloat(entry, columnKey, value);
		}
		
		if (entry.getType() == ProtocolEntryType.FLOATS) {
			return readFloats(entry, columnKey, value);
		}

		if (entry.getType() == ProtocolEntryType.LINE) {
			return readLine(entry, columnKey, value);
		}
		
		if (entry.getType().isEnumType()) {
			return readEnum(entry, columnKey, value);
		}

		ImportHelper.logWarn(entry, columnKey, "unsupported type %s, ignoring value '%s'", entry.getType(), measurementsMap.get(columnKey));
		return null;
	}
	
	


	/**
	 * Remark texts for a further value of an entry that already has one; the plural form is chosen
	 * when more than one number is present.
	 */
	private final Trans ADDITIONAL_VALUE = new Trans("ADDITIONAL_VALUE", "Weiterer Wert: %s");
	
	
	private final Trans ADDITIONAL_VALUES = new Trans("ADDITIONAL_VALUE", "Weitere Werte: %s");
	
	

	/**
	 * boolean values:
	 *  "l";"r";
	 *  "Leider eine Zeile höher als bei * links (!!)"
	 *  null
	 */
	private MeasuredValue readLine(ProtocolEntry entry, String columnKey, String value) {

		// Stores the raw cell text unchanged; a second column for the same entry only replaces the
		// existing value's remarks.
		if (extendExisting(entry, columnKey)) {
			return null;
		}
		
		MeasuredValue mv = new MeasuredValue(entry);
		mv.setValue(measurementsMap.get(columnKey));
		return mv;
	}


	/**
	 * enum values:
	 *  "Innen";"Defekt";"Aussen";"keine F-Löcher";
	 * some containing line breaks:
	 *  "Innenseitlich von den f-Löchern
	 *  "Aussenseitlich rechts (näher bei f-Loch)
	 */
	private MeasuredValue readEnum(ProtocolEntry entry, String columnKey, String value) {
		
		// Accepts the cleaned value only when it exactly equals one of the entry's display texts,
		// case included. Otherwise the value stays unset, the text goes to remarks, and a warning
		// lists the allowed texts.
		if (extendExisting(entry, columnKey)) {
			return null;
		}
		
		MeasuredValue mv = new MeasuredValue(entry);

		Optional<String> opt = entry.getDisplayMap()
		        .entrySet()
		        .stream()
		        .filter(e -> e.getValue().equals(value))
		        .findAny()
		        .map(Map.Entry::getValue);

		if (opt.isEmpty()) {
			ImportHelper.logWarn(entry, columnKey, "undefined value for boolean type: %s, allowed are: %s",
					value,
					String.join(", ", entry.getDisplayMap().values()));
			mv.setRemarks(value); // value not allowed for given entry
		}

		else {
			mv.setValue(value);
		}

		return mv;
	}
	
	
	
	/**
	 * example values: "22,7;17,0;33,8;20,6";, "ca 6,2,2";""
	 */
	private MeasuredValue readFloats(ProtocolEntry entry, String columnKey, String value) {

		// Parses the cell into numbers, with null for unparsable elements, and merges them with an
		// entry already filled by another column through combine. It then picks the stored form by
		// how many numbers there are. If combine finds too many, only a remark such as "Weiterer
		// Wert: 5" is appended to the existing value, and null is returned.
		List<Double> numbers = getNumbers(value, columnKey, entry);

		MeasuredValue existing = instrument.getMeasuredValues().get(entry.getID());
		if (existing != null) {
			
			List<Double> combinedNumbers = combine(columnKey, existing, numbers);
			
			if (combinedNumbers == null) {
				String old = existing.getRemarks();
				StringBuilder sb = new StringBuilder(old != null ? (old + ";") : "");
				
				// Plural remark when the new cell has more than one number; the raw cell text is
				// quoted.
				long notNull = numbers.stream().filter(Objects::nonNull).count();
				Trans additionalTrans =
						notNull > 1 ? ADDITIONAL_VALUES : ADDITIONAL_VALUE;
				sb.append(additionalTrans.getTranslation(value));
				
				
				existing.setRemarks(sb.toString());
				return null; // do not add second
			}
			
			numbers = combinedNumbers;
		}

		

		int expectedFloats = entry.getAmount();
		// actualFloats counts the null placeholders, while actualFloatsNotNull does not.
		int actualFloats = numbers.size();
		
		long actualFloatsNotNull = numbers.stream().filter(Objects::nonNull).count();

		// Examples with four expected: [34.0, null, 59.0, 56.8] gives "34;;59;56.8", and three
		// numbers give "a;b;c". Five plain numbers keep the first four and put the whole cell in
		// remarks; with non-number text, only the surplus numbers go to remarks. Exactly two
		// numbers give "a;;b;".
		MeasuredValue mv = new MeasuredValue(entry);

		// example: "" or ";;;;" or "ca 6,2,2"
		if (actualFloatsNotNull == 0) {
			mv.setRemarks(value);
			return mv;
		}

		// example: "ca 6,2,2"
		if (actualFloatsNotNull == 1) {
			// A single number is stored alone without separators, so its position among the
			// entry's fields is lost.
			mv.setValue(doubleToString(numbers.stream()
					.filter(Objects::nonNull)
					.findFirst()
					.get()));
		}

		// example: "34;;59;56,8"
		else if (actualFloats >= expectedFloats - 1) {
			// set at most the allowed numbers
			mv.setValue(numbers.stream()
					.limit(expectedFloats)
					.map(this::doubleToString)
					.collect(Collectors.joining(";")));

			// too much values which would be ignored
			if (actualFloats != expectedFloats && actualFloats > expectedFloats) {

				// example: not parseable string e.g. 'Mechaniken Non identifiabiles'
				if (IDAStringOperations.containsNonNumberChars(value)) {
					// add missing values
					mv.setRemarks(numbers.stream()
							.skip(expectedFloats)
							.map(this::doubleToString)
							.collect(Collectors.joining(";")));
				}

				// to much values would be ignored
				else {
					mv.setRemarks(value);
				}				
			}			
		}

		else if (actualFloats == 2 && expectedFloats == 4) {
			// example: one value to second value column e.g. column Mensur
			mv.setValue(String.format("%s;;%s;", doubleToString(numbers.get(0)),  doubleToString(numbers.get(1))));
		}

		else {
			// Reached when at least two fields are missing outside the two-of-four case, for
			// example two numbers for an entry of five.
			ImportHelper.logWarn(entry, columnKey, "undefined case: %d present, but %d allowed in column "+ columnKey +"; ignoring value '%s'",
					actualFloats, expectedFloats, value);
			mv.setRemarks(value);
		}

		return mv;
	}


	/**
	 * example values: "8";"8";""
	 */
	private MeasuredValue readFloat(ProtocolEntry entry, String columnKey, String value) {

		if (extendExisting(entry, columnKey)) {
			return null;
		}

		// example: Bremsweg 0,2 ca.z.B.bistz.84.10
		List<Double> numbers = IDAStringOperations.getDoubles(value);

		MeasuredValue mv = new MeasuredValue(entry);

		// example: Bremsweg defekt -> replace by n.a.
		if (!numbers.isEmpty()) {
			mv.setValue(doubleToString(numbers.get(0)));
		}

		// example: Bremsweg 0,2 ca.z.B.bis z.84.10
		if (numbers.isEmpty() || numbers.size() > 1 || IDAStringOperations.containsNonNumberChars(value)) {
			mv.setRemarks(value);
		}

		return mv;
	}


	/**
	 * @return true if an existing value was found and its remarks were set to the given column value, false otherwise.
	 */
	private boolean extendExisting(ProtocolEntry entry, String columnKey) {
		
		MeasuredValue existing = instrument.getMeasuredValues().get(entry.getID());
		
		if (existing != null) {
			String value = measurementsMap.get(columnKey);
			
			List<Double> doubles = getNumbers(value, columnKey, entry).stream().filter(Objects::nonNull).collect(Collectors.toList());
			
			Trans additionalTrans = doubles.size() > 1 ? ADDITIONAL_VALUES : ADDITIONAL_VALUE;
			existing.setRemarks(String.format(additionalTrans.getTranslation(), value));
			return true;
		}
		
		return false;
	}



	/**
	 * Old numbers come from the stored value string with empty fields dropped, while new numbers
	 * keep their null placeholders and count toward the limit. Example with four expected: old
	 * [30.0] and new [40.0] give [30.0, null, 40.0], which readFloats stores as "30;;40". Returns
	 * null when the total exceeds the entry's amount.
	 */
	private List<Double> combine(String columnKey, MeasuredValue existing, List<Double> newNumbers) {
		
		List<Double> oldNumbers = getNumbers(existing.getValue(), null, existing.getProtocolEntry()).stream()
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		
		int expectedFloats = existing.getProtocolEntry().getAmount();

		List<Double> combinedNumbers = new ArrayList<>(oldNumbers.size() + newNumbers.size());
		
		if (oldNumbers.size() + newNumbers.size() <= expectedFloats) {
			combinedNumbers.addAll(oldNumbers);

			// one old value and at most two new ones -> separate them with an empty value between
			if (expectedFloats == 4 && oldNumbers.size() == 1 && newNumbers.size() <= 2) {
				combinedNumbers.add(null);
			}
			
			
			combinedNumbers.addAll(newNumbers);

			return combinedNumbers;
		}
		
		return null;
	}
	
	

	/**
	 * Null and NaN become an empty field between separators. A trailing ".0" is cut, so 59.0 gives
	 * "59" and 56.8 stays "56.8". Double.toString switches to exponent form from 10^7, so 1.0E7
	 * keeps its text.
	 */
	private String doubleToString(Double d) {
		if (d == null || Double.isNaN(d)) {
			return "";
		}
		
		String ds = d.toString();
		if (ds.endsWith(".0")) {
			ds = ds.substring(0, ds.length() -2);
		}
		
		return ds;
	}
	


	/**
	 * 33,2 | -> 33,2
	 * 22,7;17,0;33,8;20,6 -> 22.7, 17.0, 33.8, 20.6
	 * 57,2; 30,2;34,2;59;56,8 -> 57.2, 30.2, 34.2, 59.0, 56.8
	 */
	private List<Double> getNumbers(String value, String key, ProtocolEntry entry) {
		
		if (value == null || value.trim().isEmpty()) {
			return Collections.emptyList();
		}
		
		List<String> splitted = ImportHelper.split(value);
		
		List<Double> numbers = new ArrayList<>(splitted.size());
		for (String element : splitted) {

			List<Double> numbersOfElement = IDAStringOperations.getDoubles(element);

			if (numbersOfElement.isEmpty()) {
				numbers.add(null);
			}
			else {
				numbers.addAll(numbersOfElement);
			}
		}
		
		return numbers;
	}

	
	/**
	 * Overload chain: a format string becomes a String.format transform, the set variants replace
	 * and the add variants append.
	 */
	private void setValue(InstrumentTableKey tableHeader, ExpectedInstrumentKeys idaKey) {
		setValue(tableHeader, idaKey, "%s");
	}

	private void setValue(InstrumentTableKey tableHeader, ExpectedInstrumentKeys idaKey, String formatStr) {
		setValue(tableHeader, idaKey, s -> String.format(formatStr, s));
	}

	private void setValue(InstrumentTableKey tableHeader, ExpectedInstrumentKeys idaKey, Function<String, String> transform) {		
		setValue(tableHeader, idaKey, transform, false);
	}

	private void addValue(InstrumentTableKey tableHeader, ExpectedInstrumentKeys idaKey, String formatStr) {
		addValue(tableHeader, idaKey, s -> String.format(formatStr, s));
	}

	private void addValue(InstrumentTableKey tableHeader, ExpectedInstrumentKeys idaKey, Function<String, String> transform) {
		setValue(tableHeader, idaKey, transform, true);
	}

	
	/**
	 * Does nothing for a blank or "-" cell, so an earlier value stays. In add mode, a non-blank
	 * current value, converted with TypeConverter, is kept in front with '#' as the separator.
	 */
	private void setValue(InstrumentTableKey tableHeader, ExpectedInstrumentKeys idaKey, Function<String, String> transform, boolean add) {	
		
		String value = generalPropertyMap.get(tableHeader.key);

		if (notBlank(value)) {
			value = transform.apply(value);
			
			if (add) {
				Object oldValue = instrument.getPropertyValue(idaKey);
				String oldValueStr = null;
				if (oldValue != null) {
					oldValueStr = TypeConverter.convertToString(oldValue);
				}

				if (notBlank(oldValueStr)) {
					value = oldValueStr + "#" + value;
				}
			}
			
			instrument.setPropertyValue(idaKey, value);					
		}
	}
	


	/**
	 * Treats a lone "-", after trimming, the same as null or whitespace.
	 */
	private boolean notBlank(String str) {
		
		if (str == null) {
			return false;
		}
		
		str = str.trim();
		return !str.isEmpty() && !str.equals("-");
	}
	
	
	
	
	
	
	/**
	 * Takes the import settings that setId reads; all other state is filled by readBean.
	 */
	public InstrumentTableMapper(ImportSettings settings) {

		this.settings = settings;
	}

}
