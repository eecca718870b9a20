/*
 * Table panel that adds standard delete, open, export and invert-selection actions, a right-click
 * popup, and opening by Enter or double click on top of the base property-object panel. Actions
 * marked as menu actions that also have text go into the popup, and every enablement change is
 * mirrored onto each action's menu items. It can start background loads of missing bean parts,
 * passing each new loader thread the previous one. It also offers group assignment, ID changes,
 * and saving or restoring filter and sort settings.
 */
package ida.gui.base_components.property_table;

import ida.base.IDAIcons;
import ida.base.gui.base_components.IDAAction;
import ida.base.gui.base_components.IDAActionSingle;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDChanger;
import ida.data.PropertyObjectDefinition;
import ida.gui.persistent_objects.PropertyObjectBodyDataLoader;
import ida.gui.persistent_objects.SwingWorkerRunnable;
import ida.io.persistence.PersistenceMakros;
import ida.properties.PropertyKey;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.RowSorter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import tf.base.Trans;

/**
 * Default ida.PropertyObjektTablePanel with columns provided by model and filler panel below table.
 * 
 *
 * @param <PO> type of elements
 */
public abstract class DefaultPropertyObjectTablePanel<PO extends IDABean> extends AbstractPropertyObjectTablePanel<PO> {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/* ACTION TEXTS */

	/**
	 * exportieren
	 */
	protected static final Trans EXPORT = new Trans("EXPORT", "Exportieren..."); //$NON-NLS-1$
	/**
	 * verstecken
	 */
	protected static final Trans HIDE = new Trans("HIDE", "Verstecken"); //$NON-NLS-1$
	/**
	 * Zeitweilig verstecken/ausblenden (Anzeige im Filter)
	 */
	protected static final Trans HIDE_DESC = new Trans("HIDE_DESC", "Zeitweilig verstecken/ausblenden (Anzeige im Filter)"); //$NON-NLS-1$
	/**
	 * öffnen
	 */
	protected static final Trans OPEN_BEANS = new Trans("OPEN_BEANS", "Öffnen"); //$NON-NLS-1$
	/**
	 * löschen
	 */
	protected static final Trans DELETEALL = new Trans("DELETEALL", "Löschen"); //$NON-NLS-1$
	/**
	 * Selektion invertieren
	 */
	protected static final Trans INVERT_SELECTION = new Trans("INVERT_SELECTION", "Selektion invertieren"); //$NON-NLS-1$

	/**
	 * Öffnet Dialog zum Export aller selektierten Objekte
	 */
	protected static final Trans EXPORT_DESC = new Trans("EXPORT_DESC", "Öffnet Dialog zum Export aller selektierten Objekte"); //$NON-NLS-1$

	/* ACTION DESCRIPTIONS */

	/**
	 * Alle selektierten Instrumente löschen (incl. Dateien auf Festplatte)
	 */
	private static final Trans DELETEALL_DESC = new Trans("DELETEALL_DESC", "Alle selektierten Instrumente löschen (incl. Dateien auf Festplatte)"); //$NON-NLS-1$
	/**
	 * Öffnen aller selektierten Objekte in Datenansicht.
	 */
	private static final Trans OPEN_BEANS_DESC = new Trans("OPEN_BEANS_DESC", "Öffnen aller selektierten Objekte in Datenansicht."); //$NON-NLS-1$

	/* DIALOG TEXTS */

	private static final Trans GROUP_NAME_MESSAGE = new Trans("GROUP_NAME_MESSAGE", "%s Objekte ausgewählt. Gruppenname?"); //$NON-NLS-1$
	private static final Trans GROUP_NAME_TITLE = new Trans("GROUP_NAME_TITLE", "Gruppenname?"); //$NON-NLS-1$

	/**
	 * Keys of actions provided by plugins
	 *
	 * @return Keys of actions provided by plugins
	 */
	protected List<String> getPluginActionKeys() {
		// Created lazily; keys added here are also toggled by updateActionEnabilities.
		if (pluginActionKeys == null) {
			pluginActionKeys = new ArrayList<>(1);
		}
		return pluginActionKeys;
	}

	/**
	 * Public and set directly by the filter panel once a filter-driven load finishes; false means
	 * some rows may still lack parts.
	 */
	public boolean allDataLoaded = false;

	private List<String> pluginActionKeys;

	/**
	 * Ctor.
	 * 
	 * @param poDef Definition of property objects
	 */
	public DefaultPropertyObjectTablePanel(PropertyObjectDefinition poDef) {
		super(poDef);
	}

