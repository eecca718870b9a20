package ida.gui.basement;

import ida.base.Env;
import ida.base.IDAIcons;
import ida.base.ReleaseInfos;
import ida.base.gui.basement.UMH;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.core.Application;
import ida.core.ApplicationServices;
import ida.core.IDALicense;
import ida.core.WelcomePanel;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.base_components.BeanIcons;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.gui.external_instruments.ExternalInstrumentsTablePanel;
import ida.gui.open_beans.BeanEditorPanel;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.OpenBeansPanel;
import ida.gui.persistent_objects.instruments.PersistentInstrumentsTablePanel;
import ida.gui.persistent_objects.persons.PersistentPersonsTablePanel;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultControlledCloseable;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.io.appstate.ApplicationState;
import ida.io.persistence.PersistenceMakros;
import ida.properties.PropertyKey;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * This is the main frame of the ida
 * hence, this is the main instrument
 */
public class MainFrame extends JFrame implements PropertyChangeListener, Validatable {

	private static final org.apache.log4j.Logger log = Logger.getLogger(MainFrame.class);

	/**
	 * Trans for the tab title for instruments outside of the default path
	 */
	public static final Trans EXTERNAL_INSTRUMENTS_TAB_NAME = new Trans("EXTERNAL_INSTRUMENTS_TAB_NAME",
			"Externe Instrumente");

	/**
	 * Trans for the tab title for persistent objects
	 */
	public static final Trans PERSISTENT_INSTRUMENTS_TAB_NAME = new Trans("PERSISTENT_INSTRUMENTS_TAB_NAME",
			"Instrumentenverzeichnis");

	/**
	 * Trans for the tab title for persistent persons
	 */
	public static final Trans PERSISTENT_PERSONS_TAB_NAME = new Trans("PERSISTENT_PERSONS_TAB_NAME",
			"Personenverzeichnis");

	/**
	 * Trans for the open instrument tab
	 */
	public static final Trans OPEN_INSTRUMENTS_TAB_NAME = new Trans("OPEN_INSTRUMENTS_TAB_NAME", "Geöffnete Objekte");

	/**
	 * Trans for the tooltip of the tab tfor open instrument
	 */
	public static final Trans OPEN_INSTRUMENTS_TAB_TOOL_TIP = new Trans("OPEN_INSTRUMENTS_TAB_TOOL_TIP",
			"Gruppen & Einzelansicht sowie Bearbeitung geöffneter Instrumente");

	/**
	 * Trans for the tooltip of the instruments tab
	 */
	public static final Trans PERSISTENT_INSTRUMENTS_TAB_TOOL_TIP = new Trans("PERSISTENT_INSTRUMENTS_TAB_TOOL_TIP",
			"Tabelle mit allen gespeicherten/persistenten Instrumenten");

	/**
	 * Trans for the tooltip of the persons tab
	 */
	public static final Trans PERSISTENT_PERSONS_TAB_TOOL_TIP = new Trans("PERSISTENT_PERSONS_TAB_TOOL_TIP",
			"Tabelle mit allen gespeicherten/persistenten Personen");

	/**
	 * Trans for the tooltip of the external instruments tab
	 */
	public static final Trans EXTERNAL_INSTRUMENTS_TAB_TOOL_TIP = new Trans("EXTERNAL_INSTRUMENTS_TAB_TOOL_TIP",
			"Tabelle mit externen Instrumenten");

	public static final Trans REALLY_OPEN = new Trans("REALLY_OPEN", "Wirklich %d Objekte gemeinsam öffnen?");

	/**
	 * support for the closing handling
	 */
	private final DefaultControlledCloseable closeSupport = new DefaultControlledCloseable(this, this);

	/**
	 * container for the validatables in the main window (tabs etc
	 */
	private final ValidatableContainer valCont = new DefaultValidatableContainer(this);

	/**
	 * the controller of this
	 */
	private MainFrameControl mainController;

	/**
	 * the menu bar
	 */
	private MainFrameMenu menu = null;

	/**
	 * the main content
	 */
	private JPanel jContentPane = null;

	/**
	 * The tabs
	 */
	private JTabbedPane mainTabbedPane = null;

