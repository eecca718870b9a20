/*
 * Holds the column headings a person import table may carry, merges groups of columns with the
 * same meaning into one internal key, and compares a table's header row with the known headings.
 * The static block fills identicCols before any method runs. consolidate then rewrites one row's
 * map of heading to value in place, using those groups. checkCols builds its set of expected
 * headings once, by reflection over the public static final String fields whose names start with
 * COL_. It reports headings found in the table but not expected, together with expected headings
 * that are absent.
 */
package ida.io.external_table.idatable;

import ida.base.gui.basement.UMH;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Enthält Spaltennamen, welche für IDA-Darstellung verwendet bzw. irgendwie zusammen gefasst werden.
 * Führt ein Logging und Konsequenzen durch, wenn in einer Tabelle nicht alle erwarteten Spalten enthalten sind.
 */
public class PersonImportTableKeys
{
    private static final Logger log = Logger.getLogger(PersonImportTableKeys.class);
    /**
     * Message with two %s slots: first the unknown headings present in the table, then the known
     * headings missing from it. checkCols fills both slots with Arrays.toString output.
     */
    private static final Trans MISSING_COL = new Trans("MISSING_COL", "<b>Unbekannte, in Tabelle vorhandene Spalten:</b> %s\n<b>Bekannte, nicht vorhandene Spalten:</b> %s");

    /**
     * Each COL_ value is the exact heading text as it appears in the table. checkCols collects
     * every public static final String field whose name starts with COL_, so adding or renaming
     * such a field changes which headings count as expected.
     */
    public static final String COL_PAGE = "Seite";
    public static final String COL_IDNR = "lfdNr";
    public static final String COL_SURNAME = "Name";
    public static final String COL_PRENAME = "Vornamen";
    public static final String COL_NAMED = "genannt";
    public static final String COL_LOCATIONS = "Wirkungsorte";
    public static final String COL_TEXT = "Text";
    public static final String COL_EVIDENCE_FROM = "Beleg von";
    public static final String COL_EVIDENCE_TO = "Belege bis";
    public static final String COL_BIRTH_DATE = "geboren";
    public static final String COL_BIRTH_LOCATION = "Geburtsort";
    public static final String COL_DEATH_DATE = "verstorben";
    public static final String COL_DEATH_LOCATION = "Sterbeort";
    public static final String COL_INSCRIPTION = "Zettel";
    public static final String COL_INSCRIPTION1 = "Zettel1";
    public static final String COL_INSCRIPTION2 = "Zettel2";
    public static final String COL_INSCRIPTION3 = "Zettel3";
    public static final String COL_INSCRIPTION4 = "Zettel4";
    public static final String COL_INSCRIPTION5 = "Zettel5";
    public static final String COL_NOTES = "Anmerkungen";
    public static final String COL_FIRE_STAMP = "Brandmarke";
    public static final String COL_FIRE_STAMP_NR = "BrandmarkeNr";
    //Beziehungsnotizen
    public static final String COL_SON_OF1 = "Sohn von";
    /**
     * The three son-of headings are the members of the only group in identicCols; consolidate
     * replaces them with CONSOLIDATED_COL_SON_OF.
     */
    public static final String COL_SON_OF2 = "Sohn des";
    public static final String COL_SON_OF3 = "Sohn von2";

    public static final String COL_STUDENT_OF1 = "Schüler von";

    public static final String COL_FATHER_OF1 = "Vater von";

    public static final String COL_FATHER_OF2 = "Vater des";

    public static final String COL_BROTHER_OF1 = "Bruder von";
    public static final String COL_BROTHER_OF2 = "Bruder des";
    public static final String COL_BROTHER_OF3 = "Bruder von2";

    public static final String COL_GRANDSON_OF1 = "Enkel von";

    public static final String COL_GRANDFATHER_OF1 = "sein Enkel ist";
    public static final String COL_GRANDFATHER_OF2 = "Großvater von";


    public static final String COL_GRANDSON_OF2 = "sein Großvater ist";

    public static final String COL_BROTHER_IN_LAW_OF = "Schwager";

    public static final String COL_FATHER_IN_LAW_OF = "Schwiegervater von";

    public static final String COL_SON_IN_LAW = "Schwiegersohn von";

    public static final String COL_UNCLE_IS = "Onkel (Oheim) ist";


