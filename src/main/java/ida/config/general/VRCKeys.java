/*
 * Declares the keys of the general settings group and, in a single static block, creates them and
 * then attaches defaults, display positions, translated names and descriptions, and editor and
 * validation rules. VariousConfigDefinition exposes this class as its key source, and
 * VariousConfig reads values through these keys. The setup steps dereference the keys, so they
 * must run after all assignments.
 */
package ida.config.general;

import ida.base.config.PathResolver;
import ida.base.config.general.VariousConfigTranslationKeys;
import ida.base.gui.base_components.editors.EditorType;
import ida.base.gui.tools.valedit.ValidationType;
import ida.config.user.UserData;
import ida.core.ResourceManager;
import ida.gui.tools.refl.AutoEditMode;
import ida.properties.PropertyKey;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import javax.swing.filechooser.FileSystemView;

import tf.base.LanguageResources;

/**
 * Liste bekannter Properties mit allen Informationen.
 * 
 */
public class VRCKeys {
	
	/**
	 * Placeholder default for NEW_OBJECT_PREFIX when the user has no prefix;
	 * VariousConfig.getNewObjectPrefix replaces a stored placeholder with the user prefix.
	 */
	public static final String DEFAULT_PREFIX_STR = "Benutzerpräfix";
	
	/**
	 * Property-Schlüssel für Dokumentations-Verzeichnis
	 */
	public static final PropertyKey<File> EXTERNAL_INSTRUMENTS_DIRECTORY;

	/**
	 * Property-key for the directory with instrument photos
	 */
	public static final PropertyKey<File> PHOTO_ROOT_DIRECTORY;
	
	/**
	 * Property-key for the directory of temporary mini photos 
	 */
	public static final PropertyKey<File> MINI_PHOTO_DIR;

	/**
	 * Property key for the replacements of photo file paths for searching photos in a directory. (Optional)
	 */
	public static final PropertyKey<String[]> PHOTO_PATH_REPLACEMENTS;
	
	/**
	 * Property-key for the language to be used by IDA
	 */
	public static final PropertyKey<Locale> LANGUAGE;
	
	/**
	 * Property-key for indicating whether XSD validation should be done when files are read. 
	 */
	public static final PropertyKey<Boolean> XSD_VALIDATION;

	/**
	 * Mit diesem Schlüssel wird das Einfügen von Tabulatorzeichen in Textfelder bestimmt.
	 */
	public static final PropertyKey<Boolean> TAB_IN_TEXT_AREAS;
	
	/**
	 * DB-Typ
	 */
	public static final PropertyKey<String> DB_TYPE;
	
	/**
	 * New entries will get Prefix
	 */
	public static final PropertyKey<String> NEW_OBJECT_PREFIX;
	

	static {
		EXTERNAL_INSTRUMENTS_DIRECTORY = new PropertyKey<>(File.class,
				"EXTERNAL_INSTRUMENTS_DIRECTORY");

		PHOTO_ROOT_DIRECTORY = new PropertyKey<>(File.class,
				"PHOTO_ROOT_DIRECTORY");
		
		MINI_PHOTO_DIR = new PropertyKey<>(File.class, "MINI_PHOTO_DIR");
		
		PHOTO_PATH_REPLACEMENTS = new PropertyKey<>(String[].class,
				"PHOTO_PATH_REPLACEMENTS");
		
		LANGUAGE = new PropertyKey<>(Locale.class, "LANGUAGE");

		XSD_VALIDATION = new PropertyKey<>(Boolean.class, "XSD_VALIDATION");
		TAB_IN_TEXT_AREAS = new PropertyKey<>(Boolean.class, "TAB_IN_TEXT_AREAS");

		DB_TYPE = new PropertyKey<>(String.class, "DB_TYPE");
		
		NEW_OBJECT_PREFIX = new PropertyKey<>(String.class, "NEW_OBJECT_PREFIX");

		// These steps dereference the keys assigned above; calling any of them earlier would throw
		// NullPointerException.
		initDefaultValues();
		initPositions();
		initNames();
		initDescriptions();
		initOthers();
	}

	private static void initDefaultValues() {
		EXTERNAL_INSTRUMENTS_DIRECTORY.setDefaultValue(ResourceManager.searchSDADirectory());
		LANGUAGE.setDefaultValue(Locale.GERMAN);

		// Two fixed directories are probed in order and the first that exists wins; if neither
		// exists, the platform's default user directory is used.
		File photoRootDirDefault = null;
		File test = new File("Z:/fotos/Instrumente/Vogtländische_Sächsische Instrumente/");
		if (test.exists()) {
			photoRootDirDefault = test;
		} else {
			test = new File("D:/IDA_Devel/Fotos");
			if (test.exists()) {
				photoRootDirDefault = test;
			}
		}
		if (photoRootDirDefault == null) {
			photoRootDirDefault = FileSystemView.getFileSystemView().getDefaultDirectory();
		}
		PHOTO_ROOT_DIRECTORY.setDefaultValue(photoRootDirDefault);
		
		XSD_VALIDATION.setDefaultValue(false);
		
		TAB_IN_TEXT_AREAS.setDefaultValue(true);
		
		// DB_TYPE gets a default but no position, name or description, and is edited only in
		// ONLY_XML mode.
		DB_TYPE.setDefaultValue("sqlite");
		
		MINI_PHOTO_DIR.setDefaultValue(PathResolver.getMiniPhotosTempDir());
		// Evaluated once during class initialization: a null user prefix yields
		// DEFAULT_PREFIX_STR, and later changes to the user prefix do not alter this default.
		NEW_OBJECT_PREFIX.setDefaultValue(Objects.requireNonNullElse(UserData.getUserPrefix(), DEFAULT_PREFIX_STR));
	}

