package ida.data.properties;

import ida.base.IDASimpleDateFormat;
import ida.base.IDAStringOperations;
import ida.base.data.properties.IDADateHelper;
import ida.base.data.properties.IDAProperty;
import ida.core.IDADateFormats;
import ida.gui.tools.refl.TypeConverter;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tf.base.Trans;

/**
 * The IDADate encapsulates Dates as well as text representations of them.
 * The text of a date can contain text like 'from', 'after' etc. 
 */
public class IDADate implements Comparable<Object>, IDAProperty, Serializable, Cloneable {

   private static final long serialVersionUID = 1L;

   private static final Trans END = new Trans("END", "Ende");

   private static final Trans AFTER = new Trans("AFTER", "nach");

   private static final Trans BEFORE = new Trans("BEFORE", "vor");

   /**
    *  Translation of the century word
    */
   public static final Trans CENTURY = new Trans("CENTURY", "Jahrhundert");
   
   /** An informal, unstructured text describing the start dateText */
   private String startText;

   /** numeric year string (i. e. "1803") */
   private String year;

   /** numeric month string (i. e. "02") */
   private String month;

   /** The numeric part of the date */
   private GregorianCalendar date;

   /** A copy of the date, but with correction if before, after or end is set
    * Must be recreated after any date part change
    */
   private transient Calendar compareDate;
   
   
   
   /** An informal, unstructured text describing the end dateText or an additional info */
   private String endText;
   
   
   /**
    * True if the end text contains the century word
    */
   private boolean century = false;

   
   
   /**
    * True if the start text contains the end word
    */
   private boolean end = false;

   /**
    * True if only the year (4 digits) where passed to this class 
    */
   private boolean onlyYear = false;

   /**
    * true for 'nach'
    */
   private boolean after = false;

   /**
    * true for before
    */
   private boolean before = false;
   
   private static final int currentCentury;
   private static final int currentYear;

   
   static {
      // The year is split into its last two digits and the rest; for the year 2031 this gives
      // currentYear 31 and currentCentury 2000.
      String cyStr = String.valueOf(new GregorianCalendar().get(Calendar.YEAR));
      int yBegin = cyStr.length()-2;
      currentYear = Integer.parseInt(cyStr.substring(yBegin));
      currentCentury = Integer.parseInt(cyStr.substring(0, yBegin)) * 100;
   }
   
   /**
    * Filled lazily by getWords and never cleared, so a translation that changes after the first
    * lookup of a Trans is not picked up.
    */
   private static final Map<Trans, Set<String>> trWords = new HashMap<Trans, Set<String>>();
   @Override
   public IDADate clone() {
      // The text parts, the flags and a copy of the calendar are carried over; compareDate is
      // rebuilt on demand.
      IDADate clone = new IDADate();
      clone.startText = startText;
      clone.century = century;
      clone.end = end;
      clone.onlyYear = onlyYear;
      clone.after = after;
      clone.before = before;
      clone.year = year;
      clone.month = month;
      if (date != null) {
         clone.date = (GregorianCalendar) date.clone();
      }
      clone.endText = endText;
      return clone;
   }
   
   /**
    * Create a new and empty IDADate object
    */
   public IDADate() {
      
   }

   /**
    * Create a new IDADate object with the numerical part set to date
    * @param date The numerical date part
    */
   public IDADate(GregorianCalendar date) {
      setDate(date);
   }

   /**
    * Create a new IDADate object with the numerical part set to date
    * @param date The numerical date part
    */
   public IDADate(Date date) {
      setDate(date);
   }
   
   /**
    * Create a new IDADate object. 
    * The string part of the text is set to newDate.
    * The numerical part is updated if possible.
    * 
    * @param newDate The string to parse
    */
   public IDADate(String newDate) {
      setText(newDate);
   }

   /**
    * @return The month and year string (if any)
    */
   public String getYMText() {
      if (this.year != null) {
         if (this.month != null) {
            return this.month+"/"+this.year;            
         } else {
            // Reverses the century mapping of correctYear: "19" stored as "1805" or "1895" gives
            // "18" plus 1, which is "19" again.
            if (this.century && this.onlyYear && this.year.length() == 4) {
               int y = Integer.parseInt(this.year.substring(0, 2));
               y++;
               return Integer.toString(y);
               
            }
            return this.year;
         }
      }
      return null;
   }

