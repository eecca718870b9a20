/*
 * Offers country choices the same way: getChoicesMap maps each ISO country's name, shown in the
 * configured language, to its code, and getChoices lists those names. Both are built once and
 * cached in static fields.
 */
package ida.data.properties;

import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Nationality {

   private static Map<String, String> map = null;
   private static List<String> list = null;
   
   /**
    * @return A map from the display name of each ISO country to its ISO code.
    */
   public static Map<String, String> getChoicesMap() {
      if (Nationality.map == null) {
         Locale idaLocale = VariousConfig.get(VRCKeys.LANGUAGE);
         Nationality.map = new TreeMap<String, String>();
         for (String isoCountry : Locale.getISOCountries()) {
            // getDisplayCountry reads only the country part of this locale, so passing the code as
            // the language too does not change the name.
            Locale loc = new Locale(isoCountry, isoCountry);
            Nationality.map.put(loc.getDisplayCountry(idaLocale), isoCountry);
         }
      }
      return Nationality.map;
   }
   
   /**
    * @return The display names of all countries
    */
   public static List<String> getChoices() {
      if (Nationality.list == null) {
         Map<String, String> map = getChoicesMap();
         Nationality.list = new ArrayList<String>();
         // The TreeMap yields its keys in sorted String order, so the list keeps that order.
         Nationality.list.addAll(map.keySet());
      }
      return Nationality.list;
   }
   
}
