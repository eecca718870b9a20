/*
 * Turns the person-ID columns of imported rows into links between Person objects. linkAll walks
 * every ID in idMap and stores that person and its raw row in currentPerson and currentMap. link
 * then runs a fixed sequence of column groups through handleRelations. For each group, getLinks
 * resolves the IDs, handleRelations sets the forward property on the current person and adds a
 * reverse entry on each linked person. Generic relations carry a text derived from the column
 * name, and getReverseText inverts that text for the back link. ID "9999" maps to one shared
 * placeholder person that receives no back links.
 */
package ida.io.external_table.idatable;

import ida.base.IDAStringOperations;
import ida.data.links.PersonLink;
import ida.data.person.Person;
import ida.data.properties.CombinedIDAProperty;
import ida.properties.PropertyKey;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class IDATableLinkReader {
    private static final Logger log = Logger.getLogger(IDATableLinkReader.class);

    private final Map<String, Person> idMap;
    /**
     * Raw row values by column name, keyed by the same IDs as idMap.
     */
    private final Map<String, Map<String, String>> excelMap;

    // stands for the ID 9999, which marks an unknown person
    private final Person unknown9999 = new Person();
    
    public IDATableLinkReader(Map<String, Person> idMap, Map<String, Map<String, String>> excelMap) {
        this.idMap = idMap;
        this.excelMap = excelMap;
    }

    public void linkAll() {
        for (String id : idMap.keySet()) {
            currentPerson = idMap.get(id);
            // Every ID in idMap needs a row here, since getLinks reads currentMap without a null
            // check.
            currentMap = excelMap.get(id);
            link();
        }
    }
    /**
     * Per-person state set by linkAll and read by link and its helpers instead of being passed as
     * parameters.
     */
    private Person currentPerson;
    private Map<String, String> currentMap;

    private void link() {
        // Teacher columns set APPRENTICESHIPS on the current person and STUDENTS on each teacher.
        handleStudentRelations("Schüler von", "Schüler von2", "Schüler des",
                "gelernt bei", "Lehre bei", "Ausbildung bei", "sein Meister ist"
        );
        handleMasterRelations("sein Schüler ist","sein Schüler ist2");

        handleWorkRelations(
                "Arbeitete bei 1", "Arbeitete bei 2", "Arbeitete bei 3", 
                "Arbeitete bei 4", "Arbeitete bei 5", "Arbeitete bei 6", 
                "Arbeitete bei 7", "Arbeitete bei 8"
        );
        // Generic relations keep the column name as link text, e.g. "Enkel von".
        handleRelations("OTHER_LINKS", "OTHER_LINKS", true, 
                "Bruder von", "Bruder des", "Bruder von2", "Enkel von", 
                "sein Großvater ist", "sein Enkel ist", "Großvater von", 
                "Nachfolger von", "Nachfolger von2", 
                "Schwager", "Schwiegervater von", "Schwiegersohn von",
                "Onkel (Oheim) ist", "Nachfolger ist", "Teilhaber"
        );
        // The single-valued FATHER link goes on the current person, and the current person is
        // added to the father's CHILDREN; the next line covers the reverse direction.
        handleRelations("FATHER", "CHILDREN", false, "SON_OF");
        handleRelations("CHILDREN", "FATHER", false, "Vater von", "Vater des");
    }

    /**
     * Both maps record, per original column name, the forward and the reverse link text that were
     * derived.
     */
    private final Map<String, String> otherLinkTextMap = new TreeMap<>();
    private final Map<String, String> otherLinkTextRevMap = new TreeMap<>();
    
    /**
     * resolves the links given in the columns, optionally with a link text,
     * and sets the reverse link at each linked person.
     * @param pk1Str key of the property of the current person
     * @param pk2Str key of the counterpart property of the linked persons
     * @param withText whether the column name is used as link text
     * @param cols the columns holding the IDs of linked persons
     */
    private void handleRelations(String pk1Str, String pk2Str, boolean withText, 
            String... cols) {
        Map<Person, String> links = getLinks(cols);
        // Nothing changes when none of the columns holds a resolvable ID.
        if(links == null) return;
        
        final PropertyKey<?> pk1 = currentPerson.getPropertyKey(pk1Str);
        // Groups whose property key is unknown for the person are skipped; pk2 is looked up
        // without such a check.
        if(pk1 == null) return;
        final PropertyKey<?> pk2 = currentPerson.getPropertyKey(pk2Str);
        
        Object value = null;
        // Three layouts are handled: an array of combined properties, an array of links with a
        // single back link, or a single link with an array of back links; any other layout throws.
        if(pk1.getPropertyClass().isArray()) {
            if(CombinedIDAProperty.class.isAssignableFrom(pk1.getPropertyClass().getComponentType())) {
                List<CombinedIDAProperty> relations = new ArrayList<>();
                for (Person linkedPerson : links.keySet()) {
                    String origText=null, text=null;
                    if(withText) {
                        origText = links.get(linkedPerson);
                        if(origText != null) {
                            text = getLinkText(origText);
                        }
                    }
                    if(origText != null) otherLinkTextMap.put(origText, text);
                    
                    CombinedIDAProperty relation = createCP(pk1, linkedPerson, text);
                    if(relation == null) continue;
                    relations.add(relation);
                    
                    // The placeholder for ID "9999" receives only the forward relation and no back
                    // link.
                    if(linkedPerson == unknown9999) continue;
                    
                    String revText = getReverseText(text);
                    if(revText != null) otherLinkTextRevMap.put(origText, revText);
                    CombinedIDAProperty e = createCP(pk2, currentPerson, revText);
                    if(e != null) {
                        addEntry(linkedPerson, pk2, e);
                    }
                }
                // Relations already stored are appended after the new ones unless an equal
                // relation is already present, so repeated runs do not duplicate entries.
                value = currentPerson.getPropertyValue(pk1, true);
                if(value != null) {
                    CombinedIDAProperty[] oldVal = (CombinedIDAProperty[]) value;
                    for (CombinedIDAProperty old : Arrays.asList(oldVal)) {
                        if(!relations.contains(old)) relations.add(old);
                    }
                }                
                value = relations.toArray(new CombinedIDAProperty[0]);
            }
            else if(PersonLink[].class == pk1.getPropertyClass()
                    && PersonLink.class == pk2.getPropertyClass()) {
                for (Person linkedPerson : links.keySet()) {
                    PersonLink newLink = new PersonLink(linkedPerson);
                    addEntry(currentPerson, pk1, newLink);

                    PersonLink backLink = new PersonLink(currentPerson);
                    // Each linked person holds a single back link that is overwritten; a warning
                    // is logged when it pointed to someone else.
                    PersonLink oldLink = (PersonLink) linkedPerson.getPropertyValue(pk2, false);
                    if(oldLink != null && oldLink.getLinkedBean() != currentPerson) {
                        log.warn("two different persons defined as '"+pk2.getPropertyName()
                        +"' of "+linkedPerson.getDisplayName()+":"
                                +oldLink.getLinkedBean().getDisplayName()
                                +"," +currentPerson.getDisplayName());
                    }
                    linkedPerson.setPropertyValue(pk2, backLink);                    
                }                
            }
            else {
                throw new IllegalArgumentException("case not handled in implementation");
            }
        }
        else {
            if(PersonLink.class != pk1.getPropertyClass()
                    || PersonLink[].class != pk2.getPropertyClass()) {
                throw new IllegalArgumentException("case not handled in implementation");
            }
            // A single-valued property throws when its columns name more than one distinct person.
            if(links.size() != 1) {
                throw new IllegalArgumentException("only one link permitted for single property type");
            }
            Person linkedPerson = links.keySet().iterator().next();
            
            value = new PersonLink(linkedPerson);
            PersonLink oldLink = (PersonLink) currentPerson.getPropertyValue(pk1, false);
            // A differing existing link is only logged; the new link still replaces it below.
            if(oldLink != null && oldLink.getLinkedBean() != linkedPerson) {
                log.warn("two different persons defined as '"+pk1.getPropertyName()
                    +"' of "+currentPerson.getDisplayName()+":"
                    +oldLink.getLinkedBean().getDisplayName()
                    +"," +linkedPerson.getDisplayName());
            }

            PersonLink backLink = new PersonLink(currentPerson);
            addEntry(linkedPerson, pk2, backLink);
        }
        
        if(value != null) {
            currentPerson.setPropertyValue(pk1, value);
        }
    }
    
    /**
     * Insertion order matters: the pairs are applied one after another, so the final "ist"/"von"
     * swap acts on text already changed by the earlier pairs.
     */
    private static final Map<String, String> replaceMap = new LinkedHashMap<>();
    static {
        replaceMap.put("Schüler", "Meister");
        replaceMap.put("Enkel", "Großvater");
        replaceMap.put("Schwiegervater", "Schwiegersohn");        
        replaceMap.put("Onkel (Oheim)", "Neffe");
        replaceMap.put("ist", "von");
    }
    
    /**
     * For each pair, the left word is replaced by the right one if present, else the right by the
     * left. Example: "Enkel von" becomes "Großvater von", then "Großvater ist"; "sein Großvater
     * ist" becomes "sein Enkel von".
     */
    public String getReverseText(String text) {
        if(text == null) return null;
        for(String left: replaceMap.keySet()) {
            String right = replaceMap.get(left);
            if(text.contains(left)) {
                text = text.replace(left, right);
            } else if(text.contains(right)) {
                text = text.replace(right, left);
            }
        }
        return text;
    }
    
    private void handleWorkRelations(String... cols) {
        handleRelations("WORK_RELATIONS", "EMPLOYEES", false, cols);
    }
    
    private void handleStudentRelations(String... cols) {
       handleRelations("APPRENTICESHIPS", "STUDENTS", false, cols);
    }
    private void handleMasterRelations(String... cols) {
       handleRelations("STUDENTS", "APPRENTICESHIPS", false, cols);
    }
   
    public String  getLinkText(String orig) {
        // Trailing digits and spaces are removed first, so numbered columns such as "Nachfolger
        // von2" share a text with the unnumbered column.
        String ret = IDAStringOperations.removeDigitsAndCharsAtEnd(orig, new char[] {' '});
        // Successor texts skip the inversion and the trimming of connecting words.
        if(orig.contains("Nachfolger")) return ret;
        // Columns ending in "von" or "bei" are inverted before the trailing connecting word and a
        // leading "sein" are removed.
        if(ret.endsWith("von") || ret.endsWith("bei")) {
            ret = getReverseText(ret);
        }
        ret = IDAStringOperations.removeStringsAtEnd(ret, new String[] {"ist","von","des", "bei"});
        ret = IDAStringOperations.removeStringsAtBegin(ret, new String[] {"sein"});
        return ret;
    }
    
    private void addEntry(Person person, PropertyKey<?> pk, Object entry) {
        // The property must hold an array or null; an entry equal to an existing one leaves the
        // property unchanged.
        Object[] oldVals = (Object[]) person.getPropertyValue(pk, false);
        List<Object> newVals = new ArrayList<>(oldVals == null ? 1 : (oldVals.length+1));
        if (oldVals != null) {
            for (Object oldVal : oldVals) {
                if (oldVal.equals(entry)) {
                    return;
                }
                newVals.add(oldVal);
            }
        }
        newVals.add(entry);
        // The new array's type comes from the entry's runtime class, e.g. PersonLink[] for a
        // PersonLink entry, rather than Object[].
        Object[] res = (Object[]) Array.newInstance(entry.getClass(), newVals.size());
        for (int i = 0; i < res.length; i++) {
            res[i] = newVals.get(i);
        }
        person.setPropertyValue(pk, res);        
    }

    private CombinedIDAProperty createCP(PropertyKey<?> pk, Person linkedPerson, String text) {
        // Only slots the combined parts provide are filled: the link in the PersonLink slot and
        // the text in the String slot.
        CombinedIDAProperty relation = new CombinedIDAProperty(pk.getCombinedParts());
        PersonLink pl;
        if(linkedPerson != null) {
            if(linkedPerson == unknown9999) {
                // The placeholder becomes a link with no bean, showing only the text.
                pl = new PersonLink();
                pl.setText("unbekannt (9999)");
            }
            else {
                pl = new PersonLink(linkedPerson);                
            }
            int idx = relation.getValueIdx(PersonLink.class);
            if(idx != -1) relation.setValue(pl, idx);
        }
        if(text != null) {
            int idx = relation.getValueIdx(String.class);
            if(idx != -1) relation.setValue(text, idx);
        }

        // Returns null when neither slot could be filled, and callers skip it.
        return relation.isEmpty() ? null : relation;
    }

    private Map<Person, String> getLinks(String... colIDs) {
        // Keys are Persons in a TreeMap, so their natural order is used; if two columns name the
        // same person, only the later column name is kept.
        Map<Person, String> map = new TreeMap<>();
        for (String colName : colIDs) {
            String personID = currentMap.get(colName);
            if (personID == null) {
                continue;
            }
            personID = personID.trim();
            if (personID.isEmpty()) {
                continue;
            }

            Person person;
            // "9999" is checked before prefixing; other IDs gain the "LD" prefix when missing,
            // e.g. "123" becomes "LD123".
            if (personID.equals("9999")) {
                person = unknown9999;
            } else {
                if (!personID.startsWith("LD")) {
                    personID = "LD" + personID;
                }
                person = idMap.get(personID);
            }
            // IDs with no matching person are logged and skipped, so one bad reference does not
            // stop the other links.
            if (person == null) {
                log.warn("cannot find person with ID '" + personID
                        + "' as linked in column " + colName + " of "
                        + currentPerson.getDisplayName());
                continue;
            }
            map.put(person, colName);
        }
        return map.isEmpty() ? null : map;
    }
    
}
