/*
 * Declares the typed keys of the print settings group: four minimum border widths, a border
 * display flag, fonts for title, text, values and address, and two line length limits. A static
 * initializer gives each key its default value, display position, translated name and description.
 * Unlike the measurement keys, none of these keys gets a validation type, column count or edit
 * mode here. PrintConfigDefinition names this class as its key definition class.
 */
package ida.config.print;

import ida.base.config.print.PrintConfigTranslationKeys;
import ida.properties.PropertyKey;

import java.awt.Font;

public class PCKeys {
	
	public static final PropertyKey<Boolean> SHOW_PRINT_BORDER=new PropertyKey<>(Boolean.class, "SHOW_PRINT_BORDER");
	public static final PropertyKey<Integer> MIN_PRINT_BORDER_LEFT=new PropertyKey<>(Integer.class, "MIN_PRINT_BORDER_LEFT");
	public static final PropertyKey<Integer> MIN_PRINT_BORDER_RIGHT=new PropertyKey<>(Integer.class, "MIN_PRINT_BORDER_RIGHT");
	public static final PropertyKey<Integer> MIN_PRINT_BORDER_BOTTOM=new PropertyKey<>(Integer.class, "MIN_PRINT_BORDER_BOTTOM");
	public static final PropertyKey<Integer> MIN_PRINT_BORDER_TOP=new PropertyKey<>(Integer.class, "MIN_PRINT_BORDER_TOP");
	
	public static final PropertyKey<Integer> MAXIMUM_CHARS_PER_LINE=new PropertyKey<>(Integer.class, "MAXIMUM_CHARS_PER_LINE");
	
	public static final PropertyKey<Font> PRINT_TITLE_FONT=new PropertyKey<>(Font.class, "PRINT_TITLE_FONT");
	public static final PropertyKey<Font> PRINT_TEXT_FONT=new PropertyKey<>(Font.class, "PRINT_TEXT_FONT");
	public static final PropertyKey<Font> PRINT_VALUES_FONT=new PropertyKey<>(Font.class, "PRINT_VALUES_FONT");
	public static final PropertyKey<Font> PRINT_ADDRESS_FONT=new PropertyKey<>(Font.class, "PRINT_ADDRESS_FONT");
	/**
	 * The field and its identifier spell ADRESS with one D, while the translation keys spell
	 * ADDRESS; lookups by string need this exact spelling.
	 */
	public static final PropertyKey<Integer> MAXIMUM_CHARS_PER_ADRESS_LINE=new PropertyKey<>(Integer.class, "MAXIMUM_CHARS_PER_ADRESS_LINE");
	
	static {
		// Runs after every key field above has been initialized, because Java initializes static
		// members in text order, so this block must stay below the declarations.
		initDefaultValues();
		initPositions();
		initNames();
		initDescriptions();
	}
	
	private static void initDefaultValues() {
		// All four minimum borders default to zero.
		MIN_PRINT_BORDER_LEFT.setDefaultValue(0);
		MIN_PRINT_BORDER_TOP.setDefaultValue(0);
		MIN_PRINT_BORDER_RIGHT.setDefaultValue(0);
		MIN_PRINT_BORDER_BOTTOM.setDefaultValue(0);
		SHOW_PRINT_BORDER.setDefaultValue(false);
		// Normal lines default to 62 characters and address lines to 75; both the text and address
		// fonts are Courier New, with the address font 2 points smaller.
		MAXIMUM_CHARS_PER_LINE.setDefaultValue(62);
		// Each Font is built once at class load from a family name, a style and a point size; if a
		// family such as Arial is not installed, AWT substitutes a default font rather than
		// failing.
		PRINT_TITLE_FONT.setDefaultValue(new Font("Arial", Font.BOLD, 10));
		PRINT_TEXT_FONT.setDefaultValue(new Font("Courier New", Font.PLAIN, 12));
		PRINT_VALUES_FONT.setDefaultValue(new Font("Arial", Font.BOLD, 12));
		MAXIMUM_CHARS_PER_ADRESS_LINE.setDefaultValue(75);
		PRINT_ADDRESS_FONT.setDefaultValue(new Font("Courier New", Font.PLAIN, 10));
	}
	

