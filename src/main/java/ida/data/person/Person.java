/*
 * Represents a person record whose values live in the inherited property store, addressed by the
 * names of ExpectedPersonKeys constants and described by the shared PersonDefinition. Identity
 * links are kept as a PersonLink array under the IDENTICAL key: addIdentity merges both persons'
 * links and writes the merged group into every member, while getIdenticPersons walks those links
 * transitively. Related-person searches use the configured PERSON_MATCH_KEYS: getMatchVals
 * captures this person's values once, and isMismatch then compares each candidate against them.
 * Salutation codes come from the gender of the first name, and company records are left without
 * one.
 */
package ida.data.person;

import ida.config.database.DBCKeys;
import ida.config.database.DatabaseConfig;
import ida.data.AbstractIDABean;
import ida.data.BeanPart;
import ida.data.PropertyObjectDefinition;
import ida.data.links.PersonLink;
import ida.data.properties.IDADate;
import ida.gui.base_components.BeanIcons;
import ida.gui.tools.refl.AutoEditMode;
import ida.gui.tools.refl.DisplayOptions;
import ida.gui.tools.refl.TypeConverter;
import ida.io.book.PrenameGenderIdentifier;
import ida.io.book.zoebisch.ZoebischFunctions;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class Person extends AbstractIDABean {

    private static final Logger log = Logger.getLogger(Person.class);

    private static final long serialVersionUID = 1L;

    public static final Trans ID_NAME = new Trans("ID_NAME", "ID");
    public static final Trans ID_DESCRIPTION = new Trans("ID_DESCRIPTION", "Eindeutige Identifikationsnummer");
    public static final Trans CREATION_DATE_NAME = new Trans("CREATION_DATE_NAME", "Erstellungsdatum");
    public static final Trans CREATION_DATE_DESCRIPTION = new Trans("CREATION_DATE_DESCRIPTION",
	    "Datum der Erstellung der Person");
    public static final Trans PhotoCount_DESCRIPTION = new Trans("PhotoCount_DESCRIPTION", "Fotos");
    public static final Trans LAST_CHANGE_NAME = new Trans("LAST_CHANGE_NAME", "Letzte Änderung");
    public static final Trans LAST_CHANGE_DESCRIPTION = new Trans("LAST_CHANGE_DESCRIPTION", "Letzte Änderung");
    public static final Trans Version_DESCRIPTION = new Trans("Version_DESCRIPTION", "Version");
    public static final int CURRENT_VERSION = 1;
    public static final Trans PERSON = new Trans("PERSON", "Person");
    public static final Trans PERSONS = new Trans("PERSONS", "Personen");

    public static final String PROPERTY_KEY_CREATION_DATE = "CREATION_DATE";

    private static final BeanPart[] allParts = { BeanPart.PROPERTIES, BeanPart.PHOTOS };
    private IDADate creationDate;

    @DisplayOptions(editMode = AutoEditMode.SHOW, position = 1, name = "TRANS_CREATION_DATE_NAME", description = "TRANS_CREATION_DATE_DESCRIPTION", key = Person.PROPERTY_KEY_CREATION_DATE, synchronize = false)
    public IDADate getCreationDate() {
	// Falls back to the last change date when no creation date was set and stores it in the field,
	// so later calls keep returning that value even after the last change date moves on.
	if (creationDate == null) {
	    creationDate = getLastChange();
	}

	return creationDate;
    }

    public void setCreationDate(IDADate newCreationDate) {
	creationDate = newCreationDate;
    }

    @Override
    protected BeanPart[] getAllParts() {
	return allParts;
    }

    @Override
    protected int getCurrentVersion() {
	return CURRENT_VERSION;
    }

    @Override
    protected PropertyObjectDefinition getPropertyObjectDefinition() {
	return PersonDefinition.getInstance();
    }

    @Override
    public String getDisplayName() {
	String s = super.getDisplayName();
	// A name ending in " -" gives the translated word for person plus the text before the first
	// space, e.g. "42 -" becomes "Person 42" with the default translation.
	if (s.trim().endsWith(" -")) {
	    return PERSON.getTranslation() + " " + s.substring(0, s.indexOf(' ')).trim();
	}
	// A leading " - " is cut off, e.g. " - Miller" becomes "Miller".
	if (s.startsWith(" - ")) {
	    s = s.substring(3);
	}
	return s;
    }

    public static Icon getNotPersistentIcon() {
	return BeanIcons.PERSON_EMPTY_ICON16;
    }

    public static Icon getPersistentIcon() {
	return BeanIcons.PERSON_ICON16;
    }

    public boolean trySetAddressFromName(String name) {
	// Companies get no salutation; false is returned and the ADDRESS property is left unchanged.
	if (isCompany()) {
	    return false;
	}
	Integer address = Person.getAddressFromName(name);
	if (address != null) {
	    setPropertyValue(ExpectedPersonKeys.ADDRESS.toString(), address);
	} else {
	    // Non-null names that gave no code, blank ones included, are warned about here; a null
	    // name fails without a log entry.
	    if (name != null) {
		log.warn("Address unknown for first name '" + name + "'");
	    }
	}
	return address != null;
    }

    public boolean trySetAddressFromName() {
	// Only FIRST_NAME is consulted, not PRENAME, unlike getFullName.
	return trySetAddressFromName((String) getPropertyValue(ExpectedPersonKeys.FIRST_NAME));
    }

    public static Integer getAddressFromName(String name) {
	if (name == null || name.trim().isEmpty()) {
	    return null;
	}
	// 1 = male address, 2 = female address
	if (PrenameGenderIdentifier.isMale(name)) {
	    // Male is tested first, so a name both identifiers accept yields 1.
	    return 1;
	}
	if (PrenameGenderIdentifier.isFemale(name)) {
	    return 2;
	}
	log.warn("Unknown gender for name:" + name);
	return null;
    }

    public static Integer getAddressFromName(Person p) {
	return getAddressFromName((String) p.getPropertyValue(ExpectedPersonKeys.FIRST_NAME));
    }

    @SuppressWarnings("unchecked")
    public <T> T getPropertyUserValue(ExpectedPersonKeys expectedKey) {
	// Passes true where the overload below passes false; the cast is unchecked, so a mismatched T
	// surfaces as a ClassCastException where the caller uses the result.
	return (T) getPropertyValue(expectedKey.toString(), true);
    }

    @SuppressWarnings("unchecked")
    public <T> T getPropertyValue(ExpectedPersonKeys expectedKey) {
	return (T) getPropertyValue(expectedKey.toString(), false);
    }

    public void setPropertyValue(ExpectedPersonKeys expectedKey, Object value) {
	setPropertyValue(expectedKey.toString(), value);
    }

    public boolean isCompany() {
	// PROFESSIONS is read as a comma-separated list, and the person is a company only if the value
	// is non-blank and every entry is a company category, e.g. two company categories give true,
	// while one company and one other category give false.
	String groupStr = (String) getPropertyValue(ExpectedPersonKeys.PROFESSIONS);
	if (groupStr == null || groupStr.isEmpty()) {
	    return false;
	}
	groupStr = groupStr.trim();
	if (groupStr.isEmpty()) {
	    return false;
	}
	for (String group : groupStr.split(",")) {
	    if (!ZoebischFunctions.isCompanyCategory(group)) {
		return false;
	    }
	}
	return true;
    }

    public String getFullName() {
	StringBuilder sb = new StringBuilder();
	// FIRST_NAME wins over PRENAME, and the separating space is added only when a given name
	// precedes the surname, so a surname alone comes back without a leading space.
	String firstname = (String) getPropertyValue(ExpectedPersonKeys.FIRST_NAME);
	if (firstname != null) {
	    sb.append(firstname);
	} else {
	    String prename = (String) getPropertyValue(ExpectedPersonKeys.PRENAME);
	    if (prename != null) {
		sb.append(prename);
	    }
	}
	String surname = (String) getPropertyValue(ExpectedPersonKeys.SURNAME);
	if (surname != null) {
	    if (sb.length() > 0) {
		sb.append(" ");
	    }
	    sb.append(surname);
	}

	return sb.toString();
    }

    /**
     * Builds one sorted set from this person, other and all links either already carries, then
     * lets each linked person add what it lacks, so every member ends up linked to every other.
     * Example: A links B, C has no links; A.addIdentity(C) adds C to A and B, A and B to C, and
     * returns {A, B, C}. Returns null when no PersonLink[] IDENTICAL key is defined.
     */
    public Set<Person> addIdentity(Person other) {
	PropertyKey<PersonLink[]> pk = getIdenticPropertyKey();
	if (pk == null) {
	    return null;
	}
	Set<PersonLink> idents = new TreeSet<PersonLink>();
	idents.add(new PersonLink(this));
	idents.add(new PersonLink(other));
	PersonLink[] links = getIdenticPersonLinks(pk);
	if (links != null) {
	    idents.addAll(Arrays.asList(links));
	}
	links = other.getIdenticPersonLinks(pk);
	if (links != null) {
	    idents.addAll(Arrays.asList(links));
	}
	Set<Person> changed = new HashSet<Person>();
	for (PersonLink ident : idents) {
	    // Links whose bean cannot be resolved are skipped and never appear in the returned set.
	    Person lb = ident.getLinkedBean();
	    if (lb != null && lb.addIfMissing(pk, idents)) {
		changed.add(lb);
	    }
	}

	return changed;
    }

    private boolean addIfMissing(PropertyKey<PersonLink[]> pk, Set<PersonLink> toAdd) {
	Set<PersonLink> own = getIdenticPersonLinksSet();
	if (own == null) {
	    own = new TreeSet<PersonLink>();
	}
	Set<PersonLink> missing = new TreeSet<PersonLink>();
	for (PersonLink add : toAdd) {
	    // The merged set includes this person's own link, which is filtered out so a person never
	    // lists itself.
	    if (!own.contains(add) && add.getLinkedBean() != this) {
		missing.add(add);
	    }
	}
	if (missing.isEmpty()) {
	    return false;
	}
	own.addAll(missing);
	// The property is rewritten only when something was missing, which keeps the return value a
	// true changed flag for addIdentity.
	setPropertyValue(pk, own.toArray(new PersonLink[] {}));
	return true;
    }

    public Person[] getIdenticPersons() {
	// Seeding the set with this person keeps the recursion from walking back into it; it is
	// removed afterwards so the result holds only the others, or null if there are none.
	Set<Person> persons = new TreeSet<Person>();
	persons.add(this);
	addIdenticPersons(persons);
	persons.remove(this);
	if (persons.isEmpty()) {
	    return null;
	}
	return persons.toArray(new Person[] {});
    }

    public void addIdenticPersons(Set<Person> identicSet) {
	PersonLink[] links = getIdenticPersonLinks();
	if (links != null && links.length != 0) {
	    for (PersonLink pl : links) {
		if (pl != null) {
		    Person linkedPerson = pl.getLinkedBean();
		    // Checking membership before recursing is what stops cyclic links such as A to B to A
		    // from recursing forever.
		    if (linkedPerson != null && !identicSet.contains(linkedPerson)) {
			identicSet.add(linkedPerson);
			linkedPerson.addIdenticPersons(identicSet);
		    }
		}
	    }
	}
    }

    public PersonLink[] getIdenticPersonLinks() {
	PropertyKey<PersonLink[]> pk = getIdenticPropertyKey();
	if (pk == null) {
	    return null;
	}
	return getIdenticPersonLinks(pk);
    }

    public PersonLink[] getIdenticPersonLinks(PropertyKey<PersonLink[]> pk) {
	return getPropertyValue(pk, false);
    }

    public Set<PersonLink> getIdenticPersonLinksSet() {
	PropertyKey<PersonLink[]> pk = getIdenticPropertyKey();
	if (pk == null) {
	    return null;
	}
	return getIdenticPersonLinksSet(pk);
    }

    public Set<Person> getIdenticPersonSet() {
	Set<PersonLink> id = getIdenticPersonLinksSet();
	if (id == null || id.isEmpty()) {
	    return null;
	}
	Set<Person> p = new HashSet<Person>();
	for (PersonLink pl : id) {
	    p.add(pl.getLinkedBean());
	}
	return p;
    }

    private PropertyKey<PersonLink[]> getIdenticPropertyKey() {
	@SuppressWarnings("unchecked")
	PropertyKey<PersonLink[]> pk = (PropertyKey<PersonLink[]>) getPropertyKey(ExpectedPersonKeys.IDENTICAL
		.toString());
	// Every identity method depends on this check and returns null or does nothing when IDENTICAL
	// is missing or not typed as PersonLink[].
	if (pk == null || !pk.getPropertyClass().equals(PersonLink[].class)) {
	    return null;
	}
	return pk;
    }

    public Set<PersonLink> getIdenticPersonLinksSet(PropertyKey<PersonLink[]> pk) {
	PersonLink[] identicArr = getPropertyValue(pk, false);
	if (identicArr == null) {
	    return null;
	}
	// Copying into a TreeSet removes duplicate links and gives the mutable set that addIfMissing
	// extends and writes back.
	return new TreeSet<PersonLink>(Arrays.asList(identicArr));
    }

    public void overtakeIdenticalCriteriaProperties(Person from) {
	// Only non-null values are copied, so a key that is empty in from keeps this person's value,
	// and at most the first ten configured keys are processed.
	PropertyKey<?>[] keys = DatabaseConfig.get(DBCKeys.PERSON_MATCH_KEYS);
	if (keys == null || keys.length == 0) {
	    return;
	}
	for (int i = 0; i < keys.length && i < 10; i++) {
	    PropertyKey<?> key = keys[i];
	    Object val = from.getPropertyValue(key, false);
	    if (val != null) {
		setPropertyValue(key, TypeConverter.tryClone(val));
	    }
	}
    }

    /**
     * Candidates whose values equal this person's on every match key are collected until max
     * matches are found, a null max meaning no limit; null is returned when no keys are
     * configured, this person's first key value is null, or nothing matches.
     */
    public Person[] getRelatedPersons(Person[] in, Integer max) {

	PropertyKey<?>[] matchKeys = DatabaseConfig.get(DBCKeys.PERSON_MATCH_KEYS);

	if (matchKeys == null || matchKeys.length == 0) {
	    return null;
	}

	// first get the match vals
	Object[] matchVals = getMatchVals(matchKeys);

	if (matchVals == null) {
	    return null;
	}

	List<Person> matches = new ArrayList<Person>(1);
	for (Person toCheck : in) {
	    if (!isMismatch(matchKeys, toCheck, matchVals)) {
		matches.add(toCheck);
		if (max != null && matches.size() >= max) {
		    break;
		}
	    }
	}
	return matches.isEmpty() ? null : matches.toArray(new Person[] {});
    }

    /**
     * Same matching as the array overload, iterating the collection instead.
     */
    public Person[] getRelatedPersons(Collection<Person> in, Integer max) {

	PropertyKey<?>[] matchKeys = DatabaseConfig.get(DBCKeys.PERSON_MATCH_KEYS);

	if (matchKeys == null || matchKeys.length == 0) {
	    return null;
	}

	// first get the match vals
	Object[] matchVals = getMatchVals(matchKeys);

	if (matchVals == null) {
	    return null;
	}

	Iterator<Person> it = in.iterator();
	List<Person> matches = new ArrayList<Person>(1);
	while (it.hasNext()) {
	    Person toCheck = it.next();
	    if (!isMismatch(matchKeys, toCheck, matchVals)) {
		matches.add(toCheck);
		if (max != null && matches.size() >= max) {
		    break;
		}
	    }
	}
	return matches.isEmpty() ? null : matches.toArray(new Person[] {});
    }

    private Object[] getMatchVals(PropertyKey<?>[] matchKeys) {
	Object[] matchVals = new Object[matchKeys.length];
	for (int i = 0; i < matchVals.length; i++) {
	    Object val = getPropertyValue(matchKeys[i], false);
	    // Only the first key is mandatory; a null there cancels the whole search. Strings are
	    // trimmed here but not on the candidate side, e.g. "Anna " here matches a candidate's
	    // "Anna", while "Anna" here does not match "Anna ".
	    if (i == 0 && val == null) {
		return null;
	    }
	    if (val instanceof String) {
		val = ((String) val).trim();
	    }
	    matchVals[i] = val;
	}
	return matchVals;
    }

    private boolean isMismatch(PropertyKey<?>[] matchKeys, Person toCheck, Object[] matchVals) {
	// Candidates need a non-null ID because equals is called on it; one sharing this person's ID
	// is never reported.
	if (toCheck.getID().equals(getID())) {
	    return true;
	}
	// For internal persons, anyone already linked as identical in either direction is excluded, so
	// only persons not yet linked are returned.
	if (isInternal()) {
	    Set<Person> set = getIdenticPersonSet();
	    if (set != null && set.contains(toCheck)) {
		return true;
	    }
	    set = toCheck.getIdenticPersonSet();
	    if (set != null && set.contains(this)) {
		return true;
	    }
	}
	for (int i = 0; i < matchKeys.length; i++) {
	    PropertyKey<?> key = matchKeys[i];
	    Object pVal = matchVals[i];
	    Object eVal = toCheck.getPropertyValue(key, false);
	    // A null value on this side requires the candidate's value to be null as well; otherwise
	    // equals decides, e.g. an Integer 1 does not match a Long 1.
	    if (pVal == null) {
		if (eVal != null) {
		    return true;
		}
	    } else {
		if (!pVal.equals(eVal)) {
		    return true;
		}
	    }
	}
	return false;
    }

    public boolean containsGeneralInfos() {
	// True as soon as any property group holds a value; a person with only empty groups gives
	// false.
	for (PropertyGroup pg : getPropertyGroups()) {
	    if (!pg.isEmpty()) {
		return true;
	    }
	}
	return false;
    }

    @Override
    public String getClassName() {
	return Person.PERSON.getTranslation();
    }
}