   /**
    * Years of 100 and above pass unchanged. In a year-only century text, 19 becomes 1805, or 1895
    * with the end word, which is inside the 19th century. Otherwise years up to currentYear + 1 go
    * to the current century and later ones to the previous one; with currentYear 24, 25 gives 2025
    * and 26 gives 1926.
    */
   private int correctYear(int yearInt) {
      if (yearInt < 100) {
         if (onlyYear && century) {
            yearInt *= 100;
            if (end) {
               yearInt -= 5;
            } else {
               yearInt -= 95;
            }
         } else {
            if (yearInt <= currentYear+1) {
               yearInt = yearInt+currentCentury;
            } else {
               yearInt = yearInt+(currentCentury-100);                     
            }
         }
      }
      return yearInt;
   }
   
   /**
    * Null clears the month too, so a month never outlives its year.
    */
   private void setYear(Integer yearInt) {
      if (yearInt == null) {
         this.year = null;
         this.month = null;
         return;
      }
      yearInt = correctYear(yearInt);
      this.year = fill(yearInt.toString(), '0', 4);
   }

   /**
    * Set the date text for this class the numerical day is updated if possible.
    * @param text The new text
    */
   public void setText(String text) {
      // Text equal to the current display string is ignored, so re-setting the shown value keeps
      // the parsed parts and flags.
      String oldText = this.getDisplayString(false);
      if (oldText != null) {
         if (oldText.equals(text)) {
            return;            
         }
      }
      this.year = null;
      this.month = null;
      this.date = null;
      this.compareDate = null;
      this.setStartText(null);
      this.setEndText(null);

      if (text == null || text.trim().isEmpty()) {
         return;
      }
      // Index 0 is the start text, 1 the date and 2 the end text. Both texts must be set before
      // setDateText, because correctYear reads century from the end text and end from the start
      // text.
      String splitted[] = IDAStringOperations.splitDateText(text, 2);
      setEndText(splitted[2]);
      setStartText(splitted[0]);
      setDateText(splitted[1]);
   }

   /**
    * Set the txt for this class the numerical day is updated if possible.
    * A previously set date is overwritten.
    * @param text The new date text 
    */
   public void setDateText(String text) {
      if (text == null || text.isEmpty()) {
         return;
      }
      
      
      // Empty text returns above, so the previous onlyYear value stays in that case.
      this.onlyYear = false;
      
      List<String> nrList = splitNumbers(text);
      // A single number is a year only, e.g. "1803"; "03" goes through correctYear.
      if (nrList.size() == 1) {
         this.onlyYear = true;
         setYear(nrList.get(0));
         this.month = null;
         this.date = null;
         this.compareDate = null;
      } else if (nrList.size() ==2) {
         setNumbers(nrList.get(0), nrList.get(1));
         this.date = null;
         this.compareDate = null;
      } else if (nrList.size() > 2) {
         // Longer texts with four or more numbers may carry a time, so the full converter is tried
         // first; if it fails, the first three numbers are used.
         if (nrList.size() > 3 && text.length() > 8) {
            try {
               this.date = TypeConverter.convert(text, GregorianCalendar.class);
               this.compareDate = null;
               return;
            } catch (Exception e) {}
         }
         setNumbers(nrList.get(0), nrList.get(1), nrList.get(2));
      }
      
      // When only year and month are known, the calendar is set to the first of that month, or to
      // January 1, at midnight, so comparisons have a value. The year and month strings stay and
      // drive the display.
      if (this.date == null && this.year != null) {
         this.date = new GregorianCalendar();
         this.compareDate = null;
         this.date.set(Calendar.YEAR, Integer.parseInt(this.year));
         if (this.month != null) {
            this.date.set(Calendar.MONTH, Integer.parseInt(this.month)-1);
         } else {
            this.date.set(Calendar.MONTH, Calendar.JANUARY);            
         }
         this.date.set(Calendar.DAY_OF_MONTH, 1);
         eraseDayTime(this.date);
      }
      
   }

