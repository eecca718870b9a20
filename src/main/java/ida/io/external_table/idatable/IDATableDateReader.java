/*
 * Builds birth and death DateLocation values for a person from the German-named columns of one
 * table row. An explicit date column wins. Without it, the first or last evidence date is used,
 * prefixed with "vor" for birth or "nach" for death, to give an approximate date. The place column
 * is added as the location, and a property is set only when a date or a place was found.
 */
package ida.io.external_table.idatable;

import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.DateLocation;
import ida.data.properties.IDADate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IDATableDateReader {
    /**
     * Birth uses the first evidence ("Beleg von"), and death uses the last ("Belege bis").
     */
    public static void readBirthDeath(Person person, Map<String, String> map) {
        String belegVon = map.get("Beleg von");
        String belegBis = map.get("Belege bis");
        String gbDate = map.get("geboren");
        String gbLoc = map.get("Geburtsort");
        String deathDate = map.get("verstorben");
        String deathLoc = map.get("Sterbeort");
        
        DateLocation gbDL = readDL("vor", belegVon, gbDate, gbLoc);
        if(gbDL != null) {
            person.setPropertyValue(ExpectedPersonKeys.BIRTH, gbDL);
        }
        DateLocation dDL = readDL("nach", belegBis, deathDate, deathLoc);
        if(dDL != null) {
            person.setPropertyValue(ExpectedPersonKeys.DEATH, dDL);
        }
    }
    
    /**
     * Leading qualifiers are dropped from evidence text before the prefix is added; only the first
     * match is removed.
     */
    private static final Set<String> wordsToRem = new HashSet<>();
    static {
        wordsToRem.add("um");
        wordsToRem.add("nach");
    }
    
    public static DateLocation readDL(String startText, String beleg, String dateStr, String loc){
        DateLocation dl = new DateLocation();
        IDADate date = new IDADate();
        // An empty date string counts as missing, so the evidence column is used instead.
        if (dateStr != null && !dateStr.isEmpty()) {
            date.setText(dateStr);
        }
        else if(beleg != null) {
            String text = beleg;
            // No prefix is added when the text already starts with the prefix or mentions a
            // century, e.g. "nach 1800" stays as it is for a death date.
            if (startText != null && !text.startsWith(startText) 
                    && !IDADate.contains(text, IDADate.CENTURY)) {
                // Example: startText "vor" and evidence "um 1750" give lowercase "um 1750", which
                // strips "um" and yields "vor 1750".
                String lc = text.trim().toLowerCase();
                for (String wr : wordsToRem) {
                    if(lc.startsWith(wr)) {
                        text = text.substring(wr.length()).trim();
                        break;
                    }
                }
                text = startText + " " + text;
            }
            date.setText(text);
        }
        if(!date.isEmpty()) {
            // DATE_IDX holds the date and LOCATION_IDX the location. If both are empty, null is
            // returned instead of an empty value.
            dl.setValue(date, DateLocation.DATE_IDX);
        }
        if(loc != null && !loc.isEmpty()) dl.setValue(loc, DateLocation.LOCATION_IDX);
        
        return dl.isEmpty() ? null : dl;
    }    
}
