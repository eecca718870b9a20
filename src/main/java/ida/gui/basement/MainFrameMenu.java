/*
 * Builds the main window's menu bar from translatable Trans constants and wires the items to the
 * shared MainFrameControl, which tells them apart by action command. The constructor adds File,
 * Settings, View, Extras and Help in that order, plus Admin when
 * ApplicationServices.getAdminLevel() is at least 2. Each menu is built once by its getter and
 * cached in a field. Items come from the static createMenuItem overloads, which call
 * setPropertiesToMenuItem. That method uses setAccelerator to parse strings such as "Strg+K" and
 * setMnemonic to apply single-character translations via getKeyCode.
 */
package ida.gui.basement;

import ida.base.IDAIcons;
import ida.base.gui.basement.UMH;
import ida.config.database.DatabaseConfig;
import ida.config.general.VariousConfig;
import ida.config.measurement.MeasurementConfig;
import ida.config.print.PrintConfig;
import ida.config.view.ViewConfig;
import ida.core.ApplicationServices;
import ida.core.IDALicense;
import ida.gui.base_components.BeanIcons;
import ida.properties.PropertyGroup;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Menue fuer das UI-Mainframe
 */
public class MainFrameMenu extends JMenuBar {

    private static final Logger log = Logger.getLogger(MainFrameMenu.class);
    private static final long serialVersionUID = 1L;

    /**
     * Item labels: createMenuItem uses the key of each of these Trans constants, not its
     * translated text, as the action command, so the command sent to the listener does not change
     * with the display language.
     */
    public static final Trans NEW_INSTRUMENT = new Trans("NEW_INSTRUMENT", "Neues Instrument");
    public static final Trans NEW_PERSON = new Trans("NEW_PERSON", "Neue Person");
    public static final Trans IMPORT_BEANS = new Trans("IMPORT_INSTRUMENTS", "Personen/Instrumente importieren");
    public static final Trans OPEN_EXTERNAL_FILES = new Trans("OPEN_EXTERNAL_FILES", "Externe Instrumente öffnen");
    public static final Trans DATABASE_BACKUP = new Trans("DATABASE_BACKUP", "Datenbank sichern");
    public static final Trans RESTART = new Trans("RESTART", "Neustart");
    public static final Trans EXIT = new Trans("EXIT", "Beenden");
    private static final Trans FILE_MENU = new Trans("FILE_MENU", "Datei");

    public static final Trans HELP = new Trans("HELP", "Hilfe");
    public static final Trans EXTRAS_MENU = new Trans("EXTRAS_MENU", "Extras");

    public static final Trans PRELOAD_PHOTOS = new Trans("PRELOAD_PHOTOS", "Fotos vorladen");
    public static final Trans DATA_CHECK = new Trans("DATA_CHECK", "Datenkonsistenzprüfung");
    public static final Trans HELP_DOCUMENTATION_HTML = new Trans("HELP_DOCUMENTATION_HTML", "Dokumentation (HTML)");
    public static final Trans HELP_LOGFILE = new Trans("HELP_LOGFILE", "Logdatei");
    public static final Trans SOFTWARE_INFO = new Trans("SOFTWARE_INFO", "Programminfo");
    public static final Trans ENABLE_FULL_LICENSE = new Trans("ENABLE_FULL_LICENSE", "Aktivierung Vollversion");
    public static final Trans USER_REGISTRATION = new Trans("USER_REGISTRATION", "Benutzer hinterlegen");

    public static final Trans SETTINGS = new Trans("SETTINGS", "Einstellungen");

    public static final Trans LINK_ANALYSIS = new Trans("LINK_ANALYSIS", "Linkanalyse");
    public static final Trans MISSING_PROTOOL_DATA_SEACH = new Trans("MISSING_PROTOOL_DATA_SEACH", "Verlorene Protokolldaten suchen");
    public static final Trans SEARCH = new Trans("SEARCH", "Suche");
    
    public static final Trans CUSTOMIZING = new Trans("CUSTOMIZING", "Customizing"); 
    public static final Trans SUPPORT_MAIL = new Trans("SUPPORT_MAIL", "Supportmail absenden");
    public static final Trans QUESTION_MAIL = new Trans("QUESTION_MAIL", "Anfrage an Hersteller");
    