	@Override
	protected void setActionEnabled(String actionCommand, boolean enabled) {
		// Besides the base handling, keeps the action's two menu items in step, so a disabled
		// action is also greyed out in menus and the popup.
		super.setActionEnabled(actionCommand, enabled);
		JMenuItem item = getMenuItem1(actionCommand);
		if (item != null) {
			item.setEnabled(enabled);
		}
		JMenuItem item2 = getMenuItem2(actionCommand);
		if (item2 != null) {
			item2.setEnabled(enabled);
		}
	}

	/**
	 * @return menuItem1 of action (first) if there is one, else null.
	 */
	private JMenuItem getMenuItem1(String actionCommand) {
		// Returns null for a command with no registered action, which the caller treats as having
		// no item.
		IDAAction action = actionList.get(actionCommand);
		return action == null ? null : action.getMenuItem1();
	}

	/**
	 * @return menuItem2 of action (second) if there is one, else null.
	 */
	private JMenuItem getMenuItem2(String actionCommand) {
		IDAAction action = actionList.get(actionCommand);
		return action == null ? null : action.getMenuItem2();
	}

	/**
	 * Popup menu of elements table
	 */
	private JPopupMenu tablePopup;

	/**
	 * The popup and its mouse listener are created together on the first call, so the listener is
	 * attached to the table only once.
	 */
	private JPopupMenu getTablePopup() {
		if (tablePopup == null) {
			tablePopup = new JPopupMenu();
			table.addMouseListener(new MouseAdapter() {

				/**
				 * Popup anzeigen
				 * 
				 * @param e MouseEvent..
				 */
				public void checkPopup(MouseEvent e) {
					// Swing reports the popup trigger on press on some platforms and on release on
					// others, which is why both handlers call this.
					if (e.isPopupTrigger()) {
						if (e.getButton() == MouseEvent.BUTTON3) {

							final int row = table.rowAtPoint(new Point(e.getX(), e.getY()));
							// A right click adds the row under the pointer to the current
							// selection rather than replacing it.
							table.getSelectionModel().addSelectionInterval(row, row);
						}

						tablePopup.show(e.getComponent(), e.getX(), e.getY());
					}
				}

				/**
				 * Action auf Doppelclick
				 * 
				 * @param e MouseEvent..
				 */
				public void mouseClicked(MouseEvent e) {

					// A double or later click opens the selection the same way as the Open button.
					if (e.getClickCount() >= 2) {
						rowAction();
					}
				}

				/**
				 * Popup anzeigen
				 * 
				 * @param e MouseEvent..
				 */
				public void mousePressed(MouseEvent e) {
					checkPopup(e);
				}

				/**
				 * Popup anzeigen
				 * 
				 * @param e MouseEvent..
				 */
				public void mouseReleased(MouseEvent e) {
					checkPopup(e);
				}
			});
		}
		return tablePopup;
	}

	/**
	 * Open selected instruments.
	 */
	protected void rowAction() {
		// Opening goes through the Open button's click, so it runs that button's listener and does
		// nothing when the button is absent.
		JButton b = getButton(OPEN_BEANS.getKey());
		if (b != null) {
			b.doClick();
		}
	}

	/**
	 * Return current actions.
	 * 
	 * @return list of actions
	 */
	@Override
	protected List<IDAAction> getActions() {
		List<IDAAction> actions = super.getActions();
		// The base may return null; the list is then created here before the four standard actions
		// are appended.
		if (actions == null) {
			actions = new ArrayList<IDAAction>(3);
		}
		actions.add(getDeleteAction());
		actions.add(getOpenAction());
		actions.add(getExportAction());
		actions.add(getInvertSelectionAction());
		return actions;
	}

	/**
	 * Create delete action.
	 * 
	 * @return IDAAction delete
	 */
	protected IDAAction getDeleteAction() {
		IDAActionSingle as = new IDAActionSingle();
		as.setText(DELETEALL);
		as.setDescriptionStr(DELETEALL_DESC.getTranslation());
		as.setIcon(IDAIcons.getIconJLF("Delete16"));
		as.setMnemonic(KeyEvent.VK_L);
		// Not a menu action, so addAction keeps delete out of the popup menu.
		as.setMenuAction(false);
		as.setActionListener(controller);
		return as;
	}

