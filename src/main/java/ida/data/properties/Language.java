/*
 * Offers language choices: getChoicesMap builds, once, a map from each ISO language's name, shown
 * in the configured language, to its ISO code, and getChoices copies that map's keys into a list.
 * Both results are cached in static fields, so they reflect the configured language at first use.
 */
package ida.data.properties;

import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Language {

   private static Map<String, String> map = null;
   private static List<String> list = null;
   
   /**
    * @return A map from the display name of each ISO language to its ISO code.
    */
   public static Map<String, String> getChoicesMap() {
      if (Language.map == null) {
         Locale idaLocale = VariousConfig.get(VRCKeys.LANGUAGE);
         Language.map = new TreeMap<String, String>();
         for (String isoLang : Locale.getISOLanguages()) {
            Locale loc = new Locale(isoLang);
            // When two codes share a display name, only the later one stays in the map.
            Language.map.put(loc.getDisplayLanguage(idaLocale), isoLang);
         }
      }
      return Language.map;
   }
   
   /**
    * @return The display names of all languages
    */
   public static List<String> getChoices() {
      if (Language.list == null) {
         Map<String, String> map = getChoicesMap();
         Language.list = new ArrayList<String>();
         Language.list.addAll(map.keySet());
      }
      return Language.list;
   }

}