	private static void initPositions() {
		// Positions 1 to 11 are each used once, in this order: borders, then the border flag, the
		// three fonts and the line limit, with the address settings last.
		MIN_PRINT_BORDER_LEFT.setPosition(1);
		MIN_PRINT_BORDER_RIGHT.setPosition(2);
		MIN_PRINT_BORDER_TOP.setPosition(3);
		MIN_PRINT_BORDER_BOTTOM.setPosition(4);
		SHOW_PRINT_BORDER.setPosition(5);
		PRINT_TITLE_FONT.setPosition(6);
		PRINT_TEXT_FONT.setPosition(7);
		PRINT_VALUES_FONT.setPosition(8);
		MAXIMUM_CHARS_PER_LINE.setPosition(9);
		PRINT_ADDRESS_FONT.setPosition(10);
		MAXIMUM_CHARS_PER_ADRESS_LINE.setPosition(11);
}
	
	private static void initNames() {
		MIN_PRINT_BORDER_LEFT.setName(PrintConfigTranslationKeys.PRINT_BORDER_MINIMUM_LEFT_NAME);
		MIN_PRINT_BORDER_TOP.setName(PrintConfigTranslationKeys.PRINT_BORDER_MINIMUM_TOP_NAME);
		MIN_PRINT_BORDER_RIGHT.setName(PrintConfigTranslationKeys.PRINT_BORDER_MINIMUM_RIGHT_NAME);
		MIN_PRINT_BORDER_BOTTOM.setName(PrintConfigTranslationKeys.PRINT_BORDER_MINIMUM_BOTTOM_NAME);
		SHOW_PRINT_BORDER.setName(PrintConfigTranslationKeys.SHOW_PRINT_AREA_BORDER_NAME);
		MAXIMUM_CHARS_PER_LINE.setName(PrintConfigTranslationKeys.MAX_CHARS_PER_LINE_NAME);
		PRINT_TITLE_FONT.setName(PrintConfigTranslationKeys.FONT_TITLE_NAME);
		PRINT_TEXT_FONT.setName(PrintConfigTranslationKeys.FONT_TEXT_NAME);
		PRINT_VALUES_FONT.setName(PrintConfigTranslationKeys.FONT_VALUES_NAME);
		PRINT_ADDRESS_FONT.setName(PrintConfigTranslationKeys.FONT_ADDRESS_NAME);
		MAXIMUM_CHARS_PER_ADRESS_LINE.setName(PrintConfigTranslationKeys.MAX_CHARS_PER_LINE_ADDRESS_NAME);
	}

	private static void initDescriptions() {
		MIN_PRINT_BORDER_LEFT.setDescription(PrintConfigTranslationKeys.PRINT_BORDER_MINIMUM_LEFT_DESCRIPTION);
		MIN_PRINT_BORDER_TOP.setDescription(PrintConfigTranslationKeys.PRINT_BORDER_MINIMUM_TOP_DESCRIPTION);
		MIN_PRINT_BORDER_RIGHT.setDescription(PrintConfigTranslationKeys.PRINT_BORDER_MINIMUM_RIGHT_DESCRIPTION);
		MIN_PRINT_BORDER_BOTTOM.setDescription(PrintConfigTranslationKeys.PRINT_BORDER_MINIMUM_BOTTOM_DESCRIPTION);
		SHOW_PRINT_BORDER.setDescription(PrintConfigTranslationKeys.SHOW_PRINT_AREA_BORDER_DESCRIPTION);
		MAXIMUM_CHARS_PER_LINE.setDescription(PrintConfigTranslationKeys.MAX_CHARS_PER_LINE_DESCRIPTION);
		PRINT_TITLE_FONT.setDescription(PrintConfigTranslationKeys.FONT_TITLE_DESCRIPTION);
		PRINT_TEXT_FONT.setDescription(PrintConfigTranslationKeys.FONT_TEXT_DESCRIPTION);
		PRINT_VALUES_FONT.setDescription(PrintConfigTranslationKeys.FONT_VALUES_DESCRIPTION);
		PRINT_ADDRESS_FONT.setDescription(PrintConfigTranslationKeys.FONT_ADDRESS_DESCRIPTION);
		MAXIMUM_CHARS_PER_ADRESS_LINE.setDescription(PrintConfigTranslationKeys.MAX_CHARS_PER_LINE_ADDRESS_DESCRIPTION);
	}
}