	private static void initPositions() {
		// Positions skip 2 to 4; PHOTO_PATH_REPLACEMENTS has no default and is marked optional in
		// initOthers.
		LANGUAGE.setPosition(1);
		
		EXTERNAL_INSTRUMENTS_DIRECTORY.setPosition(5);
		PHOTO_ROOT_DIRECTORY.setPosition(6);
		MINI_PHOTO_DIR.setPosition(7);
		PHOTO_PATH_REPLACEMENTS.setPosition(8);
		XSD_VALIDATION.setPosition(9);
		TAB_IN_TEXT_AREAS.setPosition(10);
		NEW_OBJECT_PREFIX.setPosition(11);
	}
	
	private static void initNames() {
		EXTERNAL_INSTRUMENTS_DIRECTORY
				.setName(VariousConfigTranslationKeys.EXTERNAL_INSTRUMENTS_DIRECTORY_NAME);
		PHOTO_ROOT_DIRECTORY
				.setName(VariousConfigTranslationKeys.PHOTO_SEARCH_ROOT_DIR_NAME);
		PHOTO_PATH_REPLACEMENTS
				.setName(VariousConfigTranslationKeys.PHOTO_PATH_REPLACEMENTS_NAME);
		
		LANGUAGE.setName(VariousConfigTranslationKeys.LANGUAGE_NAME);
		
		XSD_VALIDATION.setName(VariousConfigTranslationKeys.XSD_VALIDATION_NAME);
		
		TAB_IN_TEXT_AREAS.setName(VariousConfigTranslationKeys.TAB_IN_TEXT_AREAS_NAME);
		
		// Name and description come from translation keys, so displayed text follows the selected
		// language.
		NEW_OBJECT_PREFIX.setName(VariousConfigTranslationKeys.NO_PREFIX_NAME);
		
		MINI_PHOTO_DIR.setName(VariousConfigTranslationKeys.MINI_PHOTOS_DIR_NAME);
	}
	
	private static void initDescriptions() {
		EXTERNAL_INSTRUMENTS_DIRECTORY
				.setDescription(VariousConfigTranslationKeys.EXTERNAL_INSTRUMENTS_DIRECTORY_DESCRIPTION);
		PHOTO_ROOT_DIRECTORY
				.setDescription(VariousConfigTranslationKeys.PHOTO_SEARCH_ROOT_DIR_DESCRIPTION);
		PHOTO_PATH_REPLACEMENTS
		.setDescription(VariousConfigTranslationKeys.PHOTO_PATH_REPLACEMENTS_DESCRIPTION);
		
		LANGUAGE.setDescription(VariousConfigTranslationKeys.LANGUAGE_DESCRIPTION);
		
		XSD_VALIDATION.setDescription(VariousConfigTranslationKeys.XSD_VALIDATION_DESCRIPTION);
		
		TAB_IN_TEXT_AREAS.setDescription(VariousConfigTranslationKeys.TAB_IN_TEXT_AREAS_DESCRIPTION);
		
		NEW_OBJECT_PREFIX.setDescription(VariousConfigTranslationKeys.NO_PREFIX_DESCRIPTION);
		
		MINI_PHOTO_DIR.setDescription(VariousConfigTranslationKeys.MINI_PHOTOS_DIR_DESCRIPTION);
	}
	
	private static void initOthers() {
		PHOTO_PATH_REPLACEMENTS.setOptional(true);
		
		LANGUAGE.setEditorType(EditorType.CHOICE);
		// Choices are restricted by LanguageResources; because VariousConfig.setProperties sets
		// the default Locale only when properties are loaded, a restart is recommended.
		LANGUAGE.setEnumRestrictionClass(LanguageResources.class);
		
		EXTERNAL_INSTRUMENTS_DIRECTORY.setValidationType(ValidationType.DIRECTORY_NAME);
		PHOTO_ROOT_DIRECTORY.setValidationType(ValidationType.DIRECTORY_NAME);
		// Unlike the two other directory keys, which use DIRECTORY_NAME, the mini photo directory
		// needs only an existing parent.
		MINI_PHOTO_DIR.setValidationType(ValidationType.DIRECTORY_WITH_EXISTING_PARENT);
			
		LANGUAGE.setRecommendRestart(true);
		
		DB_TYPE.setEditMode(AutoEditMode.ONLY_XML);
		
		NEW_OBJECT_PREFIX.setEditorType(EditorType.CHOICE);
		// NewObjectPrefix is the restriction class, whose choices are the user's edit prefixes
		// plus the own prefix.
		NEW_OBJECT_PREFIX.setEnumRestrictionClass(NewObjectPrefix.class);
	}

}