	private PersistentInstrumentsTablePanel persistentInstrumentsPanel;
	private PersistentPersonsTablePanel persistentPersonsPanel;
	private ExternalInstrumentsTablePanel sdaPanel;
	private OpenBeansPanel openBeansPanel;

	private int iconSize = 32;

	/**
	 * if we are showing the welcome Panel
	 */
	private WelcomePanel wp;

	/**
	 * an internal buffer for the number of open savable objects
	 */
	private int openInstrumentsCount = -1;

	/**
	 * if the external instruments path should be loaded at application start (if
	 * it exists)
	 */
	private boolean loadExternalInstrumentDir = true;

	private String title;

	/**
	 * create the main frame of the ida
	 */
	public MainFrame() {
		// iconSize is only ever 16, here, or the default 32.
		if (Env.isMac() && ViewConfig.get(VCKeys.LOOK_AND_FEEL).equals("Mac OS X")) {
			iconSize = 16;
		}

		// Validation changes of the container then reach propertyChange and refresh the frame
		// title markers.
		valCont.addValidationStateChangedListener(this);

		initialize();

		// The tabbed pane built by initialize must exist before the welcome tab is added.
		if (Application.getApp().isFirstStart() || ApplicationState.getInstance().isShowWelcomePanel()) {
			addWelcomeTab();
		}
	}

	/**
	 * add the welcome panel as a tab
	 */
	private void addWelcomeTab() {
		wp = new WelcomePanel();
		addTab(wp, WelcomePanel.FIRST_STEPS.getTranslation(), null, null, null);
	}

	/**
	 * recreate the welcome tab if it is shown
	 */
	public void updateWelcomeTab() {
		// Does nothing if no welcome panel was ever shown, or if its tab has been closed.
		if (wp == null) {
			return;
		}
		// only if there is a welcome tab remove it and add it again if needed
		String title = WelcomePanel.FIRST_STEPS.getTranslation();
		int idx = getIndexOfTab(title);
		if (-1 == idx) {
			return;
		}
		getMainTabbedPane().removeTabAt(idx);
		// Re-adding creates a new WelcomePanel and selects its tab.
		addWelcomeTab();
	}

	/**
	 * 
	 * @return the controller of this (directly)
	 */
	public MainFrameControl getController() {
		return mainController;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());