    /**
     * Message for a modifier token that AcceleratorKey.getByName cannot resolve; its three
     * placeholders receive the Trans key, the offending token and the whole accelerator string.
     */
    private static final Trans UNKNOWN_ACCELERATOR_MODIFIER = new Trans("UNKNOWN_ACCELERATOR_MODIFIER",
        "Die in der Übersetzungseinheit '%s' konfigurierte Shortcut-Taste %s ist unbekannt.\nGanze Übersetzung:%s");	
  
    /**
     * Shared ActionListener for every item built here, and the constructor argument of the view
     * menu.
     */
    private final MainFrameControl mainController;

    /**
     * Each menu stays null until its getter builds it for the first time.
     */
    private JMenu fileMenu = null;
    private MainFrameViewMenu viewMenu = null;
    private JMenu settingsMenu = null;
    private JMenu extrasMenu = null;
    private JMenu adminMenu = null;
    private JMenu helpMenu = null;

    /**
     * Action command of the single admin item; the three-argument createMenuItem sets it directly
     * rather than taking a Trans key.
     */
    protected static final String FIX_ZB_GERMAN_AC = "FIX_ZB_GERMAN";
    
    
    public MainFrameMenu(MainFrameControl mainController) {
	this.mainController = mainController;
	this.setBounds(new Rectangle(0, 0, 100, 20));
	// Menus appear on the bar in the order they are added here.
	add(getFileMenu());
	add(getSettingsMenu());
	add(getViewMenu());
	add(getExtrasMenu());
	add(getHelpMenu());
	
	// The admin menu is added only for admin level 2 or higher, and only at construction, so a
	// later change of level neither adds nor removes it.
	if (ApplicationServices.getAdminLevel() >= 2){
	    add(getAdminMenu());
	}
    }

	
	/**
	 * Liefert das ViewMenu
	 * @return das ViewMenu
	 */
	protected MainFrameViewMenu getViewMenu() {
		// Created on the first call with the same controller as the other menus; later calls
		// return the cached instance.
		if (this.viewMenu == null) {
			this.viewMenu = new MainFrameViewMenu(this.mainController);
		}
		return this.viewMenu;
	}

	/**
	 * Liefert den KeyCode fuer Mnemonics
	 * @param tr Translation
	 * @return KeyCode, 0 wenn ungueltig
	 */
	public static int getKeyCode(Trans tr) {
		// Only a translation of exactly one character counts, and its char value serves as key
		// code: "D" gives 68, the same value as KeyEvent.VK_D. Null, empty or longer translations
		// give 0.
		String translation = tr.getTranslation();
		if((translation != null) && (translation.length() == 1)){
			return translation.charAt(0);
		}
		return 0;
	}

    /**
     * Setzt einen Mnemonic-char aus den Shortcuts in das Menuitem
     * 
     * @param menu
     *  Menuitem
     * @param tr
     *  Translation
     */
    public static void setMnemonic(JMenuItem menu, Trans tr) {
	// 0 means no usable mnemonic, so the item keeps whatever mnemonic it already had.
	int mn = getKeyCode(tr);
	if (mn == 0) {
	    return;
	}
	menu.setMnemonic(mn);
    }

