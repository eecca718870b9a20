/*
 * Builds the filter bar above a property object table and turns its contents into the table
 * sorter's row filter. A default area holds one row of text filter fields per filter group, plus
 * the case-sensitivity box and the hide, show-hidden, expand and apply buttons. An optional detail
 * area holds editable detail filters and counts only while it is shown. Any edit enables the apply
 * button, and applyFilter joins the hide, text, detail and detail-editor filters with AND and
 * keeps the selected objects selected. Settings can be exported to and restored from
 * POFilterSettings, which lets another panel take over the same filters.
 */
package ida.gui.base_components.property_table;

import ida.base.IDAIcons;
import ida.data.FilterDefinition;
import ida.data.FilterDefinitionGroup;
import ida.data.IDABean;
import ida.expressions.Operator;
import ida.gui.base_components.filter.PropertyRegexFilter;
import ida.gui.base_components.property_table.POFilterSettings.DetailFilterProperties;
import ida.gui.base_components.property_table.POFilterSettings.FilterPanelProperties;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.editors.VJArrayEditor;
import ida.properties.PropertyKey;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.RowFilter;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class AbstractPropertyObjectTableFilterPanel extends JPanel implements ListSelectionListener {
	private static final Logger log = Logger.getLogger(AbstractPropertyObjectTableFilterPanel.class);
	private static final long serialVersionUID = 1L;
	private static final Trans FILTER = new Trans("FILTER", "Filter:");
	private static final Trans EXTENDED_FILTER_TOOLTIP = new Trans("EXTENDED_FILTER_TOOLTIP", "Detailfilter anzeigen");
	private static final Trans COLLAPSE_FILTER_TOOLTIP = new Trans("COLLAPSE_FILTER_TOOLTIP",
		"Detailfilter ausblenden");
	private static final Trans SHOW_HIDDEN_TOOLTIP = new Trans("SHOW_HIDDEN_TOOLTIP",
		"Versteckte Objekte wieder anzeigen");
	private static final Trans HIDE_SELECTED = new Trans("HIDE_SELECTED", "Alle selektierten Objekte verstecken");
	private static final Trans EXPAND_FILTER_TEXT = new Trans("EXPAND_FILTER_TEXT", "erweitert");
	private static final Trans APPLY_FILTER_TEXT = new Trans("APPLY_FILTER_TEXT", "anwenden");
	private static final Trans APPLY_FILTER_TOOLTIP = new Trans("APPLY_FILTER_TOOLTIP",
		"Anwenden aller Filter auf Tabelle");
	private static final Trans COLLAPSE_FILTER_TEXT = new Trans("COLLAPSE_FILTER_TEXT", "einfach");
	private static final Trans CASE_SENSITIVE_DESCRIPTION = new Trans("CASE_SENSITIVE_DESCRIPTION",
		"Bestimmt ob die Filter zwischen Groß/Kleinschreibung unterscheiden sollen.");
	private static final Trans CASE_SENSITIVE_NAME = new Trans("CASE_SENSITIVE_NAME", "Gk?");
	private static final Trans OPERATOR_COMBOBOX_TOOLTIP = new Trans("OPERATOR_COMBOBOX_TOOLTIP",
		"Auswahl des Vergleichsoperators");
	private static final Trans ADD_FILTER = new Trans("ADD_FILTER", "Eigenschaftenfilter hinzufügen");
	private static final Trans HIDE = new Trans("HIDE", "Verstecken");
	public static final int DETAIL_FILTER_COMP_HEIGHT = 28;
	private static final Icon EXPAND_ICON = IDAIcons.getIcon("expand-small-gold.png");
	private static final Icon COLLAPSE_ICON = IDAIcons.getIcon("collapse-small-gold.png");
	/**
	 * Filter groups taken from the table's object definition; may be null, in which case no text
	 * fields or buttons are built.
	 */
	private final List<FilterDefinitionGroup> filterDefinitions;
	private JPanel defaultFilterPanel;
	protected JPanel detailFilterPanel;
	protected VJArrayEditor generalInfoDetailFilterPanels;
	private final TableLayout layout;
	/**
	 * Owner table panel that supplies the table, its sorter, its controller, column positions and
	 * property keys.
	 */
	protected final AbstractPropertyObjectTablePanel<?> tablePanel;
	private JButton showHiddenButton;
	private JButton hideSelectedButton;
	private JButton expandButton;
	private JButton applyButton;
	private JCheckBox caseSensitive;

	public AbstractPropertyObjectTableFilterPanel(AbstractPropertyObjectTablePanel<?> tablePanel) {
		super();
		this.tablePanel = tablePanel;
		// The default panel is built and added before initTable runs; the selection listener is
		// only registered once the table exists.
		filterDefinitions = tablePanel.getPropertyObjectDefinition().getFilterGroups();
		double cols[] = { TableLayout.FILL };
		// Row 0 holds the default filters; row 1 holds the detail panel when expanded, or an empty
		// placeholder label when collapsed.
		double rows[] = { TableLayout.PREFERRED, TableLayout.PREFERRED }; // defaultFilterPanel detailFilterPanel
		layout = new TableLayout(new double[][] { cols, rows });
		setLayout(layout);
		add(getDefaultFilterPanel(), "0,0");
		tablePanel.initTable();
		tablePanel.getTable().getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		PropertyObjectTable<?> table = tablePanel.getTable();
		int selected = table.getSelectedRowCount();
		JButton hs = getHideSelectedButton();
		if (selected > 0) {
			hs.setText(HIDE.getTranslation(selected));
			hs.setVisible(true);
		} else {
			hs.setVisible(false);
		}
		updateFilterLayout();
	}

	/**
	 * Returns the largest group row value, or 0 for a null list; the caller adds one to get the
	 * row count, so rows 0 and 2 give three layout rows.
	 */
	private int getHighestRow(List<FilterDefinitionGroup> filterDefinitions) {
		int highest = 0;
		if (filterDefinitions == null) {
			return highest;
		}
		for (FilterDefinitionGroup fg :filterDefinitions) {
			highest = Math.max(highest, fg.getRow());
		}
		return highest;
	}

	/**
	 * Panel of the last filter group; it ends up holding the action buttons.
	 */
	private JPanel lastDefaultFilterPanel = null;

	public JPanel getLastDefaultFilterPanel() {
		return lastDefaultFilterPanel;
	}

	/**
	 * Every text filter created for the default area, in group order; createFilter,
	 * getFilterSettings and setFilterSettings all walk it.
	 */
	private final List<FilterPanel> filterPanelList = new ArrayList<FilterPanel>(3);

	/**
	 * Lazily builds the default area. The field is assigned before it is filled, so the calls made
	 * from setFilterExpanded and updateHeight while the buttons are added get this panel back
	 * instead of building another.
	 */
	public JPanel getDefaultFilterPanel() {
		if (defaultFilterPanel == null) {
			defaultFilterPanel = new JPanel();
			int rowCount = getHighestRow(filterDefinitions) + 1;
			double cols[] = { TableLayout.FILL };
			double rows[] = new double[rowCount];
			for (int i = 0; i < rowCount; i++) {
				rows[i] = TableLayout.PREFERRED;
			}
			defaultFilterPanel.setLayout(new TableLayout(new double[][] { cols, rows }));
			JPanel curDefaultFilterPanel;
			if (filterDefinitions != null) {
				for (int i = 0; i < filterDefinitions.size(); i++) {
					FilterDefinitionGroup fdg = filterDefinitions.get(i);
					curDefaultFilterPanel = new JPanel();
					lastDefaultFilterPanel = curDefaultFilterPanel;
					// Only the first group's panel gets the filter label and the case-sensitivity
					// box, so the box exists only when at least one group is defined.
					if (i == 0) {
						// text filter case sensitive
						JLabel filterLabel = new JLabel(IDAIcons.getIconLED("find"));
						filterLabel.setText(FILTER.getTranslation());
						curDefaultFilterPanel.add(filterLabel);
						caseSensitive = new JCheckBox();
						curDefaultFilterPanel
							.add(createFilterPanel(CASE_SENSITIVE_NAME, CASE_SENSITIVE_DESCRIPTION, caseSensitive));
						// A checkbox fires no document events, so this action listener is what
						// marks the filters as changed when it is toggled.
						caseSensitive.addActionListener(e -> filterChange());
					}
					for (FilterDefinition fd :fdg.getFilterList()) {
						FilterPanel fp = new FilterPanel(fd);
						curDefaultFilterPanel.add(fp);
						filterPanelList.add(fp);
					}
					defaultFilterPanel.add(curDefaultFilterPanel, "0," + i);
				}
			}
			// Stays null when there are no groups, and then the buttons are never added, so the
			// expand button and the detail area are not created here.
			if (lastDefaultFilterPanel != null) {
				lastDefaultFilterPanel.add(getShowHiddenButton());
				lastDefaultFilterPanel.add(getHideSelectedButton());
				lastDefaultFilterPanel.add(getExpandButton());
				lastDefaultFilterPanel.add(getApplyButton());
			}
		}
		return defaultFilterPanel;
	}

	/**
	 * Hidden objects keyed by IDABean ID, or by toString for other objects; the hide filter reads
	 * this map.
	 */
	private final Map<String, Object> hideMap = new HashMap<String, Object>();

	/**
	 * Adds the given objects to the hidden objects and reapplies the filter if any was added.
	 *
	 * @param toHide
	 *            the objects to hide
	 */
	public void hideObjects(Object[] toHide) {
		// Null entries and ids already present are skipped, so hiding the same bean twice leaves
		// the count unchanged and causes no reapply.
		boolean added = false;
		String id;
		for (Object hide :toHide) {
			if (hide != null) {
				if (hide instanceof IDABean) {
					id = ((IDABean) hide).getID();
				} else {
					id = hide.toString();
				}
				if (!hideMap.containsKey(id)) {
					added = true;
					hideMap.put(id, hide);
				}
			}
		}
		if (added) {
			// The show-hidden button shows how many objects are hidden; the apply button is
			// enabled first because applyFilter does nothing while it is disabled.
			getShowHiddenButton().setText(String.valueOf(hideMap.size()));
			getShowHiddenButton().setVisible(true);
			getApplyButton().setEnabled(true);
			applyFilter();
			updateFilterLayout();
		}
	}

	/**
	 * All changes which causing a change in the filter set should run filterChange() method to
	 * give feedback on the apply filter button. Only when applying filter the button goes disabled
	 * to prevent doubled execution.
	 */
	public void filterChange() {
		getApplyButton().setEnabled(true);
	}

	/**
	 * Wraps a component with an italic label above it; text fields also get a listener that
	 * enables the apply button on every edit.
	 */
	public JPanel createFilterPanel(Trans text, Trans description, JComponent c) {
		DocumentListener dl = new FilterDocumentListener();
		if (c instanceof JTextField) {
			JTextField textField = (JTextField) c;
			textField.getDocument().addDocumentListener(dl);
		}
		JLabel label = new JLabel("<html><i>" + text.getTranslation() + "</i></html>");
		label.setLabelFor(c);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(label);
		panel.add(c);
		if (description != null) {
			String desc = description.getTranslation();
			label.setToolTipText(desc);
			c.setToolTipText(desc);
		}
		return panel;
	}

	/**
	 * Enter in the field simulates a click on the apply button.
	 */
	public void assignEnterToFilter(JTextComponent tc) {
		tc.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					getApplyButton().doClick();
				}
			};
		});
	}

	/**
	 * One labelled field for a FilterDefinition; only PropertyRegexFilter classes get a text
	 * field, any other class leaves the component null and the panel empty.
	 */
	private class FilterPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private final FilterDefinition filterDefinition;
		private JComponent filterComponent;

		public FilterPanel(FilterDefinition fd) {
			filterDefinition = fd;
			init();
		}

		public void init() {
			Class<?> fc = filterDefinition.getFilterClass();
			if (PropertyRegexFilter.class.isAssignableFrom(fc)) {
				// The definition's column count sets the field width.
				JTextField ft = new JTextField(filterDefinition.getCols());
				assignEnterToFilter(ft);
				filterComponent = ft;
			}
			if (filterComponent != null) {
				init(filterDefinition.getName(), filterDefinition.getDescription(), filterComponent);
			}
		}

		public FilterDefinition getFilterDefinition() {
			return filterDefinition;
		}

		/**
		 * Returns the field text, or null when there is no text component.
		 */
		public Object getValue() {
			if (filterComponent instanceof JTextComponent) {
				return ((JTextComponent) filterComponent).getText();
			}
			return null;
		}

		public void setValue(Object newValue) {
			if (filterComponent instanceof JTextComponent) {
				((JTextComponent) filterComponent).setText(newValue != null ? newValue.toString() : null);
			}
		}

		/**
		 * Sets up the label, tooltip and the change listener that enables the apply button.
		 */
		public void init(Trans text, Trans description, JComponent filterComponent) {
			if (filterComponent instanceof JTextField) {
				((JTextField) filterComponent).getDocument().addDocumentListener(new FilterDocumentListener());
			}
			JLabel label = new JLabel("<html><i>" + text.getTranslation() + "</i></html>");
			label.setLabelFor(filterComponent);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			if (description != null) {
				String desc = description.getTranslation();
				label.setToolTipText(desc);
				filterComponent.setToolTipText(desc);
			}
			add(label);
			add(filterComponent);
		}
	}

	/**
	 * Every insert, removal or attribute change in a filter field enables the apply button.
	 */
	class FilterDocumentListener implements DocumentListener {
		@Override
		public void changedUpdate(DocumentEvent e) {
			filterChange();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			filterChange();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			filterChange();
		}
	}

	public AbstractPropertyObjectTablePanel<?> getTablePanel() {
		return tablePanel;
	}

	/**
	 * Lazily creates the hide-selected button. A click hides the selection only when the
	 * controller is a DefaultPropertyObjectTablePanelController, then resets the text and hides
	 * the button in any case.
	 */
	public JButton getHideSelectedButton() {
		if (hideSelectedButton == null) {
			hideSelectedButton = new JButton(IDAIcons.getIcon("hide16.png"));
			hideSelectedButton.setToolTipText(HIDE_SELECTED.getTranslation());
			hideSelectedButton.addActionListener(e -> {
				DefaultPropertyObjectTablePanelController<?> cont = null;
				if (tablePanel.controller instanceof DefaultPropertyObjectTablePanelController<?>) {
					cont = (DefaultPropertyObjectTablePanelController<?>) tablePanel.controller;
				}
				if (cont != null) {
					cont.hideAllSelected();
				}
				hideSelectedButton.setText(null);
				hideSelectedButton.setVisible(false);
					updateFilterLayout();
			});
			hideSelectedButton.setVisible(false);
		}
		return hideSelectedButton;
	}

	/**
	 * Lazily creates the show-hidden button; a click empties the hide map, so the next filter run
	 * has no hide filter and every hidden object comes back.
	 */
	public JButton getShowHiddenButton() {
		if (showHiddenButton == null) {
			showHiddenButton = new JButton(IDAIcons.getIconLED("eye"));
			showHiddenButton.setToolTipText(SHOW_HIDDEN_TOOLTIP.getTranslation());
			showHiddenButton.addActionListener(e -> {
				hideMap.clear();
				showHiddenButton.setText("");
				showHiddenButton.setVisible(false);
				getApplyButton().setEnabled(true);
				applyFilter();
				updateFilterLayout();
			});
			showHiddenButton.setVisible(false);
		}
		return showHiddenButton;
	}

	private void updateFilterLayout() {
	}

	/**
	 * The button is stored before setFilterExpanded is called, because that method fetches the
	 * button again and would otherwise keep creating new ones.
	 */
	protected JButton getExpandButton() {
		if (expandButton == null) {
			expandButton = new JButton();
			Arrays.stream(expandButton.getActionListeners()).forEach(expandButton::removeActionListener);
			expandButton.addActionListener(e -> setFilterExpanded(!isFilterExpanded()));
			setFilterExpanded(false);
		}
		return expandButton;
	}

	/**
	 * The panel counts as expanded exactly while the detail panel is one of its children.
	 */
	public boolean isFilterExpanded() {
		return Arrays.stream(getComponents()).anyMatch(c -> c == getDetailFilterPanel());
	}

	/**
	 * Adds the detail panel to row 1, or removes it and puts an empty label there, then recomputes
	 * the height and enables and runs the filter, so toggling at once changes which filters apply.
	 */
	public void setFilterExpanded(boolean expanded) {
		JButton eb = getExpandButton();
		if (expanded) {
			eb.setText(COLLAPSE_FILTER_TEXT.getTranslation());
			eb.setToolTipText(COLLAPSE_FILTER_TOOLTIP.getTranslation());
			eb.setIcon(COLLAPSE_ICON);
			add(getDetailFilterPanel(), "0,1");
		} else {
			eb.setText(EXPAND_FILTER_TEXT.getTranslation());
			eb.setToolTipText(EXTENDED_FILTER_TOOLTIP.getTranslation());
			eb.setIcon(EXPAND_ICON);
			layout.removeLayoutComponent(getDetailFilterPanel());
			remove(getDetailFilterPanel());
			add(new JLabel(), "0,1");
		}
		updateHeight(expanded);
		filterChange();
		applyFilter();
	}

	/**
	 * Starts disabled; it is enabled by changes and disabled again after each successful
	 * applyFilter, which is used as the flag that there is something new to apply.
	 */
	private JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton(APPLY_FILTER_TEXT.getTranslation());
			applyButton.setToolTipText(APPLY_FILTER_TOOLTIP.getTranslation());
			applyButton.addActionListener(e -> applyFilter());
			applyButton.setEnabled(false);
		}
		return applyButton;
	}

	/**
	 * The detail panel is the detail filter editor itself.
	 */
	protected JPanel getDetailFilterPanel() {
		if (detailFilterPanel == null) {
			detailFilterPanel = getGeneralInfoDetailFilterPanels();
		}
		return detailFilterPanel;
	}

	/**
	 * Collects the current filter state and returns null when settings.isEmpty reports nothing
	 * set. Case sensitivity counts as off when there is no checkbox.
	 */
	public POFilterSettings getFilterSettings() {
		POFilterSettings settings = new POFilterSettings();
		settings.setCaseSensitive(caseSensitive != null && caseSensitive.isSelected());
		settings.setExpanded(isFilterExpanded());
		Object[] detailFilters = (Object[]) getGeneralInfoDetailFilterPanels().getVal();
		// The editor's start value of a single null element means no detail filter and is not
		// stored; two null elements or any non-null filter are stored.
		if (detailFilters != null && (detailFilters.length != 1 || detailFilters[0] != null)) {
			settings.setGiDetailFilters(detailFilters);
		}
		if (filterPanelList != null) {
			List<FilterPanelProperties> fppList = new ArrayList<FilterPanelProperties>(filterPanelList.size());
			for (FilterPanel fp :filterPanelList) {
				Object val = fp.getValue();
				// Empty or null fields are left out, and stored values are keyed by the name key
				// of their filter definition.
				if ((val == null) || (val instanceof String && ((String) val).isEmpty())) {
					continue;
				}
				FilterPanelProperties fpp = new FilterPanelProperties();
				fpp.setFilterValue(val.toString());
				fpp.setNameKey(fp.getFilterDefinition().getName().getKey());
				fppList.add(fpp);
			}
			if (!fppList.isEmpty()) {
				settings.setDefaultFilters(fppList);
			}
		}
		if (settings.isEmpty()) {
			return null;
		}
		return settings;
	}

	/**
	 * Restores state from settings; null changes nothing. Setting the expansion runs the filter
	 * already, and the last applyFilter acts only if the button is enabled at that point, for
	 * example after a field edit.
	 */
	public void setFilterSettings(POFilterSettings settings) {
		if (settings == null) {
			return;
		}
		if (caseSensitive != null) {
			caseSensitive.setSelected(settings.isCaseSensitive());
		}
		setFilterExpanded(settings.isExpanded());
		DetailFilterProperties[] dfp = settings.getGiDetailFilters();
		if (dfp != null) {
			GIFilter<?>[] filter = new GIFilter<?>[dfp.length];
			for (int i = 0; i < filter.length; i++) {
				// Detail filters are rebuilt with the saved case sensitivity; null detail settings
				// put a null value into the editor.
				filter[i] = createDetailFilter(dfp[i], settings.isCaseSensitive());
			}
			getGeneralInfoDetailFilterPanels().overtakeValue(filter);
		} else {
			getGeneralInfoDetailFilterPanels().overtakeValue(null);
		}
		List<FilterPanelProperties> fppList = settings.getDefaultFilters();
		if (fppList != null && !fppList.isEmpty() && filterPanelList != null) {
			for (FilterPanel fp :filterPanelList) {
				FilterDefinition fd = fp.getFilterDefinition();
				String fdNameKey = fd.getName().getKey();
				// Only the first entry with a matching name key is used; an empty or null stored
				// value leaves the field as it is.
				for (FilterPanelProperties ofp :fppList) {
					if (!ofp.getNameKey().equals(fdNameKey)) {
						continue;
					}
					String ov = ofp.getFilterValue();
					if (ov == null || ov.isEmpty()) {
						break;
					}
					fp.setValue(ov);
					break;
				}
			}
		}
		applyFilter();
	}

	/**
	 * Builds a detail filter from saved properties: the operator comes from the comparison type,
	 * only the first stored key is resolved to a property key (none when the key array is null or
	 * empty), and the stored value is the operand.
	 */
	private GIFilter<?> createDetailFilter(DetailFilterProperties detailFilterProperties, boolean cs) {
		@SuppressWarnings("unchecked")
		PropertyObjectTableModel<IDABean> model =
				(PropertyObjectTableModel<IDABean>) getTablePanel().getTable().getModel();
		Operator operator = Operator.get(detailFilterProperties.getCompType());
		String[] keys = detailFilterProperties.getKeys();
		PropertyKey<?> pk = null;
		if (keys != null && keys.length > 0) {
			String key = keys[0];
			pk = getTablePanel().getPropertyKey(key);
		}
		Object val = detailFilterProperties.getC2();
		return new GIFilter<IDABean>(model, operator, val, cs, true, pk);
	}

	/**
	 * Copies another panel's filters by round-tripping through POFilterSettings; if that panel has
	 * nothing set, this one is left unchanged.
	 */
	public void overtakeFilterSettings(AbstractPropertyObjectTableFilterPanel from) {
		setFilterSettings(from.getFilterSettings());
	}

	/**
	 * Lazily creates the detail filter editor. New elements get the current counter plus one as
	 * their number, and every count change recomputes the panel height.
	 */
	protected VJArrayEditor getGeneralInfoDetailFilterPanels() {
		if (generalInfoDetailFilterPanels == null) {
			generalInfoDetailFilterPanels = new VJArrayEditor(GeneralInfosFilterPanel.class) {
				private static final long serialVersionUID = 1L;

				@Override
				public ValidatableElement createEditorElement() {
					int nr = super.getCounter().getCount() + 1;
					return new GeneralInfosFilterPanel(AbstractPropertyObjectTableFilterPanel.this, nr);
				};

				@Override
				protected Trans getAddTooltip() {
					return ADD_FILTER;
				};

				@Override
				protected Border createBorder() {
					return null;
				};
			};
			generalInfoDetailFilterPanels.getCounter().addValueChangeListener(evt -> updateHeight());
			generalInfoDetailFilterPanels.setAskEditorRemove(false);
			// Starts with one empty element so an entry row is shown; getFilterSettings treats
			// this state as no detail filter.
			generalInfoDetailFilterPanels.setVal(new Object[] { null });
			generalInfoDetailFilterPanels.startValidating();
		}
		return generalInfoDetailFilterPanels;
	}

	/**
	 * Builds an operator box with GREATER preselected; without contains, the array is one shorter
	 * and CONTAINS is skipped while copying the remaining operators in order.
	 */
	public static JComboBox<Operator> createOperatorComboBox(final boolean withContains) {
		JComboBox<Operator> operatorComboBox = new JComboBox<Operator>();
		Operator[] ops = Operator.values();
		if (!withContains) {
			Operator[] filtered = new Operator[ops.length - 1];
			int tIdx = 0;
			for (Operator op :ops) {
				if (op != Operator.CONTAINS) {
					filtered[tIdx] = op;
					tIdx++;
				}
			}
			ops = filtered;
		}
		operatorComboBox.setModel(new DefaultComboBoxModel<Operator>(ops));
		operatorComboBox.setSelectedItem(Operator.GREATER);
		// Keeps the preferred width and fixes the height at DETAIL_FILTER_COMP_HEIGHT.
		operatorComboBox.setPreferredSize(new Dimension(operatorComboBox.getPreferredSize().width, DETAIL_FILTER_COMP_HEIGHT));
		operatorComboBox.setToolTipText(OPERATOR_COMBOBOX_TOOLTIP.getTranslation());
		return operatorComboBox;
	}

	@SuppressWarnings("unchecked")
	public void applyFilter() {
		if (!getApplyButton().isEnabled() || tablePanel.getTable() == null) {
			return;
		}
		List<RowFilter<Object, Object>> filterList = null;
		Object[] selection = tablePanel.getSelectedObjects();
		PropertyObjectTable<?> t = tablePanel.getTable();
		t.clearSelection();
		// create filter
		try {
			// A failure while building the filters is logged and leaves the button enabled and the
			// old row filter in place.
			filterList = createFilter();
		} catch (Exception e) {
			log.error("Error with creating instrument table filter", e);
		}
		if (filterList == null) {
			return;
		}
		// From here the current filters count as applied.
		getApplyButton().setEnabled(false);
		if (!filterList.isEmpty()) {
			try {
				// AND combination: a row is shown only if every filter in the list accepts it.
				tablePanel.sorter.setRowFilter(RowFilter.andFilter(filterList));
			} catch (Exception e) {
				log.error("Error when filtering instrument table", e);
			}
		} else {
			// An empty list removes the row filter so all rows are shown.
			tablePanel.sorter.setRowFilter(null);
		}
		// fix selection
		if (selection != null && selection.length > 0) {
			tablePanel.setSelectedObjects(selection);
		} else {
			t.clearSelection();
		}
		tablePanel.updateSelectedQuantityLabel();
		tablePanel.updateActionEnabilities();
	}

	/**
	 * Without a checkbox, filtering is case sensitive.
	 */
	public boolean isCaseSensitive() {
		if (caseSensitive == null) {
			return true;
		}
		return caseSensitive.isSelected();
	}

	@SuppressWarnings("unchecked")
	protected List<RowFilter<Object, Object>> createFilter() {
		final boolean expanded = isFilterExpanded();
		final boolean cs = isCaseSensitive();
		RowFilter<Object, Object> hideFilter = getHideFilter();
		RowFilter<Object, Object> detailFilter = null;
		List<RowFilter<Object, Object>> giDetailFilters = null;
		if (expanded) {
			detailFilter = getDetailFilter();
			// get all filter panels from generalInfoDetailFilters editor
			Object gisVal = getGeneralInfoDetailFilterPanels().getVal();
			if (gisVal != null && gisVal.getClass().isArray()) {
				Object[] giFilters = (Object[]) gisVal;
				giDetailFilters = new ArrayList<RowFilter<Object, Object>>(giFilters.length);
				for (Object giFilter :giFilters) {
					// Only editor values that are GIFilter instances are used; null placeholders
					// and other values are skipped.
					if (giFilter instanceof GIFilter<?>) {
						giDetailFilters.add((GIFilter<?>) giFilter);
					}
				}
			}
		}
		List<RowFilter<Object, Object>> filterList = new LinkedList<RowFilter<Object, Object>>();
		if (hideFilter != null) {
			filterList.add(hideFilter);
		}
		for (FilterPanel fp :filterPanelList) {
			JComponent c = fp.filterComponent;
			FilterDefinition fd = fp.filterDefinition;
			Class<?> fc = fd.getFilterClass();
			// A text filter whose definition has no relevant property keys throws even when its
			// field is empty; applyFilter catches and logs this.
			if (PropertyRegexFilter.class.isAssignableFrom(fc) && c instanceof JTextField) {
				Set<PropertyKey<?>> pks = fd.getRelevance();
				if (pks.isEmpty()) {
					throw new IllegalStateException("filter without and relevance");
				}
				JTextField tf = (JTextField) c;
				addContainsFilter(tf, filterList, cs, pks);
			}
		}
		if (detailFilter != null) {
			filterList.add(detailFilter);
		}
		if ((giDetailFilters != null) && !giDetailFilters.isEmpty()) {
			filterList.addAll(giDetailFilters);
		}
		return (filterList);
	}

	/**
	 * Column position in the table panel for the given column name.
	 */
	protected int getIdx(String colName) {
		return (tablePanel.getColPos(colName));
	}

	/**
	 * adds a "contains" filter without regular expressions
	 *
	 * @param tf
	 *            the TextField
	 * @param filterList
	 *            the list of filters, it will be added to this list
	 * @param cs
	 *            if true, the compare is case sensitive
	 * @param pkSet
	 *            the property keys to compare the text to
	 */
	protected void addContainsFilter(JTextField tf, List<RowFilter<Object, Object>> filterList, boolean cs,
		Set<PropertyKey<?>> pkSet) {
		// Empty text or an empty key set adds nothing, so clearing a field removes its filter on
		// the next apply.
		String str = tf.getText();
		if (str == null || str.isEmpty() || pkSet == null || pkSet.isEmpty()) {
			return;
		}
		filterList.add(createGIContainsFilter(pkSet, cs, str));
	}

	@SuppressWarnings("unchecked")
	private GIFilter<?> createGIContainsFilter(Set<PropertyKey<?>> pkSet, boolean cs, Object c2) {
		return new GIFilter<IDABean>((PropertyObjectTableModel<IDABean>) getTablePanel().getTable().getModel(),
				Operator.CONTAINS, c2, cs, false, pkSet.toArray(new PropertyKey[0]));
	}

	/**
	 * An implementation of this method should create a detail filter which is specific to the implementing class.<br />
	 * Also the detail filter should be return to get this filter applied on the table or not at all by returning null.
	 *
	 * @return a row filter or null
	 */
	protected RowFilter<Object, Object> getDetailFilter() {
		return null;
	}

	/**
	 * enables or disables the apply filter button
	 *
	 * @param enabled
	 *            whether the apply filter button is enabled
	 */
	public void setFilterStartEnabled(boolean enabled) {
		getApplyButton().setEnabled(enabled);
	}

	/**
	 * updates height of panel
	 */
	public void updateHeight() {
		// Uses the current expansion state to choose whether the detail area counts.
		updateHeight(isFilterExpanded());
	}

	/**
	 * updates the preferred height of this panel depending on the given flag
	 *
	 * @param withDetail
	 *            whether the height of the detail filter panel is included
	 */
	public void updateHeight(boolean withDetail) {
		// Adds up default panel height, detail height if wanted, a visible horizontal scrollbar
		// and the border insets; for example 60 + 84 + 17 + 2 + 2 gives 165. The scroll pane, if
		// present, gets the same size and its parent is validated; otherwise this panel's parent
		// is.
		Dimension dps = getDefaultFilterPanel().getPreferredSize();
		int heightTog = dps.height;
		if (withDetail) {
			heightTog += getDetailFilterPanel().getPreferredSize().height;
		}
		JScrollPane jsp = getSurroundingScroller();
		if (jsp != null) {
			if (jsp.getHorizontalScrollBar().isVisible()) {
				heightTog += jsp.getHorizontalScrollBar().getHeight();
			}
		}
		Border b = getBorder();
		if (b != null) {
			// add border insets
			Insets bi = getBorder().getBorderInsets(this);
			heightTog += bi.top;
			heightTog += bi.bottom;
		}
		Dimension newPS = new Dimension(dps.width, heightTog);
		setPreferredSize(newPS);
		Container c = getParent();
		if (jsp != null) {
			jsp.setPreferredSize(newPS);
			jsp.setSize(newPS);
			c = jsp.getParent();
		}
		if (c != null) {
			c.validate();
		}
	}

	/**
	 * Returns the scroll pane only when this panel is the view of a viewport inside a JScrollPane;
	 * otherwise null.
	 */
	private JScrollPane getSurroundingScroller() {
		Container c = getParent();
		if (c instanceof JViewport) {
			c = c.getParent();
			if (c instanceof JScrollPane) {
				return (JScrollPane) c;
			}
		}
		return (null);
	}

	@SuppressWarnings("unchecked")
	protected RowFilter<Object, Object> getHideFilter() {
		if (hideMap == null || hideMap.isEmpty()) {
			return null;
		}
		int idx = getIdx(tablePanel.getPropertyKeyID().getName().getTranslation());
		if (idx == -1) {
			idx = 0;
		}
		PropertyObjectTableModel<IDABean> model =
				(PropertyObjectTableModel<IDABean>) tablePanel.getTable().getModel();
		return new HideFilter<IDABean>(idx, model, hideMap);
	}
}
