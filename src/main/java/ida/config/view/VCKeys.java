/*
 * Declares the typed keys of the view settings and configures them once, when the class is loaded.
 * The static block gives each key a default value, a position, a translated name and description,
 * and a few extra flags. ViewConfigDefinition reports this class as the key source, and values are
 * read through ViewConfig.get with these keys. Adding a key means declaring the field and giving
 * it an entry in each init method below.
 */
package ida.config.view;

import ida.base.config.view.ViewConfigTranslationKeys;
import ida.properties.PropertyKey;

import java.awt.Color;
import java.awt.Font;

/**
 * Property keys of the view settings group, set up by the static block the same way as in MCKeys.
 */
public class VCKeys {

	/** name of a registered look and feel */
	public static final PropertyKey<String> LOOK_AND_FEEL=new PropertyKey<>(String.class, "LOOK_AND_FEEL");
	public static final PropertyKey<Font> GENERAL_FONT=new PropertyKey<>(Font.class, "GENERAL_FONT");
	/**
	 * The three colour defaults set below are light tints: pale green, pale red and pale yellow.
	 */
	public static final PropertyKey<Color> VALID_CHANGE_COLOR=new PropertyKey<>(Color.class, "VALID_CHANGE_COLOR");
	public static final PropertyKey<Color> INVALID_CHANGE_COLOR=new PropertyKey<>(Color.class, "INVALID_CHANGE_COLOR");
	public static final PropertyKey<Color> EMPTY_FIELD_COLOR=new PropertyKey<>(Color.class, "EMPTY_FIELD_COLOR");
	/** side of a square photo miniature in pixels */
	public static final PropertyKey<Integer> PHOTO_MINIATURE_SIZE=new PropertyKey<>(Integer.class, "PHOTO_MINIATURE_SIZE");
	/**
	 * Smaller miniature side in pixels; default 80 against 150 for the normal size.
	 */
	public static final PropertyKey<Integer> PHOTO_SMALL_MINIATURE_SIZE=new PropertyKey<>(Integer.class, "PHOTO_SMALL_MINIATURE_SIZE");
	/** false reverses sorted lists in editors */
	public static final PropertyKey<Boolean> SORTING_EDITORS=new PropertyKey<>(Boolean.class, "SORTING_EDITORS");
	/**
	 * Boolean switches; their defaults below are all true except PROTOCOLS_IN_DIALOG.
	 */
	public static final PropertyKey<Boolean> PROTOCOLS_IN_DIALOG=new PropertyKey<>(Boolean.class, "PROTOCOLS_IN_DIALOG");
	public static final PropertyKey<Boolean> PREFER_INTERNAL_VIEW=new PropertyKey<>(Boolean.class, "PREFER_INTERNAL_VIEW");
	/** true shows the instruments tab at start */
	public static final PropertyKey<Boolean> INITIAL_VIEW=new PropertyKey<>(Boolean.class, "INITIAL_VIEW");
	public static final PropertyKey<Boolean> GRAPH_ANTI_ALIAS=new PropertyKey<>(Boolean.class, "GRAPH_ANTI_ALIAS");
	/**
	 * Three-way setting stored by YesNoAsk constant; the default asks each time.
	 */
	public static final PropertyKey<YesNoAsk> AUTO_OPEN_IDENTICALS=new PropertyKey<>(YesNoAsk.class, "AUTO_OPEN_IDENTICALS");
	/** ID prefixes separated by ',' that order identical persons */
	public static final PropertyKey<String> IDENTICALS_PREFIX_SORTING=new PropertyKey<>(String.class, "IDENTICALS_PREFIX_SORTING");

	static {
		// Static field initializers run first, so all keys exist before these methods run.
		initDefaultValues();
		initPositions();
		initNames();
		initDescriptions();
		initOthers();
	}

	private static void initDefaultValues() {
		// Must name a registered look and feel: LookAndFeelService falls back to it.
		LOOK_AND_FEEL.setDefaultValue("NimROD - Desert");
		// Each default must match the key's type argument; for example, 150 is autoboxed to
		// Integer for PHOTO_MINIATURE_SIZE.
		GENERAL_FONT.setDefaultValue(new Font("SansSerif", Font.PLAIN, 12));
		VALID_CHANGE_COLOR.setDefaultValue(new Color(204, 255, 204));
		INVALID_CHANGE_COLOR.setDefaultValue(new Color(255, 204, 204));
		EMPTY_FIELD_COLOR.setDefaultValue(new Color(255, 255, 204));
		PHOTO_MINIATURE_SIZE.setDefaultValue(150);
		PHOTO_SMALL_MINIATURE_SIZE.setDefaultValue(80);
		SORTING_EDITORS.setDefaultValue(true);
		PROTOCOLS_IN_DIALOG.setDefaultValue(false);
		PREFER_INTERNAL_VIEW.setDefaultValue(true);
		INITIAL_VIEW.setDefaultValue(true);
		GRAPH_ANTI_ALIAS.setDefaultValue(true);
		AUTO_OPEN_IDENTICALS.setDefaultValue(YesNoAsk.ALWAYS_ASK);
		// An empty string rather than null, paired with setOptional(true) in initOthers.
		IDENTICALS_PREFIX_SORTING.setDefaultValue("");
	}