    //Schülerreferenzen
    public static final String COL_STUDENT_OF2 = "Schüler von2";
    public static final String COL_STUDENT_OF3 = "Schüler des";
    public static final String COL_MASTER_OF1 = "sein Schüler ist";
    public static final String COL_MASTER_OF2 = "sein Schüler ist2";

    public static final String COL_STUDENT_OF4 = "gelernt bei";

    public static final String COL_STUDENT_OF5 = "Lehre bei";
    public static final String COL_STUDENT_OF6 = "Ausbildung bei";
    public static final String COL_STUDENT_OF7 = "sein Meister ist";

    public static final String COL_FOLLOWER_OF1 = "Nachfolger von";
    public static final String COL_FOLLOWER_OF2 = "Nachfolger von2";

    public static final String COL_FOLLOWER_IS = "Nachfolger ist";

    public static final String COL_WORKED_WITH1 = "Arbeitete bei 1";
    public static final String COL_WORKED_WITH2 = "Arbeitete bei 2";
    public static final String COL_WORKED_WITH3 = "Arbeitete bei 3";
    public static final String COL_WORKED_WITH4 = "Arbeitete bei 4";
    public static final String COL_WORKED_WITH5 = "Arbeitete bei 5";
    public static final String COL_WORKED_WITH6 = "Arbeitete bei 6";
    public static final String COL_WORKED_WITH7 = "Arbeitete bei 7";
    public static final String COL_WORKED_WITH8 = "Arbeitete bei 8";

    public static final String COL_COMPANION = "Teilhaber";

    //irgendwie verbundene Instrumentenbau-Erwähnungen
    public static final String COL_VIOLINMAKER = "Geigenmacher";
    public static final String COL_BOWMAKER = "Bogenmacher";
    public static final String COL_LUTE_MAKER = "Lautenmacher";
    public static final String COL_INSTRUMENT_MAKER = "Instrumentenmacher";
    public static final String COL_REPAIRMAN = "Reparateur";
    public static final String COL_DEALER = "Händler";
    public static final String COL_BUILDINST_KEYBOARD = "Tasteninstrumente";
    public static final String COL_BUILDINST_GUITAR = "Gitarren";
    public static final String COL_BUILDINST_HARP = "Harfen";
    public static final String COL_BUILDINST_MANDOLIN = "Mandolinen";
    public static final String COL_BUILDINST_ORGAN = "Orgeln";
    public static final String COL_BUILDINST_ZITHER = "Zithern";
    public static final String COL_BUILDINST_LYRA = "Leiern";
    public static final String COL_BUILDINST_SYMPHONIA = "Drehleiern";
    public static final String COL_BUILDINST_HURDY_GURDY = "Bauernleiern";
    public static final String COL_BUILDINST_THEORBE = "Theorben";
    public static final String COL_BUILDINST_BALALAIKA = "Balalaikas";
    public static final String COL_BUILDINST_BANJO = "Banjos";
    public static final String COL_BUILDINST_DULCIMER = "Hackbretter";
    public static final String COL_BUILDINST_SCHEITHOLT = "Scheitholte";
    public static final String COL_BUILDINST_CYMBAL = "Zymbaln";
    public static final String COL_BUILDINST_VIOLA_DAMORE = "Viola d'amore";

    public static final String COL_BUILDINST_CONTRABASS = "Kontrabaß";
    public static final String COL_BUILDINST_CONTRABASSES = "Kontrabässe";

    public static final String COL_BUILDINST_VIOLA_DA_GAMBA = "Gamben";

    //interne Standardisierungen:
    public static final String CONSOLIDATED_COL_SON_OF = "SON_OF";

    /**
     * These headings also start with COL_, so checkCols counts them as expected alongside the ones
     * above.
     */
    public static final String COL_IDNR2 = "ID";
    public static final String COL_SURNAME2 = "Nachname";
    public static final String COL_PRENAME2 = "Vorname";
    public static final String COL_ADDRESS = "Anrede";
    public static final String COL_EMAIL = "Email";
    public static final String COL_COMPANY = "Firma";
    public static final String COL_NATIONALITY = "Land";
    public static final String COL_LOCATION = "Ort";
    public static final String COL_ZIP = "PLZ";
    public static final String COL_PROFESSION = "Sparte";
    public static final String COL_PROFESSION2 = "Beruf";
    public static final String COL_STREET = "Strasse";
    public static final String COL_PHONE = "Telefon";
    public static final String COL_WEB = "Web";

