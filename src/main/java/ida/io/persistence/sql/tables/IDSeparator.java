/*
 * Converts between bean IDs and database IDs. A database ID is a one-character type code, a hyphen
 * and the bean ID, such as "P-12". getDBID builds that form, and getBeanIDFromDBID and getDBChar
 * take it apart. getIDNR and getPrefix pull the numeric part or the leading letters out of either
 * form. All methods are static and hold no state, and the parsing methods return null (isPrefix
 * returns false) on null input.
 */
package ida.io.persistence.sql.tables;

import ida.base.IDAStringOperations;
import ida.data.AbstractIDABean;
import ida.data.IDABean;

public class IDSeparator {

    /**
     * Takes the text after the first hyphen, so "I-42" gives "42". Without a hyphen a single
     * leading letter is dropped, so "P12" gives "12" and "12" stays "12". Empty input returns null
     * before charAt(0) could throw.
     */
    public static String getBeanIDFromDBID(String dbID) {
        if (dbID == null) {
            return null;
        }
        if (dbID.isEmpty()) {
            return null;
        }
        int sepIdx = dbID.indexOf('-');
        if (sepIdx == -1) {
            String nrStr = dbID;
            char first = dbID.charAt(0);
            if (Character.isLetter(first)) {
                nrStr = dbID.substring(1);
            }
            return nrStr;
        }
        return dbID.substring(sepIdx + 1);
    }

    public static <B extends IDABean> String getDBID(B bean) {

        return getDBID(bean.getClass(), bean.getID());
    }

    /**
     * Starts at the first digit, so "P-12" is cut to "12" before filtering. Returns null when
     * there is no digit, and Integer.parseInt throws NumberFormatException if the filtered text is
     * not a valid int.
     */
    public static Integer getIDNR(String dbIDOrBeanID) {
        if (dbIDOrBeanID == null) {
            return null;
        }
        Integer firstDigit = null;
        for (int i = 0; i < dbIDOrBeanID.length(); i++) {
            if (Character.isDigit(dbIDOrBeanID.charAt(i))) {
                firstDigit = i;
                break;
            }
        }
        if (firstDigit == null) {
            return null;
        }
        String rest = dbIDOrBeanID.substring(firstDigit);
        rest = IDAStringOperations.filterOutDigits(rest);
        return Integer.parseInt(rest);
    }

    public static String getPrefix(String dbIDOrBeanID) {
        if (dbIDOrBeanID == null) {
            return null;
        }
        int sepIdx = dbIDOrBeanID.indexOf('-');
        if (sepIdx == -1) {
            // lastLetter holds the index of the last letter in the leading run. "AB12" gives 1 and
            // returns "AB", while "P12" and "12" both leave it at 0 and return "".
            int lastLetter = 0;
            for (int i = 0; i < dbIDOrBeanID.length(); i++) {
                if (Character.isLetter(dbIDOrBeanID.charAt(i))) {
                    lastLetter = i;
                } else {
                    break;
                }
            }
            if (lastLetter == 0) {
                return "";
            }
            return dbIDOrBeanID.substring(0, lastLetter + 1);
        }
        // With a hyphen only the part after it is used, so the type character before the hyphen
        // never reaches the result.
        String beanID = dbIDOrBeanID.substring(sepIdx + 1);

        return IDAStringOperations.filterOutAlphabeticChars(beanID);
    }

    /**
     * Checks that the trimmed length &gt;= 2 and all characters are letters.
     *
     * @param s The string to check.
     * @return true if the string is a prefix.
     */
    public static boolean isPrefix(String s) {
        if (s == null) {
            return false;
        }
        s = s.trim();
        if (s.length() < 2) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isLetter(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the type character and bean ID with a hyphen, so 'P' and "12" give "P-12";
     * getBeanIDFromDBID and getDBChar parse this form back.
     */
    public static <B extends IDABean> String getDBID(Character dbChar, String beanID) {
        StringBuilder sb = new StringBuilder();
        sb.append(dbChar);
        sb.append("-");
        sb.append(beanID);
        return sb.toString();
    }

    public static <B extends IDABean> String getDBID(Class<B> beanClass, String beanID) {

        return getDBID(AbstractIDABean.getDBChar(beanClass), beanID);
    }

    public static Character getDBChar(String dbID) {
        // Only 'I' and 'P' are accepted as type characters, and only when at least one more
        // character follows; anything else gives null.
        if (dbID == null || dbID.length() < 2) {
            return null;
        }
        char c = dbID.charAt(0);
        switch (c) {
            case 'I':
            case 'P':
                return c;
            default:
                return null;
        }
    }
}
