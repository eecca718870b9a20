/*
 * Static helpers for cleaning person and address fields: finding an academic title, mapping a
 * country abbreviation to a German country name, and splitting an address into street, house
 * number and postbox. The title list and nation map are filled once in the static block and only
 * read by the methods here.
 */
package ida.io.external_table;

import ida.base.IDAStringOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GKBueroTableFunctions {

  /**
   * Order matters: getTitle returns the first entry contained in the text, so longer titles
   * precede their prefixes, e.g. "Prof. Dr. med." is found before "Prof. Dr.".
   */
  public static final List<String> titles = new ArrayList<>(20);
  /**
   * Keys are exact spellings, mostly abbreviations of up to five characters; lookup is
   * case-sensitive.
   */
  private static final Map<String,String> nationMap;
  static {
    titles.add("Prof. Dr. Dr.");
    titles.add("Prof. Dr. med.");
    titles.add("Prof. Dr.");
    titles.add("Prof.");
    titles.add("San.-Rat Dr.");
    titles.add("Dr. Phil.");
    titles.add("Dr. med. vet.");
    titles.add("Dr. med.");
    titles.add("Dr. med");
    titles.add("Dr.");
    titles.add("Dipl.-Med.");
    titles.add("Dipl. Ing.");
    titles.add("Dipl.-Ing.");
    nationMap = new HashMap<>();
    nationMap.put("AUSTR", "Australien");
    nationMap.put("BELG", "Belgien");
    nationMap.put("BELGI", "Belgien");
    nationMap.put("DÄNEM", "Dänemark");
    nationMap.put("DK", "Dänemark");
    nationMap.put("D", "Deutschland");
    nationMap.put("FINNL", "Finnland");
    nationMap.put("F", "Frankreich");
    nationMap.put("FRANK", "Frankreich");
    nationMap.put("FRANC", "Frankreich");
    nationMap.put("GB", "Großbritanien");
    nationMap.put("U.K.", "Großbritanien");
    nationMap.put("INDIE", "Indien");
    nationMap.put("ISRAE", "Israel");
    nationMap.put("I", "Italien");
    nationMap.put("ITALI", "Italien");
    nationMap.put("ITAL", "Italien");
    nationMap.put("ITAL.", "Italien");
    nationMap.put("JAPAN", "Japan");
    nationMap.put("CANAD", "Kanada");
    nationMap.put("KANAD", "Kanada");
    nationMap.put("KATAR", "Katar");
    nationMap.put("KOREA", "Korea");
    nationMap.put("KROAT", "Kroatien");
    nationMap.put("CROAT", "Kroatien");
    nationMap.put("LATVI", "Lettland");
    nationMap.put("LIT", "Litauen");
    nationMap.put("LUX", "Luxemburg");
    nationMap.put("LUXEM", "Luxemburg");
    nationMap.put("NEW Z", "Neuseeland");
    nationMap.put("N Z", "Neuseeland");
    nationMap.put("NL", "Niederlande");
    nationMap.put("NORWE", "Norwegen");
    nationMap.put("A", "Österreich");
    nationMap.put("ÖSTER", "Österreich");
    nationMap.put("POLEN", "Polen");
    nationMap.put("PL", "Polen");
    nationMap.put("RUMÄN", "Rumänien");
    nationMap.put("ROMAN", "Rumänien");
    nationMap.put("RUSSI", "Russland");
    nationMap.put("RUSSL", "Russland");
    nationMap.put("SCOTL", "Schottland");
    nationMap.put("SCHWE", "Schweden");
    nationMap.put("SE", "Schweden");
    nationMap.put("CH", "Schweiz");
    nationMap.put("SWITZ", "Schweiz");
    nationMap.put("SLO", "Slowakei");
    nationMap.put("SLOV.", "Slowakei");
    nationMap.put("S", "Spanien");
    nationMap.put("ESPAN", "Spanien");
    nationMap.put("SPANI", "Spanien");
    nationMap.put("TAIWA", "Taiwan");
    nationMap.put("CR", "Tschechien");
    nationMap.put("CS", "Tschechien");
    nationMap.put("CSFR", "Tschechien");
    nationMap.put("TSCHE", "Tschechien");
    nationMap.put("CZ", "Tschechien");
    nationMap.put("UNGAR", "Ungarn");
    nationMap.put("USA", "U.S.A.");
    nationMap.put("U.S.A", "U.S.A.");
  }

  public static String getTitle(String s) {
    for(String title : titles) {
      if(s.contains(title) || title.equals(s)) {
        return title;
      }
    }
    return null;
  }

  /**
   * Unknown keys come back unchanged: "ITAL." gives "Italien", "Italy" stays "Italy".
   */
  public static  String convertNation(String nationStr) {
    String nation = nationMap.get(nationStr);
    if(nation != null) {
      return nation;
    }
    return nationStr;
  }

  /**
   * Returns {street, houseNumber, postbox}, the last two null when not found. Text after "PF "
   * becomes the postbox and is cut off before the street is split.
   */
  public static String[] seperateHousrNr(String all) {
    int pfIdx = all.indexOf("PF ");
    String pf = null;
    String hnr = null;
    if(pfIdx != -1) {
      pf = all.substring(pfIdx + 3).trim();
      all = all.substring(0, pfIdx).trim();
    }
    String part = IDAStringOperations.getLastPartWithDigitOr(all, new char[] {'/','-'});
    String street;
    if(part != null) {
      int idx = all.indexOf(part);
      int hnrEnd = idx + part.length();
      // A number part ending before the middle of the text means the number leads, so the first
      // such part is located instead.
      if(hnrEnd < (all.length()/2)) {
        // Hausnummer steht am Anfang
        part = IDAStringOperations.getFirstPartWithDigitOr(all, new char[] {'/','-'});
        if(part != null) {
          idx = all.indexOf(part);
          hnrEnd = idx + part.length();
          String fw = IDAStringOperations.getFirstWord(all);
          // Extends the number to cover the whole first word.
          if(hnrEnd < fw.length()) {
            // zB "30/32 Straße"
            hnrEnd = fw.length();
          }
          street = all.substring(hnrEnd).trim();
          hnr = all.substring(0, hnrEnd).trim();
        } else {
          // "Nordstraße, bei Müller"
          street = all;
        }
      } else {
        // If "12" is the part found in "Hauptstraße 12", idx is 12 and hnrEnd 14, not below 7, so
        // street is "Hauptstraße" and hnr "12".
        street = all.substring(0, idx).trim();
        hnr = all.substring(idx).trim();
      }
    } else {
      street = all;
    }
    return new String[] {street, hnr, pf};
  }

  /**
   * Stops at the first non-null element containing a title and rewrites it in the caller's array
   * with every occurrence of the title removed, double spaces collapsed and ends trimmed. {"Prof.
   * Dr. N.N."} returns "Prof. Dr." and leaves "N.N.".
   */
  public static String getTitle(String... arr) {
    for(int i = 0; i < arr.length; i++) {
      String elem = arr[i];
      if(elem != null) {
        String s = arr[i].trim();
        String title = getTitle(s);
        if(title != null) {
          s = s.replace(title, "");
          arr[i] = s.replace("  ", " ").trim();
          return title;
        }
      }
    }
    return null;
  }
}