	/**
	 * Create invert selection action.
	 * 
	 * @return IDAAction invert selection
	 */
	protected IDAAction getInvertSelectionAction() {
		// No text is set, so although this is a menu action, addAction does not add it to the
		// popup; it appears only as a 20 by 20 button.
		IDAActionSingle is = new IDAActionSingle();
		is.setDescriptionStr(INVERT_SELECTION.getTranslation());
		is.setActionCommand(INVERT_SELECTION.getKey());
		is.setIcon(IDAIcons.getIcon("relationships-20.png"));
		is.setMenuAction(true);
		is.setActionListener(controller);
		is.getButton().setSize(20, 20);
		is.getButton().setPreferredSize(new Dimension(20, 20));
		return is;
	}

	/**
	 * Create open action.
	 * 
	 * @return IDAAction open
	 */
	protected IDAAction getOpenAction() {
		IDAActionSingle as = new IDAActionSingle();
		as.setText(OPEN_BEANS);
		as.setDescriptionStr(OPEN_BEANS_DESC.getTranslation());
		as.setIcon(IDAIcons.getIconJLF("FindAgain16"));
		as.setMnemonic(KeyEvent.VK_O);
		as.setMenuAction(true);
		as.setActionListener(controller);
		return as;
	}

	/**
	 * Create export action.
	 * 
	 * @return IDAAction export
	 */
	protected IDAAction getExportAction() {
		IDAActionSingle as = new IDAActionSingle();
		as.setText(EXPORT);
		as.setDescriptionStr(EXPORT_DESC.getTranslation());
		as.setIcon(IDAIcons.getIconJLF("SaveAs16"));
		as.setMnemonic(KeyEvent.VK_E);
		as.setMenuAction(true);
		as.setActionListener(controller);
		return as;
	}

	@Override
	public void addAction(IDAAction action) {
		// Only menu actions that also have text are added to the popup; every action is still
		// registered with the base panel.
		if (action.isMenuAction() && action.getText() != null) {
			getTablePopup().add(action.getMenuItem2());
		}
		super.addAction(action);
	}