   /**
    * Tried in order: year-month-day when the first number has four digits or is at least 31,
    * day-month-year when the third does, then day-month-year with a short year. As a last resort
    * the numbers are sorted and read as month, day, year. "05.02.03" gives day 5, month 2 and year
    * 2003.
    */
   private void setNumbers(String nr1, String nr2, String nr3) {
      int i1 = Integer.parseInt(nr1);
      int i2 = Integer.parseInt(nr2);
      int i3 = Integer.parseInt(nr3);
      int year = -1;
      int month = -1;
      int day = -1;
      if (((nr1.length() == 4) || (i1 >= 31)) && (i2 <= 12) && (i3 <= 31)) {
         year = i1;
         month = i2;
         day = i3;
      } else if (((nr3.length() == 4) || (i3 >= 31)) && (i2 <= 12) && (i1 <= 31)) {
         year = i3;
         month = i2;
         day = i1;
      } else if ((i2 <= 12) && (i1 <= 31)) {
         year = i3;
         month = i2;
         day = i1;         
      } else { // I don't know what is non or two digit :(
         int [] ia = new int [] {i1, i2, i3};
         Arrays.sort(ia);
         if (ia[0] <= 12) {
            month = ia[0];
         }
         if (ia[1] <= 31) {
            day = ia[1];
         }
         year = ia[2];
      }
      
      if (year == -1) {
         return;
      }

      // A full day is stored in the calendar and the year and month strings are cleared, so the
      // display uses the formatted date. A day of 0 is accepted as it stands.
      if ((month <= 12) && (month > 0)) {
         if ((day <= 31) && (day >= 0)) {
            setDate(day, month, correctYear(year));
            this.year = null;
            this.month = null;
            return;
         }
         setMonth(month);
      } else  {
         // No usable month, so the day value is tried as the month instead.
         month = day;
         day = -1;
         if ((month <= 12) && (month >= 0)) {
            setMonth(month);
         }          
      }
      setYear(year);
   }

   /**
    * Reuses the existing calendar instance when there is one. The month arrives 1-based and
    * Calendar expects 0-based.
    */
   private void setDate(int day, int month, int year) {
      if (this.date == null) {
         this.date = new GregorianCalendar();
      }
      this.date.set(Calendar.YEAR, year);
      this.date.set(Calendar.MONTH, month-1);
      this.date.set(Calendar.DAY_OF_MONTH, day);         
      eraseDayTime(date);
      this.compareDate = null;
   }

   /**
    * Set the hours, minutes, etc. to 0
    * @param c The calendar
    */
   public static void eraseDayTime(Calendar c) {
      if (c == null) {
         return;
      }
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
   }

   /**
    * The longer string comes first, so a four-digit year is found in either order: "02/1803" sets
    * year 1803 and month "02".
    */
   private void setNumbers(String nr1, String nr2) {
      if (nr1.length() < nr2.length()) {
         String onr = nr1;
         nr1 = nr2;
         nr2 = onr;
      }
      
      try {
         if (nr1.length() == 4) {
            setYear(nr1);
            if (nr2.length() >= 1) {
               setMonth(nr2);
            }
            return;
         } else if (nr2.length() == 4) {
            setYear(nr2);
            setMonth(nr1);
            return;         
         }
      } catch (IllegalArgumentException e) {
         // just to avoid exceptions, if the normal parser cannot interpret the numbers
         // e.g. by reading out a 2 digit year greater than 12
      }
      
      // OK, we are processing the natural order with a ambigious date
      int n1 = Integer.parseInt(nr1);
      int n2 = Integer.parseInt(nr2);

      if (n2 < 13) {
         setMonth(nr2);
         setYear(nr1);
         return;
      } 
      if (n1 < 13) {
         setMonth(nr1);
         setYear(nr2);
         return;
      }
      setYear(nr1);
   }

   /**
    * Values above 12 throw; zero and negative values are not rejected.
    */
   private void setMonth(Integer monthNr) {
      if (monthNr > 12) {
         throw new IllegalArgumentException();
      }
      this.month = fill(monthNr.toString(), '0', 2);
   }

