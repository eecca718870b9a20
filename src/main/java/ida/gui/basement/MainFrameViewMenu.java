/*
 * Builds the main frame's View menu: three check box items for showing tabs, then a separator, a
 * Look&Feel submenu and an item for the view configuration. Every item uses the shared
 * MainFrameControl as its action listener, so the controller decides what a click does. Items and
 * the submenu are created lazily by their getters. The constructor calls these getters once, in
 * menu order, so later calls return the same instances.
 */
package ida.gui.basement;

import ida.base.IDAIcons;
import ida.config.view.ViewConfig;
import ida.gui.laf.LookAndFeelService;
import ida.gui.laf.SupportedLaF;

import java.awt.Component;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import tf.base.Trans;

public class MainFrameViewMenu extends JMenu {

	private static final long serialVersionUID = 1L;
	/**
	 * Action listener for every item of this menu, including each radio item of the Look&Feel
	 * submenu.
	 */
	private final MainFrameControl mainController;

	/**
	 * Its key becomes the action command of every look-and-feel radio item, which lets the
	 * controller tell them apart from the other menu items.
	 */
	public static final Trans LOOK_AND_FEEL = new Trans("LOOK_AND_FEEL","Look&Feel");
	private static final Trans VIEW_MENU = new Trans("VIEW_MENU","Ansicht");
	
	
	private JCheckBoxMenuItem showPersistentInstrumentsItem;
    private JCheckBoxMenuItem showPersistentPersonsItem;
    private JCheckBoxMenuItem showExternalFolderItem;


	private JMenu lookAndFeelMenu=null;

	private ButtonGroup lfGroup;
	
	
	
	public MainFrameViewMenu(MainFrameControl mainController) {
		super();
		this.mainController=mainController;

		//View Menu
		setMnemonic(MainFrameMenuShortCuts.MNEMONIC_VIEW_MENU.getTranslation().charAt(0));
		setText(VIEW_MENU.getTranslation());
        add(getShowPersistentInstrumentsItem());
        add(getShowPersistentPersonsItem());
        add(getShowExternalFolderItem());
        addSeparator();
        add(getLookAndFeelMenu());
		add(MainFrameMenu.createMenuItem(ViewConfig.getInstance().getGroupName(),
				MainFrameMenuShortCuts.VIEW_CONFIG_ACCELERATOR, MainFrameMenuShortCuts.VIEW_CONFIG_MNEMONIC, mainController,
				ViewConfig.getInstance().getDefinition().getIcon()) );


	}

    /**
     * The instruments item starts checked. The persons item below also starts checked, while the
     * external folder item starts unchecked.
     */
    protected JCheckBoxMenuItem getShowPersistentInstrumentsItem() {
        if (showPersistentInstrumentsItem == null) {
        	showPersistentInstrumentsItem = MainFrameMenu.createCheckBoxMenuItem(MainFrame.PERSISTENT_INSTRUMENTS_TAB_NAME, null, null, mainController, IDAIcons.getIconLED("table") );
        	showPersistentInstrumentsItem.setSelected(true);
        }
        return showPersistentInstrumentsItem;
    }

    protected JCheckBoxMenuItem getShowPersistentPersonsItem() {
        if (showPersistentPersonsItem == null) {
        	showPersistentPersonsItem = MainFrameMenu.createCheckBoxMenuItem(MainFrame.PERSISTENT_PERSONS_TAB_NAME, null, null, mainController, IDAIcons.getIconLED("table") );
        	showPersistentPersonsItem.setSelected(true);
        }
        return showPersistentPersonsItem;
    }

    protected JCheckBoxMenuItem getShowExternalFolderItem() {
        if (showExternalFolderItem == null) {
        	showExternalFolderItem = MainFrameMenu.createCheckBoxMenuItem(MainFrame.EXTERNAL_INSTRUMENTS_TAB_NAME, null, null, mainController, IDAIcons.getIconLED("table") );
        	showExternalFolderItem.setSelected(false);
        }
        return showExternalFolderItem;
    }

	public JMenu getLookAndFeelMenu() {
		
		if (lookAndFeelMenu==null) {
			
			lookAndFeelMenu = new JMenu();
			lookAndFeelMenu.setText(LOOK_AND_FEEL.getTranslation());
			
			lookAndFeelMenu.setIcon(IDAIcons.getIconLED("control_wheel"));
			
			lfGroup = new ButtonGroup(); 
			
			// Sorting by name gives an alphabetical menu order no matter how
			// SupportedLaF.instances is ordered; the comparison is a plain, case-sensitive String
			// comparison.
			List<SupportedLaF> sortedLaFs = SupportedLaF.instances.stream().sorted(Comparator.comparing(SupportedLaF::getName)).collect(Collectors.toList());
			
			for (SupportedLaF lf:  sortedLaFs) {
				
				JRadioButtonMenuItem mi =  new JRadioButtonMenuItem(lf.getName());
				// All radio items share one action command, so the controller has to read the
				// item's name, set on the next line, to learn which look and feel was picked.
				mi.setActionCommand(LOOK_AND_FEEL.getKey());
				mi.setName(lf.getName());
				mi.addActionListener(mainController);
				lookAndFeelMenu.add(mi);
				// The ButtonGroup lets at most one look and feel be selected at a time.
				lfGroup.add(mi);
				
			}
			
			// Selects the radio item whose name equals the configured look and feel. If no name
			// matches, no item starts selected. The exact class test ignores every other component
			// type.
			String lfName = LookAndFeelService.getConfiguredLookAndFeel();
			for (Component mc: lookAndFeelMenu.getMenuComponents()) {
				
				if (mc.getClass()==JRadioButtonMenuItem.class && mc.getName().equals(lfName)) {
					((JRadioButtonMenuItem) mc).setSelected(true);
				}
				
			}
		}

		return lookAndFeelMenu;
	}
}