    /**
     * Setzt die Accelerator keys aus den Shortcuts in das Menuitem
     * 
     * @param item
     *  Menuitem
     * @param tr
     *  Translation
     */
    public static void setAccelerator(JMenuItem item, Trans tr) {
	// A null or empty translation leaves the item without an accelerator.
	String translation = tr.getTranslation();
	if ((translation == null) || (translation.length() < 1)) {
	    return;
	}
	int modifiers = 0;
	Character key = null;
	// A single character is a bare key with no modifiers.
	if(translation.length() == 1){
	    key = Character.valueOf(translation.charAt(0));
	}else{
	    // Otherwise the string is split at '+'. Each one-character token becomes the key, a later
	    // one replacing an earlier one. Each longer token is looked up as a modifier and its value
	    // is added to the mask. For example, "Strg+K" yields key 'K' plus the value AcceleratorKey
	    // returns for "Strg".
	    StringTokenizer st = new StringTokenizer(translation, "+");
	    while(st.hasMoreTokens()){
		String part = st.nextToken();
		if(part.length() == 1){
		    key = Character.valueOf(part.charAt(0));
		}else{
		    AcceleratorKey ak = AcceleratorKey.getByName(part);
		    if (ak != null){
			modifiers += ak.getKey();
		    }else {
			// An unknown modifier is logged and shown to the user, then skipped, so the
			// accelerator is still set with the remaining modifiers; for "Strg+F" with "Strg"
			// unknown, the result is bare 'F' with modifiers 0.
			log.warn(UNKNOWN_ACCELERATOR_MODIFIER.getTranslationLog(tr.getKey(), part, translation));
			UMH.warn(UNKNOWN_ACCELERATOR_MODIFIER.getTranslation(tr.getKey(), part, translation));
		    }
		}  
	    }
	}
	// ohne einzelnes Tastenzeichen kein Accelerator
	if(key == null){
	    return;
	}
	// getExtendedKeyCodeForChar turns the character into the key code KeyStroke expects.
	KeyStroke ks = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.getExtendedKeyCodeForChar(key),modifiers);
	if(ks == null){
	    return;
	}
	item.setAccelerator(ks);
	// The English locale is set only on items that actually received an accelerator.
	item.setLocale(Locale.ENGLISH);
    }

    /**
     * Liefert das Datei-Menu
     * 
     * @return Menu
     */
    private JMenu getFileMenu() {
	// Built once; later calls return the cached menu with its items and listeners already
	// attached.
	if (fileMenu == null) {
	    fileMenu = new JMenu();
	    setMnemonic(fileMenu, MainFrameMenuShortCuts.MNEMONIC_FILE_MENU);
	    fileMenu.setText(FILE_MENU.getTranslation());
	    fileMenu.add(createMenuItem(NEW_INSTRUMENT,
		    	MainFrameMenuShortCuts.ACCELERATOR_NEW_INSTRUMENT, 
		    	MainFrameMenuShortCuts.MNEMONIC_NEW_INSTRUMENT,
		    	mainController,
		    	BeanIcons.ADD_INSTRUMENT_ICON16));
	    fileMenu.add(createMenuItem(NEW_PERSON, 
		    	MainFrameMenuShortCuts.ACCELERATOR_NEW_PERSON, 
		    	MainFrameMenuShortCuts.MNEMONIC_NEW_PERSON,
		    	mainController,
		    	BeanIcons.ADD_PERSON_ICON16));
	    fileMenu.add(createMenuItem(IMPORT_BEANS, 
		    	MainFrameMenuShortCuts.ACCELERATOR_IMPORT_BEANS, 
		    	MainFrameMenuShortCuts.MNEMONIC_IMPORT_BEANS,
		    	mainController,
		    	IDAIcons.getIconJLF("Import16")));
	    
	    fileMenu.add(createMenuItem(OPEN_EXTERNAL_FILES, 
		    	MainFrameMenuShortCuts.ACCELERATOR_OPEN_EXTERNAL_FILES, 
		    	MainFrameMenuShortCuts.MNEMONIC_OPEN_EXTERNAL_FILES,
		    	mainController,
		    	IDAIcons.getIconJLF("Add16")));
	    // Backup, restart and exit pass null for the accelerator, and backup and restart also for
	    // the mnemonic; setPropertiesToMenuItem skips a null Trans.
	    fileMenu.add(createMenuItem(DATABASE_BACKUP, 
		    	null, 
		    	null,
		    	mainController,
		    	IDAIcons.getIconLED("databases")));
	    
	    
	    fileMenu.addSeparator();
	    fileMenu.add(createMenuItem(RESTART, null, null, mainController, IDAIcons.getIcon("refresh16.png"
		    				)));
	    fileMenu.add(createMenuItem(EXIT, 
		    	null, 
		    	MainFrameMenuShortCuts.MNEMONIC_EXIT,
		    	mainController,
		    	IDAIcons.getIconLED("cancel")));
	}
	return fileMenu;
    }




    /**
     * Liefert das Settings-Menu
     * @return Menu
     */
    private JMenu getSettingsMenu() {
	if (settingsMenu == null) {
	    settingsMenu = new JMenu();
	    settingsMenu.setText(SETTINGS.getTranslation());
	    setMnemonic(settingsMenu, MainFrameMenuShortCuts.MNEMONIC_SETTINGS);
	    // The five configuration groups appear in this order. Each item's label and action command
	    // is the group name, and its icon comes from the group's definition.
	    settingsMenu.add(createSettingsMenuItem(VariousConfig.getInstance(), MainFrameMenuShortCuts.VARIOUS_CONFIG_ACCELERATOR, MainFrameMenuShortCuts.VARIOUS_CONFIG_MNEMONIC));
	    settingsMenu.add(createSettingsMenuItem(DatabaseConfig.getInstance(), MainFrameMenuShortCuts.DATABASE_CONFIG_ACCELERATOR, MainFrameMenuShortCuts.DATABASE_CONFIG_MNEMONIC));
	    settingsMenu.add(createSettingsMenuItem(PrintConfig.getInstance(), MainFrameMenuShortCuts.PRINT_CONFIG_ACCELERATOR, MainFrameMenuShortCuts.PRINT_CONFIG_MNEMONIC));
	    settingsMenu.add(createSettingsMenuItem(MeasurementConfig.getInstance(), MainFrameMenuShortCuts.MEASUREMENT_CONFIG_ACCELERATOR, MainFrameMenuShortCuts.MEASUREMENT_CONFIG_MNEMONIC));
	    settingsMenu.add(createSettingsMenuItem(ViewConfig.getInstance(), MainFrameMenuShortCuts.VIEW_CONFIG_ACCELERATOR, MainFrameMenuShortCuts.VIEW_CONFIG_MNEMONIC));
	    // Customizing is an ordinary Trans item without shortcuts.
	    settingsMenu.add(createMenuItem(CUSTOMIZING, null, null, mainController, IDAIcons.getIcon("open16px.png")));
	}
	return settingsMenu;
    }
    
    /**
     * Uses the String overload, so the group name is both label and action command and the
     * listener receives group names here, not Trans keys.
     */
    public JMenuItem createSettingsMenuItem(PropertyGroup group, Trans accelerator, Trans mnemonic){
	return createMenuItem(group.getGroupName(), 
		 		 accelerator, 
		 		 mnemonic,
		 		 mainController,
		 		 group.getDefinition().getIcon());	
    }

    /**
     * For text that is not a Trans, the same string serves as label and as action command.
     */
    public static JMenuItem createMenuItem(String tr, 
	    				   Trans accelerator, 
	    				   Trans mnemonic,
	    				   ActionListener actionListener,
	    				   ImageIcon icon
	    				   ) {
	JMenuItem menuItem = new JMenuItem(tr);
	setPropertiesToMenuItem(menuItem, tr, accelerator, mnemonic, actionListener, icon);
	return menuItem;
    }
    
    /**
     * Shows the translated text but uses the Trans key as action command.
     */
    public static JMenuItem createMenuItem(Trans tr, 
					   Trans accelerator, 
					   Trans mnemonic,
					   ActionListener actionListener,
					   ImageIcon icon
					   ) {
	JMenuItem menuItem = new JMenuItem(tr.getTranslation());
	setPropertiesToMenuItem(menuItem, tr.getKey(), accelerator, mnemonic, actionListener, icon);
	return menuItem;
    }
    
    /**
     * Same wiring as the Trans overload of createMenuItem, but yields a check box item.
     */
    public static JCheckBoxMenuItem createCheckBoxMenuItem(Trans tr, 
	    						   Trans accelerator, 
	    						   Trans mnemonic,
	    						   ActionListener actionListener,
	    						   ImageIcon icon
	    					           ) {
	JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(tr.getTranslation());
	setPropertiesToMenuItem(menuItem, tr.getKey(), accelerator, mnemonic, actionListener, icon);
	return menuItem;
    }
    
    /**
     * Minimal variant: no icon, accelerator or mnemonic, just label, listener and command.
     */
    public static JMenuItem createMenuItem(String name, String key, ActionListener actionListener){
	JMenuItem menuItem = new JMenuItem(name);
	menuItem.addActionListener(actionListener);
	menuItem.setActionCommand(key);
	return menuItem;
    }
    
    private static void setPropertiesToMenuItem(JMenuItem menuItem, 
	    				  		String key, 					
	    				  		Trans accelerator, 
	    				  		Trans mnemonic,
	    				  		ActionListener actionListener,
						   	ImageIcon icon
	    				  		) {
	// A null accelerator or mnemonic means the item gets none.
	menuItem.setIcon(icon);
	menuItem.addActionListener(actionListener);
	menuItem.setActionCommand(key);
	if (accelerator != null) {
	    setAccelerator(menuItem, accelerator);
	}
	if (mnemonic != null){
	    setMnemonic(menuItem, mnemonic);
	}
    }

    /**
     * Liefert das Hilfemenu
     * 
     * @return Menu
     */
    @Override
    public JMenu getHelpMenu() {
	// Overrides JMenuBar.getHelpMenu to return this help menu, built on the first call.
	if (helpMenu == null) {
	    helpMenu = new JMenu();
	    helpMenu.setText(HELP.getTranslation());
	    setMnemonic(helpMenu, MainFrameMenuShortCuts.MNEMONIC_HELP_MENU);
	    helpMenu.add(createMenuItem(HELP_DOCUMENTATION_HTML,
		    			MainFrameMenuShortCuts.ACCELERATOR_HELP_DOCUMENTATION_HTML, 
		    			MainFrameMenuShortCuts.MNEMONIC_HELP_DOCUMENTATION_HTML,
		    			mainController,
			    		IDAIcons.getIconLED("help")));
	    helpMenu.add(createMenuItem(SUPPORT_MAIL, null, null ,mainController, IDAIcons.getIcon("email_go.png")));
	    helpMenu.add(createMenuItem(QUESTION_MAIL, null, null,mainController, IDAIcons.getIcon("email_go.png")));
	    helpMenu.add(createMenuItem(HELP_LOGFILE, 
		 		MainFrameMenuShortCuts.ACCELERATOR_LOGFILE, 
		 		MainFrameMenuShortCuts.MNEMONIC_LOGFILE,
		 		mainController,
		 		IDAIcons.getIconLED("page_white_gear")));	
	    helpMenu.add(createMenuItem(USER_REGISTRATION, null, null, 
			    				mainController,
			    				IDAIcons.getIcon("user16px.png")));	
	    
	    // The full-license item is added only when the license reports remaining days. The check
	    // runs once, when the menu is first built, so later license changes do not alter it.
	    if (IDALicense.getInstance().getDaysRemain() != null){
		helpMenu.add(createMenuItem(ENABLE_FULL_LICENSE, null, null, 
					    			mainController,
					    			IDAIcons.getIcon("dongle.png")));
	    }
	    helpMenu.add(createMenuItem(SOFTWARE_INFO, 
	    				MainFrameMenuShortCuts.ACCELERATOR_INFO, 
	    				MainFrameMenuShortCuts.MNEMONIC_INFO,
	    				mainController,
	    				IDAIcons.getIconJLF("Information16")));	
	}
	return helpMenu;
    }

    /**
     * Liefert das Extras-Menu
     * @return Menu
     */
    public JMenu getExtrasMenu() {
	// Built once and cached like the other menus.
	if (extrasMenu == null) {
	    extrasMenu = new JMenu();
	    extrasMenu.setText(EXTRAS_MENU.getTranslation());
	    setMnemonic(extrasMenu, MainFrameMenuShortCuts.MNEMONIC_EXTRAS_MENU);
	    extrasMenu.add(createMenuItem(PRELOAD_PHOTOS, 
		 		MainFrameMenuShortCuts.ACCELERATOR_PRELOAD_PHOTOS, 
		 		MainFrameMenuShortCuts.MNEMONIC_PRELOAD_PHOTOS,
		 		mainController,
		 		IDAIcons.getIconLED("images")));
	    extrasMenu.add(createMenuItem(DATA_CHECK, 
		 		MainFrameMenuShortCuts.ACCELERATOR_DATA_CHECK, 
		 		MainFrameMenuShortCuts.MNEMONIC_DATA_CHECK,
		 		mainController,
		 		IDAIcons.getIconLED("eye")));
	    extrasMenu.add(createMenuItem(LINK_ANALYSIS, null, null, mainController, IDAIcons.getIcon("refresh16.png")));
	    // The only item here passed a null icon.
	    extrasMenu.add(createMenuItem(MISSING_PROTOOL_DATA_SEACH, null, null, mainController, null));
	    extrasMenu.add(createMenuItem(SEARCH, 
		 					MainFrameMenuShortCuts.ACCELERATOR_SEARCH, 
		 					MainFrameMenuShortCuts.MNEMONIC_SEARCH, 
		 					mainController,
		 					IDAIcons.getIconLED("find")));
	}
	return extrasMenu;
    }

    private JMenu getAdminMenu() {
	// The admin menu's text is fixed rather than translated, and it holds a single item.
	if (adminMenu == null) {
	    adminMenu = new JMenu();
	    adminMenu.setText("Admin");
	    adminMenu.add(createMenuItem("Fix Musterkunde Deutschland", FIX_ZB_GERMAN_AC, mainController));
	}
	return adminMenu;
    }
    

}