   private void setMonth(String monthStr) {
      int monthNr = Integer.parseInt(monthStr);
      if (monthNr > 12) {
         throw new IllegalArgumentException();
      }
      // Two-character input is kept as is; "5" and "005" both become "05".
      this.month = (monthStr.length() == 2) ? monthStr : fill(Integer.toString(monthNr), '0', 2);
   }

   private void setYear(String yearStr) {
      // Four-digit years are stored verbatim and bypass correctYear.
      if (yearStr.length() == 4) {
         this.year = yearStr;
      } else {
         setYear(Integer.parseInt(yearStr));
      }
   }
   
   /**
    * Pads on the left, and keeps only the rightmost characters when the input is too long: "7" to
    * 2 gives "07", "12345" to 4 gives "2345".
    */
   private String fill(String string, char fillChar, int toLength) {
      int strL = string.length();
      int toFill = toLength - strL;
      if (toFill == 0) {
         return string;
      }
      if (toFill < 0) {
         return string.substring(-1*toFill);
      }
      char [] l = new char [toLength];
      Arrays.fill(l, 0, toFill, fillChar);
      for (int i=0;i<strL;i++) {
         l[i+toFill] = string.charAt(i);
      }
      return new String(l);
   }
   
   /**
    * Splits the date text into the numerical string
    * @param text The date text
    * @return The numerical string
    */
   private List<String> splitNumbers(String text) {
      // Collects digit runs and month names in text order; "12.05.1803" gives "12", "05", "1803".
      // A letter run counts only if IDADateHelper maps it to a month, and it is added as a
      // two-digit number.
      List<String> nrList = new ArrayList<String>(2);

      int nrBegin = -1;
      int textBegin = -1;

      for (int i=0;i<text.length();i++) {
         char c = text.charAt(i);
         if (Character.isLetter(c)) {
            if (textBegin == -1) {
               textBegin = i;
            }
            
         } else {
            if (textBegin != -1) {
               Integer nr = IDADateHelper.getNrFromMonthText(text.substring(textBegin, i));
               if (nr != null) {
                  nrList.add(IDAStringOperations.toFilledString(nr, 2, '0'));   
               }
               textBegin = -1;
            }
         }
         if (Character.isDigit(c)) {
            if (nrBegin == -1) {
               nrBegin = i;
            } 
         } else {
            if (nrBegin != -1) {
               nrList.add(text.substring(nrBegin, i));
               nrBegin = -1;
            }
         }
      }
      // At most one of the following two conditions holds.
      if (nrBegin != -1) {
         nrList.add(text.substring(nrBegin));
      }
      if (textBegin != -1) {
         Integer nr = IDADateHelper.getNrFromMonthText(text.substring(textBegin));
         if (nr != null) {
            nrList.add(IDAStringOperations.toFilledString(nr, 2, '0'));   
         }
      }
      return nrList;
   }

   /**
    * Get the numerical date part.
    * @return The numerical date part
    */
   public GregorianCalendar getDate() {
      return date;
   }

   /**
    * Set the numerical date
    * @param date The new numerical date
    */
   public void setDate(GregorianCalendar date) {
      // Stores the given instance itself; a later setDate with day, month and year changes that
      // instance in place.
      this.date = date;
      this.compareDate = null;
   }

   /**
    * Set the numerical date
    * @param date The new numerical date
    */
   public void setDate(Date date) {
      if (date == null) {
         this.date = null;
         this.compareDate = null;
         return;
      }
      this.date = TypeConverter.toCalendar(date);
      this.compareDate = null;
   }
   
   /**
    * @return The text representation of the rest of the class
    */
   public String toString() {
      return toString(IDASimpleDateFormat.getDBDateFormat());
   }

   
   /**
    * @return The text representation of the rest of the class
    * @param format The DateFormat used by default
    */
   public String toString(DateFormat format) {
      StringBuilder sb = new StringBuilder();
      if (this.startText != null) {
         sb.append(this.startText);
      }
      String text = getYMText();
      if (text == null && this.date != null) {
         text = format.format(this.date.getTime());        
      }
      if (text != null) {
         if (sb.length() > 0) {
            sb.append(" ");            
         }
         sb.append(text);
      }
      if (this.endText != null) {
         // setEndText turns an empty string into null, so a non-null endText has at least one
         // character. No space is added before a date separator or a comma.
         char e = this.endText.charAt(0);
         if (sb.length() > 0 && !IDAStringOperations.isDateSeperator(e) && e != ',') {
            sb.append(" ");                     
         }
         sb.append(this.endText);
      }
      return sb.toString();
   }