			jContentPane.add(getMainTabbedPane(), BorderLayout.CENTER);

		}
		return jContentPane;
	}

	/**
	 * This method initializes mainTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	public JTabbedPane getMainTabbedPane() {
		if (mainTabbedPane == null) {
			// The field is assigned before the tabs are added because the add methods and
			// getIndexOfTab use mainTabbedPane directly rather than this getter.
			mainTabbedPane = new JTabbedPane(JTabbedPane.TOP);
			mainTabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);

			addPersistentInstrumentsTab();
			addPersistentPersonsTab();

			// Without this the persons tab, which is added last and selects itself, would be the
			// selected one.
			if (ViewConfig.get(VCKeys.INITIAL_VIEW).booleanValue()) {
				showPersistentInstrumentsTab();
			}
		}
		return mainTabbedPane;
	}

	/**
	 * add a component as a tab to the main tabbed pane
	 * 
	 * @param c
	 *            the component to add
	 * @param title
	 *            the title of the component
	 * @param icon
	 *            the icon of the component
	 * @param tooltip
	 *            the tooltip for the tab
	 * @param valCont
	 *            an optional validatable container for the header to perform
	 *            closing
	 */
	public void addTab(Component c, String title, Icon icon, String tooltip, ValidatableContainer valCont) {
		JTabbedPane parent = getMainTabbedPane();
		ClosableTabHeader head = getTabHeader(parent, c, title, valCont);

		head.setIcon(icon);
		head.setToolTipText(tooltip);

		// If the component is already a tab, only its header is replaced and it is selected; no
		// second tab is added.
		int idx = parent.indexOfComponent(c);
		if (idx == -1) {
			parent.addTab(title, icon, c, tooltip);
			log.debug("Added tab " + title);
			idx = parent.indexOfComponent(c);
		}

		if (idx != -1) {
			parent.setTabComponentAt(idx, head);
		}
		try {
			// Throws IllegalArgumentException if the component is not in the pane. This is logged
			// instead of propagated.
			parent.setSelectedComponent(c);
		} catch (IllegalArgumentException e) {
			log.error("could not add tab " + title, e);
		}

	}

	/**
	 * get the tab header for the tab to add
	 * 
	 * @param parent
	 * @param c
	 * @param title
	 * @param valCont
	 * @return
	 */
	protected ClosableTabHeader getTabHeader(JTabbedPane parent, Component c, String title,
			ValidatableContainer valCont) {
		return new ClosableTabHeader(c, parent, title, valCont);
	}

	/**
	 * 
	 * @param count
	 */
	private void setOpenInstrumentsCount(int count) {
		// Starts at -1, so the first reported count, even 0, still refreshes the tab title.
		int oldCount = openInstrumentsCount;
		// only update if something has changed
		if (count != oldCount) {
			openInstrumentsCount = count;
			updateOpenInstrumentsTabTitle();
		}
	}

	/**
	 * update the title of the open beans tab with the count and the change marker
	 */
	private void updateOpenInstrumentsTabTitle() {
		int idx = getIndexOfOpenBeansTab();
		if (idx == -1) {
			return;
		}

		String title = OPEN_INSTRUMENTS_TAB_NAME.getTranslation();
		// A count of 0 adds no suffix. With 3 open and unsaved changes, the title becomes
		// "*Geöffnete Objekte (3)*".
		if (openInstrumentsCount > 0) {
			title += " (" + openInstrumentsCount + ")";
		}
		ValidationState st = getOpenBeansPanel().getValidationState();
		if (!st.equals(ValidationState.NothingChanged)) {
			title = "*" + title + "*";
		}

		mainTabbedPane.setTitleAt(idx, title);
	}

	/**
	 * show the instruments tab
	 */
	public void showPersistentInstrumentsTab() {
		if (setSelectedTab(PERSISTENT_INSTRUMENTS_TAB_NAME.getTranslation())) {
			return;
		}

		addPersistentInstrumentsTab();
	}

	/**
	 * show the persons tab
	 */
	public void showPersistentPersonsTab() {
		if (setSelectedTab(PERSISTENT_PERSONS_TAB_NAME.getTranslation())) {
			return;
		}

		addPersistentPersonsTab();
	}

	/**
	 * only use this method for persons or instruments tab!
	 * 
	 * @param title
	 */
	public boolean setSelectedTab(String title) {
		int idx = getIndexOfTab(title);
		if (idx == -1) {
			return false;
		}

		getMainTabbedPane().setSelectedIndex(idx);
		return true;
	}

	/**
	 * if there is a tab where the title starts with Open_instruments_tab_name
	 * return the index, else return -1 as java does (...throws exception)
	 * 
	 * @return
	 */
	private int getIndexOfOpenBeansTab() {
		return getIndexOfTab(OPEN_INSTRUMENTS_TAB_NAME.getTranslation());
	}

	/**
	 * if there is a tab where the title starts with the one passed return the
	 * index, else return -1 as java does (...throws exception)
	 * 
	 * @param title
	 * @return
	 */
	private int getIndexOfTab(String title) {
		// look for a title starting with the given one first
		for (int i = mainTabbedPane.getTabCount() - 1; i >= 0; i--) {
			// Searches from the last tab backwards, so the highest index wins. A prefix match
			// finds titles with a count suffix, such as "Geöffnete Objekte (3)".
			String tabTitle = mainTabbedPane.getTitleAt(i);
			if (tabTitle.startsWith(title)) {
				return i;
			}
		}
		// could not find (e.g. for welcome panel)? then look only if it contains
		// the title...
		for (int i = mainTabbedPane.getTabCount() - 1; i >= 0; i--) {
			// This pass is needed when the title is wrapped in change markers, such as "*Geöffnete
			// Objekte (3)*", which no longer starts with the plain translation.
			String tabTitle = mainTabbedPane.getTitleAt(i);
			if (tabTitle.contains(title)) {
				return i;
			}
		}
		return -1;
	}

	protected void addPersistentPersonsTab() {
		// A new panel is created each time the tab is added. Its table settings come from the
		// stored application state.
		persistentPersonsPanel = new PersistentPersonsTablePanel();
		PersistenceMakros.getInstance().addPersistenceListener(persistentPersonsPanel);
		persistentPersonsPanel.setTableSettings(ApplicationState.getInstance().getPersonTableSettings());
		String title = PERSISTENT_PERSONS_TAB_NAME.getTranslation();

		ClosableTabHeader header = new ClosableTabHeader(persistentPersonsPanel, mainTabbedPane, title, true, null,
				null) {
			@Override
			protected boolean close() {
				removePersistentTab(PERSISTENT_PERSONS_TAB_NAME);
				// Unchecks the view menu item so the menu matches the removed tab.
				getMenubar().getViewMenu().getShowPersistentPersonsItem().setSelected(false);
				return true;
			}
		};

		// now set the correct icon
		Icon i = null;
		switch (iconSize) {
		case 16:
			i = BeanIcons.PERSONS_ICON16;
			break;
		case 24:
			i = BeanIcons.PERSONS_ICON24;
			break;
		case 32:
			i = BeanIcons.PERSONS_ICON32;
			break;
		default:
			break;
		}
		// Falls back to the 32 pixel icon for any other icon size.
		if (i == null) {
			i = BeanIcons.PERSONS_ICON32;
		}

		// The persons tab goes first, or second when the instruments tab exists, so the
		// instruments tab stays leftmost.
		int idx = 0;
		if (isInstrumentsTabVisible()) {
			idx += 1;
		}

		header.setIcon(i);

		// set the size of the tab header to the icon size
		Dimension d = new Dimension(header.getPreferredSize().width, iconSize);
		header.setPreferredSize(d);
		header.setMinimumSize(d);
		header.setSize(d);

		getPersistentPersonsPanel().setHeader(header); // need to do this after
														// creating the header
														// (above)

		// now we are ready to add the tab
		mainTabbedPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		mainTabbedPane.insertTab(title, i, persistentPersonsPanel, PERSISTENT_PERSONS_TAB_TOOL_TIP.getTranslation(),
				idx);
		mainTabbedPane.setTabComponentAt(getIndexOfTab(title), header);
		mainTabbedPane.setSelectedComponent(persistentPersonsPanel);
	}

	protected void addPersistentInstrumentsTab() {
		persistentInstrumentsPanel = new PersistentInstrumentsTablePanel();
		PersistenceMakros.getInstance().addPersistenceListener(persistentInstrumentsPanel);
		persistentInstrumentsPanel.setTableSettings(ApplicationState.getInstance().getInstrumentTableSettings());
		String title = PERSISTENT_INSTRUMENTS_TAB_NAME.getTranslation();

		ClosableTabHeader header = new ClosableTabHeader(persistentInstrumentsPanel, mainTabbedPane, title, true, null,
				null) {

			@Override
			protected boolean close() {
				removePersistentTab(PERSISTENT_INSTRUMENTS_TAB_NAME);
				getMenubar().getViewMenu().getShowPersistentInstrumentsItem().setSelected(false);
				return true;
			}
		};

		// now set the correct icon
		Icon i = null;
		switch (iconSize) {
		case 16:
			i = BeanIcons.INSTRUMENT_ICON16;
			break;
		case 24:
			i = BeanIcons.INSTRUMENT_ICON24;
			break;
		case 32:
			i = BeanIcons.INSTRUMENT_ICON32;
			break;
		default:
			break;
		}
		if (i == null) {
			i = BeanIcons.INSTRUMENT_ICON32;
		}
		header.setIcon(i);
		header.setPreferredSize(new Dimension(header.getPreferredSize().width, iconSize));

		getPersistentInstrumentsPanel().setHeader(header); // need to do this
															// after creating
															// the header
															// (above)

		// now we are ready to add the tab
		mainTabbedPane.insertTab(title, i, persistentInstrumentsPanel,
				PERSISTENT_INSTRUMENTS_TAB_TOOL_TIP.getTranslation(), 0);
		// The index is looked up by title because inserting at 0 shifts all other tabs.
		mainTabbedPane.setTabComponentAt(getIndexOfTab(title), header);
		mainTabbedPane.setSelectedComponent(persistentInstrumentsPanel);
	}

	/**
	 * remove the persistent persons or instruments tab
	 */
	protected void removePersistentTab(Trans tabName) {
		removeTab(tabName.getTranslation());
	}

	/**
	 * if the instruments default panel is visible
	 * 
	 * @return
	 */
	public boolean isExternalInstrumentsTabVisible() {
		return isTabVisible(EXTERNAL_INSTRUMENTS_TAB_NAME.getTranslation());
	}

	/**
	 * add the external instruments tab
	 */
	public void addExternalInstrumentsTab() {
		Component tabComponent = getExternalInstrumentsPanel();
		String title = EXTERNAL_INSTRUMENTS_TAB_NAME.getTranslation();
		ClosableTabHeader header = new ClosableTabHeader(tabComponent, mainTabbedPane, title, true, null, null) {
			@Override
			protected boolean close() {
				removeExternalInstrumentsTab();
				return true;
			}
		};
		// Always uses the 32 pixel icon, while the header height still follows iconSize.
		Icon i = BeanIcons.INSTRUMENT_EMPTY_ICON32;
		header.setIcon(i);
		header.setPreferredSize(new Dimension(header.getPreferredSize().width, iconSize));
		// Appended at the end, unlike the persistent tabs, which are inserted at fixed positions.
		mainTabbedPane.addTab(title, i, tabComponent, EXTERNAL_INSTRUMENTS_TAB_TOOL_TIP.getTranslation());

		int idx = getIndexOfTab(title);
		mainTabbedPane.setTabComponentAt(idx, header);
		mainTabbedPane.setSelectedComponent(tabComponent);
	}

	/**
	 * remove that tab and set the menu item to unchecked
	 */
	protected void removeExternalInstrumentsTab() {
		getMenubar().getViewMenu().getShowExternalFolderItem().setSelected(false);
		removeTab(EXTERNAL_INSTRUMENTS_TAB_NAME.getTranslation());
	}

	/**
	 * add the open beans panel
	 */
	protected void addOpenBeansTab() {
		Component tabComponent = getOpenBeansPanel();
		String title = OPEN_INSTRUMENTS_TAB_NAME.getTranslation();
		ClosableTabHeader header = new ClosableTabHeader(tabComponent, mainTabbedPane, title, true, null, null) {

			@Override
			protected boolean close() {
				// The instruments are cleared only when the default close returns true; otherwise
				// the tab and its contents stay.
				if (super.close()) {
					getOpenBeansPanel().clearBeans();
					return true;
				}
				return false;
			}

		};

		Icon i;

		if (iconSize == 16) {
			i = IDAIcons.getIcon("open16px.png");
		} else {
			i = IDAIcons.getIcon("open32px.png");
		}

		mainTabbedPane.addTab(title, i, tabComponent, OPEN_INSTRUMENTS_TAB_TOOL_TIP.getTranslation());
		header.setIcon(i);

		int idx = getIndexOfTab(title);
		mainTabbedPane.setTabComponentAt(idx, header);

	}

	/**
	 * remove the open beans tab
	 */
	public void removeOpenBeansTab() {
		// Removed by component rather than title, so a count suffix or change marker in the title
		// does not matter.
		mainTabbedPane.remove(getOpenBeansPanel());
	}

	/**
	 * remove the tab with that title
	 * 
	 * @param title
	 */
	private void removeTab(String title) {
		int idx = getIndexOfTab(title);
		if (idx == -1) {
			return;
		}
		mainTabbedPane.removeTabAt(idx);
	}

	/**
	 * if there is a tab with that title
	 * 
	 * @param title
	 * @return
	 */
	private boolean isTabVisible(String title) {
		return getIndexOfTab(title) != -1;
	}

	/**
	 * This method initializes openBeansPanel
	 * 
	 * @return ida.gui.open_beans.OpenBeansPanel
	 */
	private OpenBeansPanel getOpenBeansPanel() {
		if (openBeansPanel == null) {
			// Listeners and the entry in valCont are registered only on first creation, so they
			// are never added twice.
			openBeansPanel = new OpenBeansPanel(OPEN_INSTRUMENTS_TAB_NAME.getTranslation());
			openBeansPanel.setName(OPEN_INSTRUMENTS_TAB_NAME.getTranslation());
			// The property name must match the one checked in propertyChange, or the count in the
			// tab title is never updated.
			openBeansPanel.addPropertyChangeListener(OpenBeansPanel.OPEN_OBJECTS_AMOUNT_PROPERTY_NAME, this);
			valCont.addValidatable(openBeansPanel);
			openBeansPanel.addValidationStateChangedListener(this);
		}
		return openBeansPanel;
	}

	/**
	 * This method initializes sdaPanel
	 * 
	 * @return ida.gui.external_instruments.ExternalInstrumentsTablePanel
	 */
	public ExternalInstrumentsTablePanel getExternalInstrumentsPanel() {
		if (sdaPanel == null) {
			// The flag is read only when the panel is first created; later calls to
			// setLoadExternalInstrumentDir do not affect an existing panel.
			sdaPanel = new ExternalInstrumentsTablePanel(loadExternalInstrumentDir);
		}
		return sdaPanel;
	}

	/**
	 * 
	 * @param loadExternalInstrumentDir
	 */
	public void setLoadExternalInstrumentDir(boolean loadExternalInstrumentDir) {
		this.loadExternalInstrumentDir = loadExternalInstrumentDir;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		// The controller must exist before getMenubar below, which passes it to the menu, and
		// before it is registered as window listener.
		mainController = new MainFrameControl(this);

		setIconImage(IDAIcons.getIconImage("icons/instruments/violinicon48.png"));

		updateTitleText();
		this.setJMenuBar(getMenubar());
		this.setContentPane(getJContentPane());

		// size the frame to fit the widest table or filter panel
		List<JComponent> components = new ArrayList<JComponent>();
		// These getters return non-null panels only because setContentPane above has already built
		// the tabbed pane, which adds both persistent tabs. Moving this sizing before it would
		// fail on null panels.
		for ( DefaultPropertyObjectTablePanel<?> tablePanel : new DefaultPropertyObjectTablePanel<?>[]{getPersistentPersonsPanel(), getPersistentInstrumentsPanel()})
		{
			components.add(tablePanel);
			components.add(tablePanel.getFilterPanel());
			components.add(tablePanel.getFilterPanel().getDefaultFilterPanel());
		}
		getPersistentPersonsPanel().getFilterPanel();
		// The list always holds six components, so max() is never empty.
		int fpw = components.stream().mapToInt(c -> c.getPreferredSize().width).max().getAsInt();
		int reqWidth = fpw + 100;
		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int maxWidth = (int) d.getWidth();
		
		// The frame is the widest preferred width plus 100, capped at the screen width, and the
		// screen height minus 100. For example, a 1920x1080 screen with a widest panel of 1500
		// gives a 1600x980 frame placed at (160, 50).
		this.setSize(Math.min(reqWidth, maxWidth), d.height - 100);

		this.setLocation((d.width - this.getSize().width) / 2, (d.height - this.getSize().height) / 2);

		this.setResizable(true);
		this.toFront();
		// A close request does nothing by itself; closing is left to mainController, registered as
		// window listener below.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.addWindowListener(mainController);
	}

	/**
	 * build the title text from software name, license, registration and admin
	 * level
	 */
	public void updateTitleText() {
		StringBuilder title = new StringBuilder(ReleaseInfos.SOFTWARE_NAME.getTranslation());

		// A non-null remaining day count marks a test version in the title.
		if (IDALicense.getInstance().getDaysRemain() != null) {
			title.append(" - ").append(ProgramInfoDialog.TEST_VERSION.getTranslation());
		}
		String regInfoString = ProgramInfoDialog.getRegInfoString();
		if (!regInfoString.isBlank()) {
			title.append(" ").append(regInfoString);
		}
		int al = ApplicationServices.getAdminLevel();
		if (ApplicationServices.getAdminLevel() >= 1) {
			title.append(" - ADMIN MODE level ").append(al);
		}

		this.title = title.toString();

		// Applies change markers to the new base title.
		updateTitle();
	}

	/**
	 * This method initializes menu
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private MainFrameMenu getMenubar() {
		if (menu == null) {
			menu = new MainFrameMenu(mainController);
		}
		return menu;
	}

	/**
	 * the close method for members of the application only close after
	 * controlling unsaved stuff!
	 */
	public void close() {
		dispose();
	}

	/**
	 * open the bean for infos
	 * 
	 * @param bean
	 * @param key
	 * @param linkedBean
	 */
	public void openBean(IDABean bean, PropertyKey<?> key, IDABean linkedBean) {
		if (bean == null) {
			return;
		}
		BeanPanel<IDABean> bp = getOpenBeansPanel().getBeanComponent(bean);
		if (bp == null) {
			return;
		}
		bp.openTasks(BeanPart.PROPERTIES);
		if (key != null) {
			// The key is shown in the editor of each bean held by the panel.
			for (int i = 0; i < bp.getBeans().length; i++) {
				BeanEditorPanel<?> ep = bp.getInfosBeanEditorPanel(i);
				ep.showKey(key, linkedBean);
			}
		}
		getOpenBeansPanel().setBean(bean);
		showOpenBeansTab();
	}

	/**
	 * 
	 * @param bean
	 * @param beanPart
	 */
	public void openBean(IDABean bean, BeanPart beanPart) {
		if (bean == null) {
			return;
		}
		BeanPanel<IDABean> bp = getOpenBeansPanel().getBeanComponent(bean);
		if (bp == null) {
			return;
		}
		bp.openTasks(beanPart);
		getOpenBeansPanel().setBean(bean);
		showOpenBeansTab();

	}

	/**
	 * open the bean for images
	 * 
	 * @param bean
	 */
	public void openBeanPhotoAlbum(IDABean bean) {
		if (bean == null) {
			return;
		}
		BeanPanel<IDABean> bp = getOpenBeansPanel().getBeanComponent(bean);
		if (bp == null) {
			return;
		}
		bp.openTasks(BeanPart.PHOTOS);
		getOpenBeansPanel().setBean(bean);
		showOpenBeansTab();
	}

	/**
	 * bring all needed elements to front
	 */
	public void openBeans(IDABean... beans) {
		if (beans == null || beans.length == 0) {
			return;
		}

		// Up to 10 objects open without asking; more need confirmation.
		if (beans.length > 10) {
			if (!reallyOpen(beans.length)) {
				return;
			}
		}

		// open all... collect at the end the last one only
		IDABean lastLoaded = null;
		// Every bean is opened, but only the last one that got a panel is shown. If none did, the
		// tab is neither added nor selected.
		for (IDABean bean : beans) {
			BeanPanel<?> bp = getOpenBeansPanel().getBeanComponent(bean);
			if (bp != null) {
				lastLoaded = bean;
			}
		}
		if (lastLoaded == null) {
			return;
		}
		getOpenBeansPanel().setBean(lastLoaded);
		showOpenBeansTab();
	}

	/**
	 * 
	 * @param length
	 * @return
	 */
	private boolean reallyOpen(int length) {
		return UMH.askBool(REALLY_OPEN.getTranslation(length));
	}

	/**
	 * add the open beans tab if needed and select it
	 */
	private void showOpenBeansTab() {
		int idx = getIndexOfOpenBeansTab();
		if (idx == -1) {
			addOpenBeansTab();
			updateOpenInstrumentsTabTitle();
		}

		// The panel was created by getIndexOfOpenBeansTab or addOpenBeansTab, so it is in the pane
		// here.
		mainTabbedPane.setSelectedComponent(getOpenBeansPanel());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Object nv = evt.getNewValue();
		// Events from the open beans panel update only the tab title. Validation changes from any
		// other source update the frame title.
		if (getOpenBeansPanel() == evt.getSource()) {
			if (evt.getPropertyName().equals(OpenBeansPanel.OPEN_OBJECTS_AMOUNT_PROPERTY_NAME)) {
				// A missing or non-Integer value is counted as 0 open objects.
				if (!(nv instanceof Integer)) {
					nv = 0;
				}
				setOpenInstrumentsCount((Integer) nv);
			} else if (evt.getPropertyName().equals(VALIDATION_STATE_PROPERTY)) {
				updateOpenInstrumentsTabTitle();
			}
		} else {
			if (evt.getPropertyName().equals(VALIDATION_STATE_PROPERTY)) {
				updateTitle();
			}
		}

	}

	@Override
	public void setTitle(String newTitle) {
		// The stored title is kept without change markers. updateTitle derives the displayed one
		// from it.
		String oldTitle = title;
		title = newTitle;
		if (oldTitle == null || !oldTitle.equals(newTitle)) {
			updateTitle();
		}
	}

	/**
	 * set the frame title, marked if something has changed
	 */
	private void updateTitle() {
		ValidationState vs = getValidationState();
		String stitle = title;
		if (!ValidationState.NothingChanged.equals(vs)) {
			stitle = "*" + stitle + "*";
		}
		// This calls super so that the marked text does not overwrite the stored title; otherwise
		// every refresh would add another pair of asterisks.
		super.setTitle(stitle);
	}

	@Override
	public void startValidating() {
		valCont.startValidating();
	}

	@Override
	public ValidationState getValidationState() {
		return valCont.getValidationState();
	}

	@Override
	public String getChangesInformationMessage() {
		return valCont.getChangesInformationMessage();
	}

	@Override
	public boolean undo() {
		return valCont.undo();
	}

	@Override
	public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		valCont.addValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		return valCont.removeValidationStateChangedListener(validationStateChangedListener);
	}

	/**
	 * center the window (typically dialog) on mainframe
	 * 
	 * @param window
	 */
	public void centerWindow(Window window) {
		int mX = this.getX() + this.getWidth() / 2;
		int mY = this.getY() + this.getHeight() / 2;

		// Uses the window's current size, so the window should be sized before it is centered.
		window.setLocation(mX - window.getWidth() / 2, mY - window.getHeight() / 2);
	}

	@Override
	public String getValidationDisplayName() {
		return null;
	}

	@Override
	public boolean checkLeaveOk() {
		return closeSupport.checkLeaveOk();
	}

	/**
	 * 
	 * @return
	 */
	public ValidatableContainer getValidatableContainer() {
		return valCont;
	}

	@Override
	public Set<IDABean> saveToBeans() {
		return valCont.saveToBeans();
	}

	/**
	 * 
	 * @return if the selected tab is the person tab
	 */
	public boolean isPersonTabSelected() {
		// Compares identity with the current panel field, which is replaced each time the tab is
		// added again.
		return getMainTabbedPane().getSelectedComponent() == getPersistentPersonsPanel();
	}

	/**
	 * 
	 * @return if the selected tab is the instrument tab
	 */
	public boolean isInstrumentsTabSelected() {
		return getMainTabbedPane().getSelectedComponent() == getPersistentInstrumentsPanel();
	}

	/**
	 * if such a tab exists
	 * 
	 * @param tabName
	 * @return
	 */
	public boolean isTabVisible(Trans tabName) {
		return isTabVisible(tabName.getTranslation());
	}

	/**
	 * if there is a persistent instruments tab
	 * 
	 * @return
	 */
	public boolean isInstrumentsTabVisible() {
		return isTabVisible(PERSISTENT_INSTRUMENTS_TAB_NAME);
	}

	/**
	 * if there is a persistent persons tab
	 * 
	 * @return
	 */
	public boolean isPersonTabVisible() {
		return isTabVisible(PERSISTENT_PERSONS_TAB_NAME);
	}

	/**
	 * 
	 * @return
	 */
	public PersistentInstrumentsTablePanel getPersistentInstrumentsPanel() {
		return persistentInstrumentsPanel;
	}

	/**
	 * @return the persistentPersonsPanel
	 */
	public PersistentPersonsTablePanel getPersistentPersonsPanel() {
		return persistentPersonsPanel;
	}
}
