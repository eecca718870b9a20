/*
 * Builds a Swing panel that shows the beans of one property-object definition in a sortable,
 * filterable, multi-selection table, with a filter panel above, a status row with progress widgets
 * and row counts, and a row of action buttons below. The constructor fixes the setup order: the
 * controller is created, the layout and lazily built child panels are assembled, actions are
 * registered into a command map and the button row, and filter settings may be copied from a
 * parent panel. Columns come from the definition's property groups, are narrowed for external and
 * small tables, and each gets a renderer and a sort comparator chosen by property type. Data
 * loaders report through the DataLoaderListener callbacks, which drive the progress widgets and
 * refresh the counts label, and the cancel button cancels whatever worker was last passed to
 * setCurrentTableLoader.
 */
package ida.gui.base_components.property_table;

import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.base.gui.base_components.IDAAction;
import ida.base.gui.base_components.IDAActionGroup;
import ida.base.gui.base_components.IDAActionSingle;
import ida.data.IDABean;
import ida.data.PropertyObjectDefinition;
import ida.gui.base_components.IDAStringComparator;
import ida.gui.base_components.IDStringNrComparable;
import ida.gui.base_components.NumberStringComparator;
import ida.gui.basement.ClosableTabHeader;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.gui.tools.Interval;
import ida.gui.tools.IntervalCalculator;
import ida.gui.tools.PropertyObjectsTableCellRenderer;
import ida.properties.DefaultPropertyGroupDefinition;
import ida.properties.PropertyKey;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Base panel for representing tables. <br>
 * <ul>
 * <li/>it contains one {@link PropertyObjectTable}
 * <li/>has a {@link AbstractPropertyObjectTableFilterPanel}
 * <li/>a button panel with buttons which are editable by {@link #addAction(IDAAction)}, and
 * {@link #setActionEnabled(String, boolean)}
 * </ul>
 * <br>
 * 
 * @param <PO>
 *            the PropertyObject beanclass, which is represented by this tabel
 */
public abstract class AbstractPropertyObjectTablePanel<PO extends IDABean>
		extends JPanel implements DataLoaderListener {
	/**
	 * Used for trace timing in setSelectedViewIdxs and an info line in initTable.
	 */
	private static final Logger log = Logger.getLogger(AbstractPropertyObjectTablePanel.class);

	private static final long serialVersionUID = 1L;
	// Panel translations
	private static final Trans SELECTED = new Trans("SELECTED", "Selektiert: %d/%d");

	/**
	 * Takes three counts in the order total model rows, rows shown after filtering, selected rows;
	 * used only when filtering hides rows.
	 */
	private static final Trans AMOUNT_INFO_FILTERED = new Trans("INSTRUMENT_AMOUNT_INFO_FILTERED", "G: %d, F: %d, S: %d");
	private static final Trans AMOUNT_INFO_TOOLTIP = new Trans("INSTRUMENT_AMOUNT_INFO_TOOLTIP", "G=Gesamt (Anzahl aller Zeilen vor dem Filtern)\nF=Filter (Anzahl aller angezeigten Instrumente bzw. nach dem Filtern)\nS=Selektion (Anzahl aller selektierten Instrumente)");

	/**
	 * Stays null until getTableStatusPanel builds it, and updateSelectedQuantityLabel does nothing
	 * until then.
	 */
	private JLabel amountInfoLabel = null;
	/**
	 * A TreeMap keyed by action command, created in initActions; registering a second action with
	 * the same command replaces the first entry, so getButton then returns the later button.
	 */
	protected Map<String, IDAAction> actionList; // action list including all actions
	// which are registered with
	// #addAction(IDAAction)
	private JPanel buttonHolder = null; // contains all interactive buttons below the table

	/**
	 * Built lazily by getStaticColumns and then reused, so later changes to the definition's
	 * groups are not picked up.
	 */
	protected List<PropertyColumn<?, PO>> staticColumns; // columns of the
	// represented
	// beanclass
	protected final AbstractPropertyObjectTablePanelController<PO> controller;
	// GUI panels
	protected AbstractPropertyObjectTableFilterPanel filterPanel = null;
	/**
	 * Assigned only by initTable; getters and most selection helpers dereference it, so it must be
	 * set before they run.
	 */
	protected PropertyObjectTable<PO> table = null;
	/**
	 * Only stored and returned here; nothing in this class reads it to change behaviour.
	 */
	private boolean initialized = false;
	/**
	 * Current step of the running progress, kept between 0 and progressGesamt by setProgressValue.
	 */
	private int progressAktuell;
	private JProgressBar progressBar;
	private JLabel progressBarLabel;
	private JLabel progressGIF;
	private JButton cancelProgressButton;
	/**
	 * Total step count passed to initProgress; zero makes setProgressValue report 100 percent at
	 * once.
	 */
	private int progressGesamt;
	private String progressName;
	private JScrollPane tableScrollPane = null;
	/**
	 * Created in initSorter over the table model and installed on the table, so view and model row
	 * indices differ once sorting or filtering is active.
	 */
	public TableRowSorter<PropertyObjectTableModel<PO>> sorter;
	private JPanel tableStatusPanel = null;
	private final PropertyObjectDefinition poDef;
	private ClosableTabHeader header = null;
	/**
	 * Only its cancel(true) is called here, from the cancel button, which interrupts the worker if
	 * it is running.
	 */
	protected SwingWorker<?, ?> currentTableLoader = null;

	/**
	 * Re-entrancy guard for filterAll, so that a filter change triggering another filterAll call
	 * is ignored.
	 */
	private boolean isFiltering = false;

	
	
	protected abstract String getObjectName();
	
	
	/**
	 * Returns the concrete controller instance for this class.
	 * 
	 * @return the controller
	 */
	protected abstract AbstractPropertyObjectTablePanelController<PO> createController();

	/**
	 * Copies filter settings only when both this panel and the source have a filter panel;
	 * otherwise it silently does nothing.
	 */
	public void overtakeFilterSettings(AbstractPropertyObjectTablePanel<?> from) {
		if(filterPanel != null && from.filterPanel != null)
			filterPanel.overtakeFilterSettings(from.filterPanel);
	}

	/**
	 * @param poDef
	 *            the definition of the represented property objects
	 */
	public AbstractPropertyObjectTablePanel(PropertyObjectDefinition poDef) {
		// Order matters: initialize must run before initActions, because initActions sizes
		// buttonHolder, which getButtonHolder creates during initialize, and
		// updateActionEnabilities reads the table's selection, so the table must exist by then.
		super();
		this.poDef = poDef;
		this.controller = createController();
		initialize();
		initActions();
		updateActionEnabilities();
		final AbstractPropertyObjectTablePanel<PO> filterParent = getFilterSettingParent();
		if(filterParent != null)
			overtakeFilterSettings(filterParent);
	}

	/**
	 * Default returns null, so no filter settings are copied in the constructor unless a subclass
	 * overrides this.
	 */
	public AbstractPropertyObjectTablePanel<PO> getFilterSettingParent() {
		return null;
	}

	public PropertyObjectDefinition getPropertyObjectDefinition() {
		return poDef;
	}

	/**
	 * Default implementation is based on the row selection.
	 * @return true, iff at least one row is selected
	 */
	protected boolean updateActionEnabilities() {
		// The result is only returned; subclasses that override this are expected to call
		// setActionEnabled themselves.
		return getTable().getSelectedRowCount() > 0;
	}

	/**
	 * sets the action with actioncommand to enabled/disabled
	 * 
	 * @param actionCommand
	 * @param enabled
	 */
	protected void setActionEnabled(String actionCommand, boolean enabled){
		// Unknown commands are ignored because getButton returns null for them.
		JButton b = getButton(actionCommand);
		if(b != null)
			b.setEnabled(enabled);
	}

	/**
	 * adds an additional button below the table: the buttons are adjacently aligned
	 * 
	 * @param action
	 *            : if this is an IDAActionGroup, all containing ActionSingles(!)
	 *            are addded
	 */
	public void addAction(IDAAction action) {
		// Each button is followed by a 5x5 rigid spacer so adjacent buttons do not touch; actions
		// without a button still land in the command map.
		Container tBar = getButtonHolder();
		if (action.getButton() != null) {
			tBar.add(action.getButton());
			tBar.add(Box.createRigidArea(new Dimension(5, 5)));
		}
		addToActionsMap(action);
	}

	/**
	 * adds the action into #actionList
	 * @param action
	 */
	private void addToActionsMap(IDAAction action) {
		// Groups are flattened recursively, so only single actions are stored, keyed by command; a
		// group itself never gets an entry.
		if (action instanceof IDAActionSingle)
			actionList.put(((IDAActionSingle) action).getActionCommand(), action);
		else if (action instanceof IDAActionGroup) {
			IDAActionGroup group = (IDAActionGroup) action;
			for (IDAAction a : group.getActions())
				addToActionsMap(a);
		}
	}

	@Override
	public void finishProgress() {
		// Jumping to the total yields 100 percent, which hides the progress widgets in
		// setProgressValue before the counts label is refreshed.
		setProgressValue(progressGesamt);
		updateSelectedQuantityLabel();
	}

	/**
	 * 
	 * @param name
	 *            action command of the button
	 * @return JButton with name, or null if it was not found
	 */
	public JButton getButton(String name) {
		// Looks up the command map filled by addToActionsMap, so group actions are reachable only
		// through their contained single actions.
		IDAAction a = actionList.get(name);
		return a == null ? null : a.getButton();
	}

	/**
	 * Lazily created once; the horizontal BoxLayout lays buttons out in the order addAction is
	 * called.
	 */
	private JPanel getButtonHolder() {
		if (buttonHolder == null) {
			buttonHolder = new JPanel();
			buttonHolder.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			buttonHolder.setAlignmentX(Component.CENTER_ALIGNMENT);
			BoxLayout bl = new BoxLayout(buttonHolder, BoxLayout.X_AXIS);
			buttonHolder.setLayout(bl);
		}
		return buttonHolder;
	}

	/**
	 * 
	 * @param colName
	 * @return index of column, or -1 if not found
	 */
	public int getColPos(String colName) {
		// Calls getStaticColumns so the list is built on first use, then indexes the field
		// directly; the index is into the static list, not the table's visible columns.
		for (int i = 0; i < this.getStaticColumns().size(); i++) {
			if (staticColumns.get(i).getName().equals(colName))
				return i;
		}
		return -1;
	}

	/**
	 * description String is the title of the column
	 * columns of the beanclass: these should not change <br>
	 * , except the default width of a column
	 * 
	 * @return columns
	 */
	protected List<PropertyColumn<?, PO>> getStaticColumns() {
		// Columns are built per group key, sorted by the key's definition index across all groups,
		// then reduced by shouldBeAvailable for external or small tables.
		if (staticColumns == null) {
			List<PropertyColumn<?, PO>> keys = new ArrayList<>();
			List<DefaultPropertyGroupDefinition> groups = poDef.getPropertyGroups();

			if(groups!=null){
				for (int i = 0; i < groups.size(); i++) {
					DefaultPropertyGroupDefinition pgDef = groups.get(i);
					for (PropertyKey<?> pk : pgDef.getPropertyKeys()) {
						// Columns of the first group get no group name; every later group passes
						// its name to the column.
						Trans groupName = i == 0 ? null
								: pgDef.getName();
								keys.add(createColumnByKey(pk, groupName));
					}
				}
			}
			keys.sort(Comparator.comparing((PropertyColumn<?, PO> c) -> c.getKey().getDefinitionIdx()));

			staticColumns = keys.stream()
					.filter(Objects::nonNull)
					.filter(this::shouldBeAvailable)
					.collect(Collectors.toList());
		}
		return staticColumns;
	}

	private boolean shouldBeAvailable(PropertyColumn<?, PO> col) {
		// External tables keep only keys marked for externals, small tables only main-info keys; a
		// table that is both must satisfy both checks.
		return (!isExternalTable() || col.getKey().showForExternals()) && (!isSmallTable() || col.getKey().isMainInfo());
	}

	protected boolean isSmallTable() {
		return false;
	}

	/**
	 * @return defines if this table is used for external objects. <br>
	 *         This is highly relevant for we filter the columns for external objects
	 *         to reduce the columns to those which should be available for this
	 *         kind of objects.
	 */
	protected boolean isExternalTable() {
		return false;
	}

	/**
	 * A key's own renderer wins; otherwise a PropertyObjectsTableCellRenderer is built for the
	 * key. Orientation and width are copied only when the key defines them.
	 */
	protected PropertyColumn<?, PO> createColumnByKey(PropertyKey<?> pk, Trans group) {
		final PropertyColumn<?, PO> col = new PropertyColumn<>(pk, group);

		if (pk.getOrientation() != null)
			col.setOrientation(pk.getOrientation());
		if (pk.getColumnWidth() != null)
			col.setPrefWidth(pk.getColumnWidth());
		if(pk.getTableCellRenderer() != null) {
			col.setCellRenderer(pk.getTableCellRenderer());
		}
		else {
			col.setCellRenderer(new PropertyObjectsTableCellRenderer(pk));
		}
		return col;
	}

	/**
	 * resolves the sorted and filtered row indexes to the model indexes
	 * 
	 * @param viewRowIndices
	 *            - filtered and sorted rows
	 * @see {@link JTable#convertRowIndexToModel(int)}
	 * @return an array with model row index
	 */
	protected int[] getModelRowIndices(int[] viewRowIndices) {
		// Maps each view index through the sorter, e.g. with rows sorted descending over 5 rows,
		// view index 0 becomes model index 4.
		int modelRowIndices[] = new int[viewRowIndices.length];

		for (int i = 0; i < viewRowIndices.length; i++) {
			modelRowIndices[i] = getTable().convertRowIndexToModel(viewRowIndices[i]);
		}
		return modelRowIndices;
	}

	/**
	 * @return a filter panel, that includes filters for the whole arbitrary beanobject-arrays
	 */
	public AbstractPropertyObjectTableFilterPanel getFilterPanel() {
		// Lazily created, so initialize and any caller share the same filter panel instance.
		if (filterPanel == null)
			filterPanel = new AbstractPropertyObjectTableFilterPanel(this);
		return filterPanel;
	}

	/**
	 * @return the property object of the table
	 */
	public PO getPropertyObject() {
		return table.getPropertyObject();
	}

	/**
	 * 
	 * @return all objects which are ressembled as rows in the table
	 */
	@SuppressWarnings("unchecked")
	public IDABean[] getAllObjects() {
		// Returns model rows in model order, including rows the filter currently hides.
		PropertyObjectTableModel<PO> model = getTable().getModel();

		IDABean all[] = new IDABean[model.getRowCount()];
		for (int i = 0; i < model.getRowCount(); i++)
			all[i] = model.getRow(i);
		return all;
	}

	@SuppressWarnings("unchecked")
	/**
	 * @return all selected objects of the table
	 */
	public PO[] getSelectedObjects() {
		// Returns null only when the table does not exist yet; an empty selection gives an empty
		// array.
		PropertyObjectTable<PO> t = getTable();
		if(t == null)
			return null;
		final int[] selectedViewIndices = t.getSelectedRows();
		final List<PO> objects = new ArrayList<>(selectedViewIndices.length);
		for (int selViewIndex : selectedViewIndices) {
			if(selViewIndex == -1)
				continue;
			final int row = t.convertRowIndexToModel(selViewIndex);
			final PO selectedObject = t.getModel().getRow(row);
			if (selectedObject != null) {
				objects.add(selectedObject);
			}
		}

		// The array is created with the table's bean class via reflection so its runtime type is
		// really PO[], which a plain generic cast of an Object[] would not give.
		PO []ia = (PO[]) Array.newInstance(t.getBeanClass(), objects.size()); 
		for(int i= 0 ; i < ia.length; i++)
			ia[i] = objects.get(i);
		return ia;
	}

	/**
	 * searches for all objects. if the object contains in this table, the row
	 * will be selected. Wrapper for
	 * {@link #setSelectedObjects(Set)}
	 * 
	 * @param selectedObjects
	 *            an array with objects.
	 */
	public void setSelectedObjects(Object[] selectedObjects) {
		// Duplicates in the array collapse in the set, so each object is looked up once.
		setSelectedObjects(new HashSet<Object>(Arrays.asList(selectedObjects)));
	}

	/**
	 * searches for all objects. if the object contains in this table, the row will be selected.
	 * 
	 * @param selectedObjects
	 *            a set with the objects to select
	 */
	public void setSelectedObjects(Set<Object> selectedObjects) {
		PropertyObjectTable<PO> t = getTable();

		Set<Integer> selectedViewIdxs = new HashSet<>();
		for (Object o : selectedObjects) {
			// Any object that is not in the model ends the method before the selection is touched,
			// so the previous selection stays as it was.
			int modelIdx = getModelIndex(o);
			if (modelIdx == -1)
				return;

			// A model row hidden by the filter converts to -1 and is skipped, so only visible rows
			// are selected.
			int viewIdx = t.convertRowIndexToView(modelIdx);
			if (viewIdx != -1)
				selectedViewIdxs.add(viewIdx);
		}
		int selIdxs[] = new int[selectedViewIdxs.size()];

		int i = 0;
		for (Integer idx : selectedViewIdxs) {
			selIdxs[i] = idx;
			i++;
		}
		setSelectedViewIdxs(selIdxs);
	}

	/**
	 * Replaces the selection rather than adding to it: the table selection is cleared first, so an
	 * empty array leaves nothing selected.
	 */
	public void setSelectedViewIdxs(int[] selIdxs) {
		log.trace("set " + selIdxs.length + " selections");
		long beg = System.currentTimeMillis();
		PropertyObjectTable<PO> t = getTable();

		t.clearSelection();
		if (selIdxs.length == 0)
			return;
		ListSelectionModel m = t.getSelectionModel();

		// The indices are turned into intervals and each is added with one addSelectionInterval
		// call instead of one call per row.
		Interval ivs[] = IntervalCalculator.getIntervals(selIdxs);
		if (ivs != null) {
			for (Interval iv : ivs)
				m.addSelectionInterval(iv.getA(), iv.getB());
		}
		log.trace("finish setting " + selIdxs.length + " selections after " + (System.currentTimeMillis() - beg));
	}

	/**
	 * 
	 * @param o
	 * @return the corresponding model row index for this object, by searching the model
	 */
	private int getModelIndex(Object o) {
		// Searches the model for the bean and returns -1 when it is absent; the argument is cast
		// to IDABean, so other object types cannot be passed.
		return ((PropertyObjectTableModel) getTable().getModel()).getRowIndex((IDABean) o);
	}

	public PropertyObjectTable<PO> getTable() {
		return table;
	}



	protected void initTable() {

		// Sets up the model and table; columns are first installed for all static columns, then
		// reinstalled after the model has been reduced to enabled ones.
		log.info("perform initTable on " + toString());
		List<PropertyColumn<?, PO>> staticCols = getStaticColumns();
		PropertyObjectTableModel<PO> model = new PropertyObjectTableModel<PO>(staticCols);
		table = new PropertyObjectTable<PO>((Class<PO>)poDef.getPropertyObjectClass(), model);

		// Deferred to the event queue so the counts are read after the current model change has
		// been handled by the table and its sorter.
		model.addTableModelListener(e -> SwingUtilities.invokeLater(this::updateSelectedQuantityLabel));
		table.initTableColumns(staticCols);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(controller);
		// The header menu gets its own copy of the full static column list, independent of the
		// later reduction by isEnabled.
		table.addHeaderMenu(new ArrayList<PropertyColumn<?, PO>>(staticCols));

		model.updateColumns(PropertyColumn::isEnabled);
		initSorter(model);
		table.initTableColumns(model.getColumns());
	}

	private void initSorter(PropertyObjectTableModel<PO> model) {
		// The comparators must be set before the sorter is installed, so the first sort already
		// uses them.
		sorter = new TableRowSorter<PropertyObjectTableModel<PO>>(model);
		initColumnComparables(model, sorter);
		table.setRowSorter(sorter);
	}

	@SuppressWarnings("unchecked")
	private void initColumnComparables(PropertyObjectTableModel<PO> model,
			TableRowSorter<PropertyObjectTableModel<PO>> sorter) {

		// Columns are matched by the key's translated name; keys whose column is not in the model
		// are skipped.
		List<DefaultPropertyGroupDefinition> l = getPropertyObjectDefinition().getPropertyGroups();

		if(l!=null){
			for (DefaultPropertyGroupDefinition pg : l) {
				for (PropertyKey<?> pk : pg.getPropertyKeys()) {
					String name = pk.getName().getTranslation();
					int colIdx = model.getColumnIdx(name);
					if (colIdx != -1) {
						Comparator<Object> comp = null;
						// Order decides the comparator: the ID property first, then number, string
						// or bean types, then arrays; any other type keeps the sorter's default
						// comparator.
						if (pk.getPropertyName().equals("ID"))
							comp = new IDStringNrComparable();
						else if (pk.isNumberType())
							comp = new NumberStringComparator();
						else if (pk.isStringType() || pk.isBeanType())
							comp = new IDAStringComparator();
						else if (pk.getPropertyClass().isArray()){
							comp = new NumberStringComparator();
						}
						if (comp != null)
							sorter.setComparator(colIdx, comp);
					}
				}
			}
		}
	}

	
	
	private JScrollPane getTableScrollPane() {
		// Built once; the viewport shows whatever table exists at the moment of the first call.
		if (tableScrollPane == null) {
			tableScrollPane = new JScrollPane();
			tableScrollPane.setBorder(null);
			tableScrollPane.setViewportView(getTable());
		}
		return tableScrollPane;
	}



	/**
	 * Builds the status row once; the progress widgets start hidden and are shown by initProgress
	 * and hidden again when progress reaches 100 percent.
	 */
	private JPanel getTableStatusPanel() {
		if (tableStatusPanel == null) {
			amountInfoLabel = new JLabel();
			amountInfoLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			amountInfoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			progressBarLabel = new JLabel();
			cancelProgressButton = new JButton(IDAIcons.getIcon("cross-icon.gif"));
			cancelProgressButton.setSize(15, 15);
			
			// Cancels only the worker last registered via setCurrentTableLoader; with none
			// registered the click does nothing.
			cancelProgressButton.addActionListener(e ->{
				if(currentTableLoader != null)
					currentTableLoader.cancel(true);
			});

			progressBar = new JProgressBar();
			progressBar.setVisible(false);
			progressBarLabel.setVisible(false);
			cancelProgressButton.setVisible(false);

			tableStatusPanel = new JPanel();
			progressGIF = new JLabel();
			progressGIF.setVisible(false);
			progressGIF.setIcon(IDAIcons.getIcon("ajax-loader2.gif"));

			// Column 0 and the two fill columns take no component here, so the fill columns centre
			// the label, icon, bar and cancel button while the counts label sits in the last
			// column on the right.
			double dataSourceSize = TableLayout.PREFERRED;
			double progressBarLabelSize = TableLayout.PREFERRED;
			double progressBarSize = 200;
			double progressIconSize = 20;
			double cancelProgressButtonSize = 20;
			double amountInfoLabelSize = TableLayout.PREFERRED;
			double size[][] = { { dataSourceSize, TableLayout.FILL, progressBarLabelSize, progressIconSize,progressBarSize,cancelProgressButtonSize, TableLayout.FILL,
					amountInfoLabelSize }, { 15 } };
			tableStatusPanel.setLayout(new TableLayout(size));

			tableStatusPanel.add(progressBarLabel, "2,0");
			tableStatusPanel.add(progressGIF, "3,0");
			tableStatusPanel.add(progressBar, "4,0");
			tableStatusPanel.add(cancelProgressButton, "5,0");
			tableStatusPanel.add(amountInfoLabel, "7,0");

			updateSelectedQuantityLabel();
		}
		return tableStatusPanel;
	}

	@Override
	public void incrementProgressValue(String next) {
		// The name argument is ignored; after the last step the extra increment is clamped by
		// setProgressValue instead of throwing.
		setProgressValue(progressAktuell + 1);
	}

	private void initActions() {
		// Requires buttonHolder to exist already, which initialize guarantees via getButtonHolder.
		actionList = new TreeMap<String, IDAAction>();
		buttonHolder.setMinimumSize(buttonHolder.getPreferredSize());
		List<IDAAction> actions = getActions();
		if(actions == null)
			return;
		
		for (IDAAction action : actions)
			addAction(action);
	}
	
	/**
	 * Default registers no actions; subclasses return the list to be added in order.
	 */
	protected List<IDAAction> getActions() {
		return null;
	}

	/**
	 * This method initializes the layout of this panel
	 */
	private void initialize() {
		// Rows are filter panel, table, a 25-pixel status row and a 60-pixel button row; each
		// child spans all three columns.
		double size[][] = { { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL },
				{ TableLayout.PREFERRED, TableLayout.FILL, 25, 60 } };
		setLayout(new TableLayout(size));
		filterPanel = getFilterPanel();
		JScrollPane fps = new JScrollPane(filterPanel);
		final JScrollBar jsb = fps.getHorizontalScrollBar();
		// oldVis starts null, so the first adjustment always updates the filter height; later only
		// a change in scrollbar visibility does.
		jsb.addAdjustmentListener(new AdjustmentListener() {
			private Boolean oldVis = null;

			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				Boolean newVis = jsb.isVisible();
				if (!newVis.equals(oldVis)) {
					filterPanel.updateHeight();
					oldVis = newVis;
				}
			}
		});
		fps.setViewportBorder(null);
		fps.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		add(fps, "0,0,2,0");
		add(getTableScrollPane(), "0,1,2,1");
		add(getTableStatusPanel(), "0,2,2,2");

		JPanel bl = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL,TableLayout.PREFERRED,TableLayout.FILL},{TableLayout.FILL}}));

		bl.add(getButtonHolder(), "1,0");

		JScrollPane sp = new JScrollPane(bl);

		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setBorder(null);
		sp.setViewportBorder(null);

		// put action buttons inside a holding panel
		add(sp, "0,3,2,3");
	}

	@Override
	public void initProgress(String name, int gesamt) {
		// Resets progress to zero and shows the widgets; must be called before setProgressValue,
		// since otherwise progressGesamt keeps the previous total.
		progressName = name;
		progressGesamt = gesamt;
		progressAktuell = 0;
		progressBarLabel.setText(name);
		progressBar.setValue(0);
		cancelProgressButton.setEnabled(true);
		progressBar.setVisible(true);
		progressBarLabel.setVisible(true);
		cancelProgressButton.setVisible(true);
		progressGIF.setVisible(true);
		if (header != null)
			header.showWaitLabel(true);
	}

	public void setPropertyObject(PO o) {
		table.setPropertyObject(o);
	}

	/**
	 * sets the actual progress
	 * 
	 * @param act
	 *            [0,1, ... ,gesamt]
	 */
	protected void setProgressValue(int act) {
		// One step past the total is clamped, e.g. total 4 and act 5 becomes 4; anything else
		// outside 0..total throws. With total 4 and act 3 the bar shows 75 and the label "name
		// (3/4)".
		if (act == progressGesamt + 1)
			act = progressGesamt;
		if (act >= 0 && act <= progressGesamt) {
			progressAktuell = act;
			int percent;
			if (progressGesamt > 0)
				percent = (100 * progressAktuell) / progressGesamt;
			else
				percent = 100;
			updateProgressBar(percent, progressName + " (" + progressAktuell + "/" + progressGesamt + ")");

			if (percent == 100) {
				progressBar.setVisible(false);
				progressBarLabel.setVisible(false);
				cancelProgressButton.setVisible(false);
				progressGIF.setVisible(false);
				if (header != null)
					header.showWaitLabel(false);

			}

		} else
			throw new IllegalArgumentException("illegal value '" + act + "' for act; should be from 0 to " + progressGesamt);
	}

	/**
	 * Bar value and label text are set on the event thread, while the visibility changes in
	 * setProgressValue run on the calling thread.
	 */
	private void updateProgressBar(final int percent, final String text) {
		if (progressBar != null && progressBarLabel != null) {
			SwingUtilities.invokeLater(() -> {
				progressBar.setValue(percent);
				progressBarLabel.setText(text);
			});
		}
	}

	public abstract void startUp();

	public void updateSelectedQuantityLabel() {
		if (amountInfoLabel == null)
			return;
		// Total is the model count, filtered the visible view count; e.g. 100 rows with 40 shown
		// and 3 selected shows the three-count text with its tooltip, while 100 shown gives
		// "3/100" with no tooltip.
		final int all = table.getModel().getRowCount(),
				filtered = table.getRowCount(),
				selected = table.getSelectedRowCount();
		if (all == filtered) {
			amountInfoLabel.setText(SELECTED.getTranslation(new Object[] { selected, all }));
			amountInfoLabel.setToolTipText(null);
		} else {
			amountInfoLabel.setText(AMOUNT_INFO_FILTERED.getTranslation(new Object[] { all, filtered, selected }));
			amountInfoLabel.setToolTipText(IDAStringOperations.toHTML(AMOUNT_INFO_TOOLTIP
					.getTranslation()));
		}
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void filterAll() {
		// The flag is cleared only after both calls return normally.
		if (isFiltering)
			return;
		isFiltering = true;
		getFilterPanel().filterChange();
		getFilterPanel().applyFilter();
		isFiltering = false;
	}

	private transient PropertyKey<?> idKey = null;
	/**
	 * The result is cached in a transient field; groups are searched in order and the first one
	 * with an ID key wins. When none has it, the search repeats on each call.
	 */
	public PropertyKey<?> getPropertyKeyID() {
		if(idKey == null)
			for(DefaultPropertyGroupDefinition pgDef : getPropertyObjectDefinition().getPropertyGroups()){
				idKey = pgDef.getPropertyKey("ID");
				if(idKey != null)
					break;
			}
		return idKey;
	}

	public PropertyKey<?> getPropertyKey(String key) {
		return poDef.getPropertyKey(key);
	}

	/**
	 * switch all selected rows to unselected and vice versa
	 */
	public void invertSelection() {

		// Collects every visible row that is not selected, e.g. 5 rows with 1 and 3 selected gives
		// 0, 2 and 4, which then replace the selection.
		ListSelectionModel m = getTable().getSelectionModel();
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < getTable().getRowCount(); i++) {
			if (!m.isSelectedIndex(i))
				selected.add(i);
		}
		int selectedViewIdxs[] = new int[selected.size()];
		for (int i = 0; i < selectedViewIdxs.length; i++)
			selectedViewIdxs[i] = selected.get(i);

		setSelectedViewIdxs(selectedViewIdxs);
	}



	public ClosableTabHeader getHeader() {
		return header;
	}

	/**
	 * The header, when set, shows a wait indicator while progress is running.
	 */
	public void setHeader(ClosableTabHeader header) {
		this.header = header;
	}

	/**
	 * Only the latest worker is kept, so the cancel button affects that one alone.
	 */
	public void setCurrentTableLoader(SwingWorker<?, ?> currentTableLoader) {
		this.currentTableLoader = currentTableLoader;
	}
}