    /**
     * Spalten, welche mehrfach in Tabellen vorkommen und deshalb zu einem Wert zusammengefasst werden
     * KeyType: neuer Spaltenname
     * ValueType: Map der zusammengefassten Spaltennamen auf ihre Anzeigenamen
     */
    public static final Map<String, Map<String, String>> identicCols = new HashMap<String, Map<String, String>>();

    /**
     * Format for the display name of a grouped column: the key Sohn des becomes Spalte "Sohn des".
     * The consolidate warning lists these display names.
     */
    private static final String colName = "Spalte \"%s\"";

    //füge Spaltendefinitionen hinzu:
    static
    {
        Map<String, String> sonOfMap = new HashMap<String, String>();
        sonOfMap.put(PersonImportTableKeys.COL_SON_OF1, String.format(colName, PersonImportTableKeys.COL_SON_OF1));
        sonOfMap.put(PersonImportTableKeys.COL_SON_OF2, String.format(colName, PersonImportTableKeys.COL_SON_OF2));
        sonOfMap.put(PersonImportTableKeys.COL_SON_OF3, String.format(colName, PersonImportTableKeys.COL_SON_OF3));
        // The group is stored under SON_OF. That key lacks the COL_ prefix, so it is not among the
        // headings checkCols expects.
        identicCols.put(CONSOLIDATED_COL_SON_OF, sonOfMap);
    }

    /**
     * Rewrites one row's map of heading to cell value in place. For each group in identicCols,
     * every member column present is removed, and the first non-blank value found is stored under
     * the group's key. Distinct non-blank values in several member columns trigger a warning
     * naming those columns and the id; equal repeats do not. Example: {Sohn von=A, Sohn des=" ",
     * Sohn von2=B} leaves only SON_OF, holding A or B, whichever is visited first, and warns about
     * two columns.
     */
    public static void consolidate(Map<String, String> map, String id)
    {
        //für jede Spalte (Gruppe von zusammenzufassenden Spalten)
        for (String consolidatedColName : identicCols.keySet())
        {
            Map<String, String> cols = identicCols.get(consolidatedColName);

            //übernimm den ersten nicht-leeren Wert und entferne die Spalten aus der Map
            String value = null;
            List<String> colsWithVal = new ArrayList<String>();

            // Members are visited in the group HashMap's iteration order, and that order decides
            // which value is kept when several differ.
            for (String col : cols.keySet())
            {
                if (!map.containsKey(col))
                    continue;

                // The column is removed even when its value is blank, so after the call no member
                // heading of a group remains in the map.
                String subVal = map.remove(col);

                if (subVal == null || subVal.trim().isEmpty())
                    continue;

                if (value != null)
                {
                    // A repeat of the kept value is not added to colsWithVal, so identical entries
                    // in several columns cause no warning.
                    if (value.equals(subVal))
                        continue;

                    //verschiedene Attributinhalte in verschiedenen identischen Spalten:
                    colsWithVal.add(col);
                }
                else
                {
                    colsWithVal.add(col);
                    value = subVal;
                }
            }

            // If every member is absent or blank, the group key is not added at all.
            if (value != null)
                map.put(consolidatedColName, value);

            // More than one entry means at least two differing values were seen; the first entry
            // is the column whose value was kept.
            if (colsWithVal.size() > 1)
            {
                StringBuilder colsSB = new StringBuilder();

                for (int i = 0; i < colsWithVal.size(); i++)
                {
                    String col = colsWithVal.get(i);
                    // This local colName is the display text from the group map, and it hides the
                    // static format string of the same name.
                    String colName = cols.get(col);
                    colsSB.append(colName);

                    // Builds "a,b und c": a comma after every name except the last two, and " und
                    // " before the last name. With two names it gives "a und b".
                    if (i < colsWithVal.size() - 2)
                        colsSB.append(",");
                    if (i == colsWithVal.size() - 2)
                        colsSB.append(" und ");
                }

                log.warn("Invalide Mehrfachbelegung bei zu konsolidierenden Spalten für Person mit lfdNr="
                    + id + ". Verschiedene Werte jeweils in "
                    + colsSB.toString() + "; Verwendeter Wert:" + value);
            }
        }
    }