	private static void initPositions() {
		// Positions run from 1 to 14 in declaration order; a new key takes the next number.
		LOOK_AND_FEEL.setPosition(1);
		GENERAL_FONT.setPosition(2);
		VALID_CHANGE_COLOR.setPosition(3);
		INVALID_CHANGE_COLOR.setPosition(4);
		EMPTY_FIELD_COLOR.setPosition(5);
		PHOTO_MINIATURE_SIZE.setPosition(6);
		PHOTO_SMALL_MINIATURE_SIZE.setPosition(7);
		SORTING_EDITORS.setPosition(8);
		PROTOCOLS_IN_DIALOG.setPosition(9);
		PREFER_INTERNAL_VIEW.setPosition(10);
		INITIAL_VIEW.setPosition(11);
		GRAPH_ANTI_ALIAS.setPosition(12);
		AUTO_OPEN_IDENTICALS.setPosition(13);
		IDENTICALS_PREFIX_SORTING.setPosition(14);
	}

	private static void initNames() {
		// Names and descriptions are Trans keys from ViewConfigTranslationKeys, one NAME and one
		// DESCRIPTION constant per key.
		LOOK_AND_FEEL.setName(ViewConfigTranslationKeys.LOOK_AND_FEEL_NAME);
		GENERAL_FONT.setName(ViewConfigTranslationKeys.GENERAL_FONT_NAME);
		VALID_CHANGE_COLOR.setName(ViewConfigTranslationKeys.VALID_CHANGE_COLOR_NAME);
		INVALID_CHANGE_COLOR.setName(ViewConfigTranslationKeys.INVALID_CHANGE_COLOR_NAME);
		EMPTY_FIELD_COLOR.setName(ViewConfigTranslationKeys.EMPTY_FIELD_COLOR_NAME);
		PHOTO_MINIATURE_SIZE.setName(ViewConfigTranslationKeys.PHOTO_MINIATURE_SIZE_NAME);
		PHOTO_SMALL_MINIATURE_SIZE.setName(ViewConfigTranslationKeys.PHOTO_SMALL_MINIATURE_SIZE_NAME);
		SORTING_EDITORS.setName(ViewConfigTranslationKeys.SORTING_EDITORS_NAME);
		PROTOCOLS_IN_DIALOG.setName(ViewConfigTranslationKeys.PROTOCOLS_IN_DIALOG_NAME);
		PREFER_INTERNAL_VIEW.setName(ViewConfigTranslationKeys.PREFER_INTERNAL_VIEW_NAME);
		INITIAL_VIEW.setName(ViewConfigTranslationKeys.INITIAL_VIEW_NAME);
		GRAPH_ANTI_ALIAS.setName(ViewConfigTranslationKeys.GRAPH_ANTI_ALIAS_NAME);
		AUTO_OPEN_IDENTICALS.setName(ViewConfigTranslationKeys.AUTO_OPEN_IDENTICALS_NAME);
		IDENTICALS_PREFIX_SORTING.setName(ViewConfigTranslationKeys.IDENTICALS_PREFIX_SORTING_NAME);
	}

	private static void initDescriptions() {
		LOOK_AND_FEEL.setDescription(ViewConfigTranslationKeys.LOOK_AND_FEEL_DESCRIPTION);
		GENERAL_FONT.setDescription(ViewConfigTranslationKeys.GENERAL_FONT_DESCRIPTION);
		VALID_CHANGE_COLOR.setDescription(ViewConfigTranslationKeys.VALID_CHANGE_COLOR_DESCRIPTION);
		INVALID_CHANGE_COLOR.setDescription(ViewConfigTranslationKeys.INVALID_CHANGE_COLOR_DESCRIPTION);
		EMPTY_FIELD_COLOR.setDescription(ViewConfigTranslationKeys.EMPTY_FIELD_COLOR_DESCRIPTION);
		PHOTO_MINIATURE_SIZE.setDescription(ViewConfigTranslationKeys.PHOTO_MINIATURE_SIZE_DESCRIPTION);
		PHOTO_SMALL_MINIATURE_SIZE.setDescription(ViewConfigTranslationKeys.PHOTO_SMALL_MINIATURE_SIZE_DESCRIPTION);
		SORTING_EDITORS.setDescription(ViewConfigTranslationKeys.SORTING_EDITORS_DESCRIPTION);
		PROTOCOLS_IN_DIALOG.setDescription(ViewConfigTranslationKeys.PROTOCOLS_IN_DIALOG_DESCRIPTION);
		PREFER_INTERNAL_VIEW.setDescription(ViewConfigTranslationKeys.PREFER_INTERNAL_VIEW_DESCRIPTION);
		INITIAL_VIEW.setDescription(ViewConfigTranslationKeys.INITIAL_VIEW_DESCRIPTION);
		GRAPH_ANTI_ALIAS.setDescription(ViewConfigTranslationKeys.GRAPH_ANTI_ALIAS_DESCRIPTION);
		AUTO_OPEN_IDENTICALS.setDescription(ViewConfigTranslationKeys.AUTO_OPEN_IDENTICALS_DESCRIPTION);
		IDENTICALS_PREFIX_SORTING.setDescription(ViewConfigTranslationKeys.IDENTICALS_PREFIX_SORTING_DESCRIPTION);
	}

	/**
	 * Only these two keys get flags beyond default, position, name and description; all others
	 * keep what PropertyKey starts with.
	 */
	private static void initOthers() {
		// The look and feel is set at start, so a change needs a restart.
		LOOK_AND_FEEL.setRecommendRestart(true);
		// Empty means no ranking of identical persons.
		IDENTICALS_PREFIX_SORTING.setOptional(true);
	}
}
