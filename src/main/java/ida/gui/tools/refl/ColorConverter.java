/*
 * Converts colors to and from text of the form "red:R,green:G,blue:B". Parsing looks up each
 * component by name through ClassConverters.getValOfStr, so the parts may come in any order and
 * ';' or '=' also work. getStringFromColor writes a form that getColorFromString reads back, but
 * the alpha channel is not written.
 */
package ida.gui.tools.refl;

import java.awt.Color;

/**
 * Im- und Exporter für {@link Color}-Objekte.
 */
public class ColorConverter implements ClassConverter<Color> {

    private static final String R = "red";
    private static final String B = "blue";
    private static final String G = "green";

    @Override
    public Color convert(Object obj, Class<Color> targetClass, String originStr) {
        return getColorFromString(obj.toString());
    }

    /**
     * Wandelt ein Farbobjekt in einen String um.
     */
    public static String getStringFromColor(Color c) {
        // Example: Color(255,128,0) becomes "red:255,green:128,blue:0".
        StringBuilder sb = new StringBuilder();
        sb.append(R);
        sb.append(":");
        sb.append(c.getRed());
        sb.append(",");
        sb.append(G);
        sb.append(":");
        sb.append(c.getGreen());
        sb.append(",");
        sb.append(B);
        sb.append(":");
        sb.append(c.getBlue());
        return sb.toString();
    }

    /**
     * Wandelt einen String in ein Farbobjekt um.
     */
    public static Color getColorFromString(String str) {
        // A missing component makes getValOfStr return null, parseInt then throws
        // NumberFormatException, and that is rethrown as IllegalArgumentException. A number
        // outside 0 to 255 passes parsing but is rejected by the Color constructor. The zero
        // defaults never reach the result.
        int r = 0, g = 0, b = 0;
        String rstr = ClassConverters.getValOfStr(str, R);
        String gstr = ClassConverters.getValOfStr(str, G);
        String bstr = ClassConverters.getValOfStr(str, B);
        try {
            r = Integer.parseInt(rstr);
        } catch (NumberFormatException e) {
            throwColorParseException(rstr, str, e);
        }
        try {
            g = Integer.parseInt(gstr);

        } catch (NumberFormatException e) {
            throwColorParseException(gstr, str, e);
        }
        try {
            b = Integer.parseInt(bstr);
        } catch (NumberFormatException e) {
            throwColorParseException(bstr, str, e);
        }

        return new Color(r, g, b);
    }

    /**
     * Always throws, which is how each catch in getColorFromString leaves the method.
     */
    public static void throwColorParseException(String part, String all, Throwable cause) {
        throw new IllegalArgumentException(part + " is no valid RGB-color code (0-255). Complete color string: " + all, cause);
    }
}
