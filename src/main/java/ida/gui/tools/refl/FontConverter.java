/*
 * Converts java.awt.Font to and from the text form "family:<name>,style:<int>,size:<int>", and
 * convert parses obj's toString text. Each key's value is read with ClassConverters.getValOfStr. A
 * missing style falls back to Font.PLAIN and a missing size to 10. A non-integer style or size
 * throws IllegalArgumentException that includes the full string.
 */
package ida.gui.tools.refl;

import java.awt.Font;

public class FontConverter implements ClassConverter<Font> {
	private static final String FONT_FAMILY = "family";	//$NON-NLS-1$
	private static final String FONT_STYLE = "style";	//$NON-NLS-1$
	private static final String FONT_SIZE = "size";		//$NON-NLS-1$
	
	@Override
	public Font convert(Object obj, Class<Font> targetClass, String originStr) {
		// obj must be non-null, since its toString text is parsed.
		return getFontFromString(obj.toString());
	}

	/** Konvertiert das Font-Objekt in einen String. */
	public static String getStringFromFont(Font font) {
		// Example: Arial, bold, 12pt gives "family:Arial,style:1,size:12", since Font.BOLD is 1;
		// getFontFromString reads back this form.
		return FONT_FAMILY + ":" + font.getFamily() +	//$NON-NLS-1$
				"," + FONT_STYLE + ":" + font.getStyle() + //$NON-NLS-1$ //$NON-NLS-2$
				"," + FONT_SIZE + ":" + font.getSize(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Erzeugt ein Font-Objekt aus dem String. */
	public static Font getFontFromString(String fontStr) {
		String family = ClassConverters.getValOfStr(fontStr, FONT_FAMILY);
		String styleStr = ClassConverters.getValOfStr(fontStr, FONT_STYLE);
		String sizeStr = ClassConverters.getValOfStr(fontStr, FONT_SIZE);
		int style;
		if(styleStr != null){
			try {
				style = Integer.parseInt(styleStr);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(styleStr + " is no valid integer for font-style." +	 //$NON-NLS-1$
						" Complete font string: " + fontStr);  //$NON-NLS-1$
			}
		} else{
			style = Font.PLAIN;
		}
		int size;
		if(sizeStr != null){
			try {
				size = Integer.parseInt(sizeStr);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(sizeStr + " is no valid integer for font-size. Complete font string: " + fontStr);  //$NON-NLS-1$
			}
		} else{
			size = 10;
		}
		return new Font(family, style, size);
	}
}