	@Override
	protected void initTable() {
		super.initTable();
		// Attaches the popup and, through getTablePopup, the mouse listener; Enter then opens the
		// selection like a double click.
		table.add(getTablePopup());

		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					rowAction();
				}
			}
		});
	}

	@Override
	protected boolean updateActionEnabilities() {
		// The base result decides enablement alike for delete, open, export, hide and each plugin
		// action, and is returned unchanged.
		boolean enabled = super.updateActionEnabilities();
		setActionEnabled(DELETEALL.getKey(), enabled);
		setActionEnabled(OPEN_BEANS.getKey(), enabled);
		setActionEnabled(EXPORT.getKey(), enabled);
		setActionEnabled(HIDE.getKey(), enabled);

		for (String actionKey: getPluginActionKeys()) {
			setActionEnabled(actionKey, enabled);
		}
		return enabled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ida.gui.base_components.property_table.AbstractPropertyObjectTablePanel#finishProgress()
	 */
	@Override
	public void finishProgress() {
		// Refreshes action enablement once the base progress handling has finished.
		super.finishProgress();
		updateActionEnabilities();
	}


	public PropertyObjectBodyDataLoader<PO> prepareDataLoad(PO[] onlyHeader, BeanPart[] parts) {
		// Copies the array into a list and delegates to the list variant.
		List<PO> list = new ArrayList<>(onlyHeader.length);
		list.addAll(Arrays.asList(onlyHeader));
		return prepareDataLoad(list, parts);
	}

	public PropertyObjectBodyDataLoader<PO> prepareDataLoad(List<PO> toLoad, BeanPart[] partsToLoad) {
		// Disables starting a filter while the load is pending; a caller such as the instrument
		// filter panel re-enables it when the load finishes.
		getFilterPanel().setFilterStartEnabled(false);
		PropertyObjectBodyDataLoader<PO> loader = new PropertyObjectBodyDataLoader<>(getTable().getModel(), toLoad, partsToLoad);
		// The panel itself listens to the loader's progress, so its finishProgress refreshes
		// enablement when the load ends.
		loader.addListener(this);
		return loader;
	}

	/**
	 * Thread of the most recent load; each new load receives it, linking successive loads.
	 */
	Thread lastThread = null;

	public void startDataLoad(PropertyObjectBodyDataLoader<PO> loader) {
		// The previous thread is handed to the new runnable before the field is overwritten with
		// the new thread.
		lastThread = new Thread(new SwingWorkerRunnable(loader, lastThread, "PropertyObjectBodyDataLoader"));
		lastThread.start();
	}

	public boolean isAllDataLoaded() {
		return allDataLoaded;
	}

	@Override
	protected String getObjectName() {
		return null;
	}

	@Override
	protected DefaultPropertyObjectTablePanelController<PO> createController() {
		return null;
	}

	@Override
	public void startUp() {
		// does nothing, is only overwritten in some classes
	}

	public void setPrefix() {
		IDABean[] beans = getSelectedObjects();
		new IDChanger(beans).setPrefix();
	}

	public void addIDNr() {
		IDABean[] beans = getSelectedObjects();
		new IDChanger(beans).addNr();
	}

	protected void groupAssignment(PropertyKey<String> groupsKey) {
		IDABean[] beans = getSelectedObjects();
		// Does nothing when nothing is selected.
		if (beans == null || beans.length == 0) {
			return;
		}
		// The message shows the selection count; for 3 selected beans the %s becomes 3.
		String message = GROUP_NAME_MESSAGE.getTranslation(new Object[]{beans.length});
		String title = GROUP_NAME_TITLE.getTranslation();
		int messageType = JOptionPane.QUESTION_MESSAGE;
		String groupName = JOptionPane.showInputDialog(this, message, title, messageType);
		// Cancel yields null and blank input is ignored, so no bean is changed in either case.
		if (groupName == null || groupName.trim().isEmpty()) {
			return;
		}
		for (IDABean bean : beans) {
			// Groups are stored as one comma-separated string under the given key.
			String groups = bean.getPropertyValue(groupsKey, true);
			// Entries are trimmed before comparison: with groups "A, B" and name "B" the bean is
			// skipped, while with name "C" the value becomes "A, B,C".
			if (groups != null) {
				// skip beans already in the group (comma separated list)
				if (Arrays.stream(groups.split(",")).anyMatch(g -> g.trim().equals(groupName))) {
					continue;
				}
				groups = groups + "," + groupName;
			} else {
				groups = groupName;
			}
			bean.setPropertyValue(groupsKey, groups);
			// Each changed bean is saved at once, with only its properties part; skipped beans are
			// not saved.
			PersistenceMakros.getInstance().saveBean(bean, false, new BeanPart[]{BeanPart.PROPERTIES});
		}
	}

	@SuppressWarnings("unchecked")
	public POTableSettings getTableSettings() {
		POTableSettings settings = new POTableSettings();
		settings.setFilterSettings(getFilterPanel().getFilterSettings());
		// column into PO property key map
		Map<String, String> propertyKeyMap = new HashMap<>();
		// Maps column names to property names, so only columns backed by a property key can be
		// stored.
		for (PropertyColumn<?, ?> col : getStaticColumns()) {
			if (col.getKey() != null) {
				propertyKeyMap.put(col.getName(), col.getKey().getPropertyName());
			}
		}
		List<POTableSettings.POColumnSettings> columns = new ArrayList<>();
		TableColumnModel colModel = getTable().getColumnModel();
		// Walks the column model in its current view order, so the saved columns keep the order
		// shown on screen.
		for (int i = 0 ; i < colModel.getColumnCount() ; i++) {
			TableColumn col = colModel.getColumn(i);
			POTableSettings.POColumnSettings colSets = new POTableSettings.POColumnSettings();
			// according to documentation of column identifier:
			// it can simply be set to the table column name
			Object identifier = col.getIdentifier();
			if (identifier != null) {
				String propertyName = propertyKeyMap.get(identifier.toString());
				// Columns whose identifier is not in the map, such as ones without a property key,
				// are left out of the settings.
				if (propertyName != null) {
					colSets.setPropertyKey(propertyName);
					colSets.setWidth(col.getWidth());
					columns.add(colSets);
				}
			}
		}
		settings.setColumns(columns);
		// Sort keys the table cannot convert come back null and are dropped; an empty result
		// leaves the settings without sort keys.
		List<? extends RowSorter.SortKey> rowSortKeys = getTable().getRowSorter().getSortKeys();
		if (rowSortKeys != null) {
			List<POTableSettings.SortKey> sortKeys = rowSortKeys.stream()
				.map(getTable()::toPropertyObjectSortKey)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
			if (!sortKeys.isEmpty()) {
				settings.setSortKeys(sortKeys);
			}
		}
		return settings;
	}

	public void setTableSettings(POTableSettings tableSettings) {
		// Applies filter and sort settings when present; null settings, or null parts of them,
		// leave the current state unchanged.
		if (tableSettings != null) {
			if (tableSettings.getFilterSettings() != null) {
				getFilterPanel().setFilterSettings(tableSettings.getFilterSettings());
			}
			if (tableSettings.getSortKeys() != null) {
				getTable().setSortKeys(tableSettings.getSortKeys());
			}
		}
	}

	// column widths are not applied
}