    /**
     * Liefert Set aller fehlenden Spaltennamen
     * @param existingCols
     * @param expectedCols
     * @return Set oder null, wenn alle vorhanden sind
     */
    public static Set<String> getNotExistingCols(Set<String> existingCols, Set<String> expectedCols)
    {
        // A TreeSet keeps the result sorted for the message. Example: existing {Name, Text} and
        // expected {Name, Seite} give {Seite}.
        Set<String> ne = new TreeSet<String>();

        for (String exp : expectedCols)
            if (!existingCols.contains(exp))
                ne.add(exp);

        // Returns null rather than an empty set when nothing is missing, which leaves neArr null
        // in checkCols.
        return ne.isEmpty() ? null : ne;
    }

    /**
     * Liefert unbenutzte, aber vorhandene Spaltennamen
     * @param existingCols
     * @param expectedCols
     * @return Set oder null, wenn keine unbenutzten Spalten vorhanden sind
     */
    public static Set<String> getUnusedCols(Set<String> existingCols, Set<String> expectedCols)
    {
        // Mirror of getNotExistingCols: the same example gives {Text}. The returned set can be
        // changed, which lets checkCols remove ignored headings from it.
        Set<String> ne = new TreeSet<String>();

        for (String exist : existingCols)
            if (!expectedCols.contains(exist))
                ne.add(exist);

        return ne.isEmpty() ? null : ne;
    }

    /**
     * Filled on the first checkCols call and reused by every later call.
     */
    private static Set<String> expectedCols = null;

    /**
     * Prüft, ob unbekannte Spalten vorhanden sind und zeigt bei Bedarf eine Fehlermeldung an
     * @param realHeader tatsächlich vorhandene Spaltennamen
     * @param toIgnore Spaltennamen, welche nicht als unbekannt gemeldet werden
     * @return true, wenn keine unbekannten Spalten vorhanden sind oder die Meldung eine Aktion liefert
     */
    public static boolean checkCols(String[] realHeader, String[] toIgnore)
    {
        if (expectedCols == null)
        {
            expectedCols = new HashSet<String>();

            // getFields returns only public fields. The modifier check also requires static and
            // final plus the COL_ prefix, so the private colName and CONSOLIDATED_COL_SON_OF are
            // left out.
            for (Field f : PersonImportTableKeys.class.getFields())
            {
                if (String.class != f.getType())
                    continue;

                int mods = f.getModifiers();

                if (Modifier.isPublic(mods)
                    && Modifier.isStatic(mods)
                    && Modifier.isFinal(mods)
                    && f.getName().startsWith("COL_"))
                {
                    // f.get(null) reads the static value. Any exception is dropped, and that
                    // heading is then simply not expected.
                    try { expectedCols.add(String.valueOf(f.get(null))); }
                    catch (Exception e) { /*wurscht */ }
                }
            }
        }

        Set<String> existingCols = new HashSet<String>();

        for (String rh : realHeader)
            if (rh != null)
                existingCols.add(rh);

        Set<String> ne = getNotExistingCols(existingCols, expectedCols);
        String[] neArr = null;

        if (ne != null)
            neArr = ne.toArray(new String[0]);

        // Unknown headings are computed before toIgnore is applied; ignored ones are removed
        // afterwards, so they never trigger the message.
        Set<String> uu = getUnusedCols(existingCols, expectedCols);

        //ignoriere "toIgnore"
        if (uu != null && toIgnore != null)
            for (String ign : toIgnore)
                uu.remove(ign);

        // Only unknown headings lead to the error message; missing expected headings are merely
        // included in it. If none are missing, that part prints as null, because Arrays.toString
        // of a null array gives "null".
        if (!(uu == null || uu.isEmpty()))
        {
            String action;

            //logge und zeige Warnung
            String[] uuArr = uu != null ? uu.toArray(new String[0]) : new String[] { "keine" };

            log.error(MISSING_COL.getTranslationLog(new Object[] { Arrays.toString(uuArr), Arrays.toString(neArr) }));

            action = UMH.error(MISSING_COL.getTranslation(new Object[] { Arrays.toString(uuArr), Arrays.toString(neArr) }));
            // The result is true only when UMH.error returns a non-null string. With no unknown
            // headings, the method returns true without showing anything.
            return action != null;
        }

        return true;
    }
}