   /**
    * {@inheritDoc}
    */
   public String getDisplayString(boolean multiLine) {
      return toString(IDADateFormats.getUserDateFormat());
   }

   /**
    * Parse a Date to the users prefered view date format
    * @param date The date to parse
    * @return The string representation of the date
    */
   public static String toUserFormat(Date date) {
      return IDADateFormats.getUserDateFormat().format(date);
   }
   
   /**
    * Compare the dates. 
    * @param o The other IDADate object
    * @return A value less than 0 if this date is smaller, a value greater than 0 if this date is greater and 0 if equal 
    */
   public int compareTo(Object o) {
      // Null sorts first, and a value without a calendar sorts before one with a calendar. Two
      // values without a calendar compare equal.
      if (o == null) {
         return 1;
      }
      Calendar td = getCompareDate();
      Calendar od = getCalendar(o);

      if (td == null) {
         if (od == null) {
            return 0;
         }
         return -1;
      }
      if (od == null) {
         return 1;
      }
      return td.compareTo(od);
   }

   /**
    * Returns a copy of date. If before, after or end is set, than the returned value is the element of end/start of the selected period
    * @return A copy of date 
    */
   public Calendar getCompareDate() {
      // Cached until a setter resets it to null. A year only with before gives December 31 of the
      // previous year, after gives January 1 of the next year, and end gives December 31. Month
      // precision moves to the last day of the previous month, the first day of the next month, or
      // the last day of the same month. A full date moves one day; end does not move it. "vor
      // 1803" compares as 1802-12-31.
      if (this.compareDate == null) {
         Calendar d = getDate();
         if (d == null) {
            return null;
         }
         this.compareDate = (Calendar) getDate().clone();
         if (before || after || end) {
            if (onlyYear) {
               if (before) {
                  this.compareDate.roll(Calendar.YEAR, false);
                  this.compareDate.set(Calendar.MONTH, compareDate.getMaximum(Calendar.MONTH));
                  this.compareDate.set(Calendar.DATE, compareDate.getMaximum(Calendar.DATE));                              
               } else if (after){
                  this.compareDate.roll(Calendar.YEAR, true);
                  this.compareDate.set(Calendar.MONTH, compareDate.getMinimum(Calendar.MONTH));
                  this.compareDate.set(Calendar.DATE, compareDate.getMinimum(Calendar.DATE));                              
               } else if (end) {
                  this.compareDate.set(Calendar.MONTH, compareDate.getMaximum(Calendar.MONTH));
                  this.compareDate.set(Calendar.DATE, compareDate.getMaximum(Calendar.DATE));                              
               }
            } else {
               if (month != null && year != null) {
                  if (before) {
                     this.compareDate.add(Calendar.MONTH, -1);
                     this.compareDate.set(Calendar.DATE, compareDate.getActualMaximum(Calendar.DATE));                              
                  } else if (after){
                     this.compareDate.add(Calendar.MONTH, 1);
                     this.compareDate.set(Calendar.DATE, compareDate.getMinimum(Calendar.DATE));                              
                  } else if (end) {
                     this.compareDate.set(Calendar.DATE, compareDate.getActualMaximum(Calendar.DATE));                              
                  }
               } else {
                  if (before) {
                     this.compareDate.add(Calendar.DATE, -1);
                  } else if (after){
                     this.compareDate.add(Calendar.DATE, 1);
                  }
               }
            }
         }
      }
      return this.compareDate;      
   }
   
