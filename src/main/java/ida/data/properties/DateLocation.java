package ida.data.properties;

import tf.base.Trans;

/**
 * Combines a date and a location.
 */
public class DateLocation extends CombinedIDAProperty {

   private static final long serialVersionUID = 1L;

   
   public static final int DATE_IDX = 0;
   public static final int LOCATION_IDX = 1;

   public transient String ignoredInfos = null;
   
   private static final Trans IN = new Trans("IN", "in");

   /**
    * @return The java classes of the combined IDAProperty parts 
    */
   public static Class<?>[] getParts() {
      return new Class<?>[] {IDADate.class, String.class};
   }

   /**
    * Create a new and empty DateLocation object
    */
   public DateLocation() {
      super(getParts());
   }
   
   /**
    * {@inheritDoc}
    */
   public String getDisplayString() {
      // Build the text from the parts
      StringBuilder sb = new StringBuilder();
      // The casts rely on getParts listing IDADate first and String second, which is the order
      // DATE_IDX and LOCATION_IDX index into.
      IDADate d = (IDADate) values[DATE_IDX];
      String loc = (String) values[LOCATION_IDX];
      if (d != null) {
         sb.append(d.getDisplayString(false));
      }
      if (loc != null) {
         // A space is added only after a date, so a location alone reads as the IN word, a space
         // and the location, with no leading blank.
         if (sb.length() != 0) {
            sb.append(" ");
         }
         sb.append(IN.getTranslation());
         sb.append(" ");
         sb.append(loc);
      }
      return sb.toString();
   }

}
