/*
 * Declares the nine property keys of the database connection settings. A static initializer
 * configures them once with defaults, display positions, translated names and descriptions, and
 * editor and validation flags. The initializer runs when the class is first used, so the Person
 * definition in IDABeans and the database directory in PathResolver must already be available
 * then.
 */
package ida.config.database;

import ida.base.config.IdaPathOrUrl;
import ida.base.config.PathResolver;
import ida.base.config.database.DatabaseConfigTranslationKeys;
import ida.base.data.links.ExternalLink;
import ida.base.data.links.LinkType;
import ida.base.gui.base_components.editors.EditorType;
import ida.base.gui.tools.valedit.ValidationType;
import ida.data.IDABeans;
import ida.data.PropertyObjectDefinition;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.properties.PropertyKey;

import java.io.File;

import org.apache.log4j.Logger;

public class DBCKeys {
	
	private final static Logger log = Logger.getLogger(DBCKeys.class);
	
	public final static PropertyKey<String> SUB_PROTOCOL = new PropertyKey<>(String.class,"SUBPROTOCOL");
	public final static PropertyKey<IdaPathOrUrl> URL = new PropertyKey<>(IdaPathOrUrl.class, "DATABASE_URL");
	public final static PropertyKey<String> USER = new PropertyKey<>(String.class, "USER");
	public final static PropertyKey<String> PASSWORD = new PropertyKey<>(String.class, "PASSWORD");
	public final static PropertyKey<String> OTHERS = new PropertyKey<>(String.class,"OTHER_PROPERTIES");
	public final static PropertyKey<String> DRIVER_CLASS = new PropertyKey<>(String.class, "DRIVER_CLASS");
	public final static PropertyKey<Boolean> DATABASE_BACKUP_ON_EXIT = new PropertyKey<>(Boolean.class, "DATABASE_BACKUP_ON_EXIT");
	public final static PropertyKey<File> DATABASE_BACKUP_DIRECTORY = new PropertyKey<>(File.class, "DATABASE_BACKUP_DIRECTORY");
	/**
	 * Holds the Person property keys compared when matching persons; the default is surname,
	 * prename and birth.
	 */
	public final static PropertyKey<PropertyKey[]> PERSON_MATCH_KEYS = new PropertyKey<>(PropertyKey[].class, "PERSON_MATCH_KEYS");
	
	static {
		// Each step sets different attributes of the keys, so no step overwrites what an earlier
		// one set.
		initDefaultValues();
		initPositions();
		initNames();
		initDescriptions();
		initOthers();
	}
	
	private static void initDefaultValues() {
		SUB_PROTOCOL.setDefaultValue("sqlite");

		URL.setDefaultValue(new IdaPathOrUrl("${DB_PATH}/idadb.sqlite"));
		USER.setDefaultValue("SYSDBA");
		PASSWORD.setDefaultValue("masterkey");
		String driverClassName = "org.sqlite.JDBC";
		DRIVER_CLASS.setDefaultValue(driverClassName);
		try {
			// Loading the driver class lets it register with DriverManager; a missing driver is
			// only logged, so class initialization still completes.
			Class.forName(driverClassName);
		} catch (ClassNotFoundException e) {
			log.warn("default driver class '"+driverClassName+"' not found",e);
		}
		// Each default match key is looked up by the enum constant's name in the Person
		// definition; a name without a key leaves a null slot, so the array always has three
		// entries.
		PropertyObjectDefinition def = IDABeans.getDefinition(Person.class);
		ExpectedPersonKeys[] defaultPersonMatchExpectedKeys = {ExpectedPersonKeys.SURNAME, ExpectedPersonKeys.PRENAME, ExpectedPersonKeys.BIRTH};
		//select PropertyKeys and save them in array
		PropertyKey<?>[] defaultPersonMatchKeys = new PropertyKey<?>[defaultPersonMatchExpectedKeys.length];
		for(int i=0;i<defaultPersonMatchExpectedKeys.length;i++){
			PropertyKey<?> pk = def.getPropertyKey(defaultPersonMatchExpectedKeys[i].name());
			if(pk!=null){
				defaultPersonMatchKeys[i] = pk;
			}
		}
		PERSON_MATCH_KEYS.setDefaultValue(defaultPersonMatchKeys);
		// Backups go to the database folder unless another one is set. OTHERS gets no default.
		DATABASE_BACKUP_ON_EXIT.setDefaultValue(null);
		// Evaluated once at class load, so a database directory changed later is not reflected in
		// this default.
		DATABASE_BACKUP_DIRECTORY.setDefaultValue(PathResolver.getDbDir());
	}
	