   /**
    * Any other type gives null, which compareTo treats as no date.
    */
   private Calendar getCalendar(Object o) {
      if (o == null) {
         return null;
      }
      if (o instanceof IDADate) {
         return ((IDADate) o).getCompareDate();
      } else if (o instanceof Calendar) {
         return (Calendar) o;
      } else if (o instanceof Date) {
         GregorianCalendar c = new GregorianCalendar();
         c.setTime((Date) o);
         return c;
      }
      return null;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isEmpty() {
      return year == null && date == null && startText == null && endText == null;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((date == null) ? 0 : Arrays.hashCode(new int[] {
            date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)}));
      result = prime * result + ((endText == null) ? 0 : endText.hashCode());
      result = prime * result + ((month == null) ? 0 : month.hashCode());
      result = prime * result + ((startText == null) ? 0 : startText.hashCode());
      result = prime * result + ((year == null) ? 0 : year.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      // Calendars compare only by day, month and year, so time of day, zone and the flags do not
      // count.
      IDADate other = (IDADate) obj;
      if (date == null) {
         if (other.date != null)
            return false;
      } else {
         if (other.date == null)
            return false;
         if (date.get(Calendar.DAY_OF_MONTH) != other.date.get(Calendar.DAY_OF_MONTH))
            return false;
         if (date.get(Calendar.MONTH) != other.date.get(Calendar.MONTH))
            return false;
         if (date.get(Calendar.YEAR) != other.date.get(Calendar.YEAR))
            return false;
      }
      if (endText == null) {
         if (other.endText != null)
            return false;
      } else if (!endText.equals(other.endText))
         return false;
      if (month == null) {
         if (other.month != null)
            return false;
      } else if (!month.equals(other.month))
         return false;
      if (startText == null) {
         if (other.startText != null)
            return false;
      } else if (!startText.equals(other.startText))
         return false;
      if (year == null) {
         if (other.year != null)
            return false;
      } else if (!year.equals(other.year))
         return false;
      return true;
   }

   /**
    * @return the startText
    */
   public String getStartText() {
      return startText;
   }

   /**
    * @param startText the startText to set
    */
   public void setStartText(String startText) {
      compareDate = null;
      // An empty string is stored as null. At most one flag is set, with end taking precedence
      // over before and before over after. The match is a substring test.
      if (startText != null && startText.isEmpty()) {
         startText = null;
      }
      this.startText = startText;
      if (startText == null) {
         end = false;
         before = false;
         after = false;
      } else  {
         if (contains(startText, END)) {
            end = true;
         } else {
            end = false;
            if (contains(startText, BEFORE)) {
               before = true;
            } else {
               before = false;
               if (contains(startText, AFTER)) {
                  after = true;
               } else {
                  after = false;
               }
            }
         }
      }
   }

   /**
    * Searches the text for all known translations of a word
    * @param text The text to search in
    * @param tr The word to search for
    * @return True if text contains a word to search for
    */
   public static boolean contains(String text, Trans tr) {
      // The test is a case-sensitive substring match, and text must not be null.
      for (String word : getWords(tr)) {
         if (text.contains(word)) {
            return true;
         }
      }
      return false;
   }

   private static Set<String> getWords(Trans tr) {
      Set<String> words = trWords.get(tr);
      if (words == null) {
         words = new HashSet<String>();
         trWords.put(tr, words);
         // Both the current and the default translation are stored, so text in either language is
         // recognised.
         words.add(tr.getTranslation());
         words.add(tr.getDefaultTranslation());
      }
      return words;
   }

   /**
    * @return the endText
    */
   public String getEndText() {
      return endText;
   }

   /**
    * @param endText the endText to set
    */
   public void setEndText(String endText) {
      if (endText != null && endText.isEmpty()) {
         endText = null;
      }
      this.endText = endText;
      this.century = endText == null ? false : contains(endText, CENTURY);
   }

   /**
    * @return true if the century is given in the endText
    */
   public boolean isCentury() {
      return century;
   }

   /**
    * @return true if a single date is stored
    */
   public boolean hasNormalYMD() {
      // Also true for an empty object, since no flag is set and year and month are null.
      if (!this.century && !this.end && !this.onlyYear && !this.after && !this.before) {
         return this.year == null && this.month == null;
      }
      return false;
   }

   /**
    * @param td The IDADate to compare with.
    * @return True if this class contains a date after the parameter 
    */
   public boolean after(IDADate td) {
      // A null argument counts as earlier. The raw calendars are compared, so before, after and
      // end do not shift either side.
      if (td == null) {
         return true;
      }
      if (this.date != null && td.date != null) {
         return this.date.after(td.date);
      }
      return false;
   }
   
}