	private static void initPositions() {		
		// Each key gets a distinct position from 1 to 9, giving their relative order.
		SUB_PROTOCOL.setPosition(1);
		URL.setPosition(2);
		USER.setPosition(3);
		PASSWORD.setPosition(4);
		OTHERS.setPosition(5);
		DRIVER_CLASS.setPosition(6);
		PERSON_MATCH_KEYS.setPosition(7);
		DATABASE_BACKUP_ON_EXIT.setPosition(8);
		DATABASE_BACKUP_DIRECTORY.setPosition(9);
	}
	
	private static void initNames() {		
		SUB_PROTOCOL.setName(DatabaseConfigTranslationKeys.SUBPROTOCOL_URL_NAME);
		URL			.setName(DatabaseConfigTranslationKeys.DATABASE_URL_NAME);
		USER		.setName(DatabaseConfigTranslationKeys.USER_NAME);
		PASSWORD	.setName(DatabaseConfigTranslationKeys.PASSWORD_NAME);
		OTHERS		.setName(DatabaseConfigTranslationKeys.OTHER_PROPERTIES_NAME);
		DRIVER_CLASS.setName(DatabaseConfigTranslationKeys.DRIVER_CLASS_NAME);
		PERSON_MATCH_KEYS.setName(DatabaseConfigTranslationKeys.PERSON_MATCH_KEYS_NAME);
		DATABASE_BACKUP_ON_EXIT.setName(DatabaseConfigTranslationKeys.DATABASE_BACKUP_ON_EXIT_NAME);
		DATABASE_BACKUP_DIRECTORY.setName(DatabaseConfigTranslationKeys.DATABASE_BACKUP_DIRECTORY_NAME);
	}
	
	private static void initDescriptions() {
		DATABASE_BACKUP_ON_EXIT.setDescription(DatabaseConfigTranslationKeys.DATABASE_BACKUP_ON_EXIT_DESCRIPTION);
		DATABASE_BACKUP_DIRECTORY.setDescription(DatabaseConfigTranslationKeys.DATABASE_BACKUP_DIRECTORY_DESCRIPTION);
		
		SUB_PROTOCOL.setDescription(DatabaseConfigTranslationKeys.SUBPROTOCOL_URL_DESCRIPTION);
		URL			.setDescription(DatabaseConfigTranslationKeys.DATABASE_URL_DESCRIPTION);
		USER		.setDescription(DatabaseConfigTranslationKeys.USER_DESCRIPTION);
		PASSWORD	.setDescription(DatabaseConfigTranslationKeys.PASSWORD_DESCRIPTION);
		OTHERS		.setDescription(DatabaseConfigTranslationKeys.OTHER_PROPERTIES_DESCRIPTION);
		DRIVER_CLASS.setDescription(DatabaseConfigTranslationKeys.DRIVER_CLASS_DESCRIPTION);
		PERSON_MATCH_KEYS.setDescription(DatabaseConfigTranslationKeys.PERSON_MATCH_KEYS_DESCRIPTION);
	}
	
	private static void initOthers() {
		// Only the sub-protocol gets a browse link, whose target comes from the translation keys.
		SUB_PROTOCOL.setLink(new ExternalLink(LinkType.BROWSE, DatabaseConfigTranslationKeys.SUBPROTOCOL_URL_LINK));
		// The password uses the PASSWORD editor type and is saved encoded.
		PASSWORD.setEditorType(EditorType.PASSWORD);
		PASSWORD.setSaveEncoded(true);
		PERSON_MATCH_KEYS.setOptional(false);
		// Changing URL, sub-protocol or driver class recommends a restart.
		URL.setRecommendRestart(true);
		SUB_PROTOCOL.setRecommendRestart(true);
		DRIVER_CLASS.setRecommendRestart(true);
		// Only the URL carries a validation type: it must name an existing file or a URL.
		URL.setValidationType(ValidationType.EXISTING_FILE_OR_URL);
	}
}
