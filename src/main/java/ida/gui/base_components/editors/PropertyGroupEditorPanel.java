/*
 * Builds and runs a Swing form that edits one property group, with one labelled editor per
 * property key, laid out in one column, a two-way split pane or a multi-column table. The form is
 * built either at once in the constructor or on a background thread the first time the panel is
 * shown, and waitForFullInit lets callers block until that build has finished. After setBean, each
 * editor is filled from the group through the value controller and made editable or read-only. Key
 * dependencies and validation conditions are wired between editors. saveToBean writes changed,
 * valid editor values back into the group and returns the old values, which rollback can restore.
 */
package ida.gui.base_components.editors;

import ida.base.data.links.ExternalLink;
import ida.base.data.properties.IDAProperty;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.base.gui.tools.valedit.ValidationType;
import ida.config.user.UserData;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.person.ExpectedPersonKeys;
import ida.expressions.Condition;
import ida.gui.basement.MainFrame;
import ida.gui.tools.Expandable;
import ida.gui.tools.LinkLabel;
import ida.gui.tools.refl.AutoEditMode;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.editors.BeanKeeper;
import ida.gui.tools.valedit.editors.VJArrayEditor;
import ida.gui.tools.valedit.editors.VJCombinedEditor;
import ida.gui.tools.valedit.editors.VJPanel;
import ida.gui.tools.valedit.editors.VResourceEditorPanel;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.gui.tools.valedit.tools.WaitLabel;
import ida.io.persistence.BacklinkSupport;
import ida.properties.AbstractPropertyGroupDefinition;
import ida.properties.BeanPropertyGroup;
import ida.properties.ConfiguredPropertyGroup;
import ida.properties.DefaultPropertyGroupDefinition;
import ida.properties.PropertyGroup;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;
import ida.properties.PropertyKeyDependency;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class PropertyGroupEditorPanel<B> extends VJPanel {

	private static final long serialVersionUID = 1L;

	private final static Logger log = Logger.getLogger(PropertyGroupEditorPanel.class);

	/**
	 * Formatted with the validation type name; used as the whole tooltip when a key has no
	 * description.
	 */
	public static final Trans THE_FIELD_IS_OF_TYPE_X = new Trans("THE_FIELD_IS_OF_TYPE_X", "Das Feld ist vom Typ '%s'");
	public static final Trans TYPE_X = new Trans("TYPE_X", "(Typ '%s')");
	public static final Trans CANNOT_FIND_NAME_OF_EDIT_COMP = new Trans("CANNOT_FIND_NAME_OF_EDIT_COMP",
			"Name der Editierkomponente %s konnte nicht ermittelt werden.");
	/**
	 * Formatted with the number of saved changes first and the number of attempted changes second.
	 */
	public static final Trans APPLY_TO_OBJECT_ERROR = new Trans("APPLY_TO_OBJECT_ERROR",
			"Fehler bei Zuweisung der geänderten Einstellungen an Objekt: Es konnten nur %d von %d validen Änderungen übernommen werden.");
	public static final Trans SAVING_NOT_POSSIBLE = new Trans("SAVING_NOT_POSSIBLE", "Speichern nicht möglich");
	private final static Trans UNKNOWN_INIT_ERROR = new Trans("UNKNOWN_INIT_ERROR",
			"Unbekannter Fehler bei Initialisierung des Editierformulars %s");

	/**
	 * The same object that the superclass holds as its delegate; it is cast once here so the
	 * editors can be registered and validated through it.
	 */
	protected final DefaultValidatableContainer valCont;

	protected B bean;

	private final PropertyGroup group;

	/**
	 * Label and editor pairs in layout order; in multi-column layouts a pair of two nulls follows
	 * each column as a separator.
	 */
	private final List<BeanPropertyPair> pairsToPrint = new LinkedList<>();

	private final boolean loadOnInit;

	/**
	 * Holds only keys that got an editor, so keys removed by the init filter or with edit mode
	 * ONLY_XML or NEVER are absent.
	 */
	private final Map<PropertyKey<?>, ValidatableElement> keyEditorMap = new HashMap<>();
	/**
	 * Refilled by each saveToBean call with the keys that recommend a restart and were changed
	 * while the application was running.
	 */
	private final transient List<PropertyKey<?>> changedRestartKeys = new ArrayList<>();

	private boolean fullInitialized = false;

	private Thread fullInitThread = null;

	private final PropertyGroupsEditorPanel<B> parentEditorPanel;

	/**
	 * Set at the start of a build, so startLoad will not start a second build after a synchronous
	 * one, even one that failed.
	 */
	private boolean fullInitStarted = false;

	private final String groupName;

	/**
	 * Property names to build editors for; null means every key of the definition.
	 */
	private final Set<String> initFilter;

	private final PropertyGroupEditorValueController controller;

	/**
	 * The group name is resolved once, falling back to an empty string, because it is used for the
	 * wait label, the thread name and error messages.
	 */
	public PropertyGroupEditorPanel(PropertyGroupsEditorPanel<B> parentEditorPanel, final PropertyGroup group,
			boolean startLoadAfterInit, Set<String> initFilter) {
		super(new DefaultValidatableContainer(null, BeanPart.PROPERTIES));
		this.initFilter = initFilter;
		valCont = (DefaultValidatableContainer) getDelegate();
		this.parentEditorPanel = parentEditorPanel;
		this.group = group;
		this.loadOnInit = startLoadAfterInit;
		this.groupName = group.getGroupName() != null ? group.getGroupName().getTranslation() : "";
		controller = new PropertyGroupEditorValueController(group);
		waitInit();
	}

	/**
	 * Returns false when the definition lacks the key or the key has no editor. Otherwise it
	 * blocks until the form is built, expands the editor if it can expand, and in an array editor
	 * expands each expandable entry whose value resolves to the very same bean instance (identity,
	 * not equals). Returns true even when no entry matched.
	 */
	public boolean openKeyEditor(PropertyKey<?> key, IDABean searchedBean) {
		if (!containsKey(key))
			return false;

		waitForFullInit();
		ValidatableElement elem = keyEditorMap.get(key);
		if (elem == null)
			return false;
		if (elem instanceof Expandable) {
			final Expandable e = (Expandable) elem;
			// Expandable aufklappen
			e.setExpanded(true);
		} else if (elem instanceof VJArrayEditor && searchedBean != null) {
			VJArrayEditor ae = (VJArrayEditor) elem;
			List<ValidatableElement> list = ae.getEditorList();
			for (ValidatableElement e : list) {
				if (!(e instanceof Expandable))
					continue;
				Object val = e.getVal();
				if (val == null)
					continue;
				IDABean actualBean = BacklinkSupport.getBean(val);
				if (actualBean == searchedBean)
					// falls im beanList-Editor das bean gefunden wurde, das
					// gesucht wurde, klappe ihn auf
					((Expandable) e).setExpanded(true);
			}
		}
		return true;
	}

	/**
	 * Blocks until the form is built and then reads the current, possibly unsaved value from the
	 * key's editor.
	 */
	public Object getValueOfEditor(PropertyKey<?> key) {
		waitForFullInit();
		ValidatableElement elem = keyEditorMap.get(key);
		return elem.getVal();
	}

	protected ValidatableElement getEditorOfKey(PropertyKey<?> key) { 
		waitForFullInit();
		return keyEditorMap.get(key);
	}

	/**
	 * Checks the group definition by property name only, so it can be true for a key that has no
	 * editor in this panel.
	 */
	public boolean containsKey(PropertyKey<?> key) {
		return group.getDefinition().getPropertyKey(key.getPropertyName()) != null;
	}

	/**
	 * Returns the live list, after the build has finished, so callers see the rows and column
	 * separators in layout order.
	 */
	public List<BeanPropertyPair> getPairsToPrint() {
		waitForFullInit();		
		return pairsToPrint;
	}

	/**
	 * A panel built in the constructor already counts as initialized and returns at once.
	 * Otherwise this starts the background build if none exists and joins it. When the build had
	 * already started without a thread, it returns without waiting. An interrupt ends the wait
	 * early with only a log warning.
	 */
	public void waitForFullInit() {		
		if (fullInitialized)
			return;
		
		if (fullInitThread == null)
			startLoad();
				
		if (fullInitThread != null) {
			if (fullInitThread.isAlive()) {			
				try {
					fullInitThread.join();
				} catch (InterruptedException e) {					
					log.warn("Init thread was interrupted while waiting for print line generation. Print will be incomplete probably!");
				}
			} 
		}		
	}

	/**
	 * With loadOnInit the form is built on the calling thread. Otherwise a wait label fills the
	 * panel and the build starts the first time the panel is shown.
	 */
	private void waitInit() {
		setLayout(new BorderLayout());
		if (loadOnInit)
			fullInit();
		else {
			final WaitLabel wl = new WaitLabel(groupName);
			add(wl, BorderLayout.CENTER);
			addComponentListener(new ComponentAdapter() {

				@Override
				public void componentShown(ComponentEvent e) {

					startLoad();
				}
			});
		}
	}

	public void startLoad() {
		if (fullInitThread == null && !fullInitStarted) {
			// The thread name ends in the group name so that each group's load can be told apart.
			fullInitThread = new Thread(this::fullInit, "PropertyGroupEditorLoadThread" + this.groupName);
			fullInitThread.start();
		}
	}

	/**
	 * Any exception from the build is logged, reported to the user, and shown as a label that
	 * replaces the whole panel content.
	 */
	private void fullInit() {
		try {
			fullInit2();
		} catch (Exception e) {
			log.error(UNKNOWN_INIT_ERROR.getTranslationLog(groupName), e);
			String msg = UNKNOWN_INIT_ERROR.getTranslation(groupName);
			UMH.error(msg, e);
			removeAll();
			add(new JLabel(msg), BorderLayout.CENTER);
		}

	}

	/**
	 * Clears the editors, their registration and the print rows, then rebuilds on the calling
	 * thread.
	 */
	protected void reinit() {
		fullInitialized = false;
		valCont.clear();
		keyEditorMap.clear();
		pairsToPrint.clear();
		fullInit2();
	}

	private void fullInit2() {
		if (fullInitialized)
			return;
		fullInitStarted = true;
		PropertyGroupDefinition def = group.getDefinition();
		int cols = 1;
		Collection<PropertyKey<?>> keys;
		// Sorted keys and a column count come only from the abstract and default definition types;
		// any other definition gives its key collection in its own order and one column.
		if (def instanceof AbstractPropertyGroupDefinition) {
			keys = ((AbstractPropertyGroupDefinition) def).getSortedPropertyKeys();
			if (def instanceof DefaultPropertyGroupDefinition)
				cols = ((DefaultPropertyGroupDefinition) def).getColumns();
		} else
			keys = def.getPropertyKeys();
		// Keys whose property name is not in the filter are removed from the key collection before
		// any editor is built.
		if (initFilter != null) {
			Set<PropertyKey<?>> remove = new HashSet<>();
			for (PropertyKey<?> pk : keys) {
				String pkStr = pk.getPropertyName();
				if (!initFilter.contains(pkStr)) {
					remove.add(pk);
				}
			}
			keys.removeAll(remove);
		}

		final JComponent contentPanel;
		if (cols == 1) {
			contentPanel = createPropertyKeysEditorPanel(keys);
		} else if (cols == 2) {
			// Two columns use a split pane with the divider in the middle and extra space shared
			// evenly between the two sides.
			sp = new JSplitPane();

			sp.setDividerLocation(0.5);
			sp.setResizeWeight(0.5);
			sp.setDividerSize(8);
			sp.setOneTouchExpandable(true);
			contentPanel = sp;

			List<List<PropertyKey<?>>> splittedKeys = splitKeys(keys, 2);
			for (int i = 0; i < 2; i++) {
				final JPanel keyPanel = createPropertyKeysEditorPanel(splittedKeys.get(i));
				pairsToPrint.add(new BeanPropertyPair(null, null));

				// Each column is put at the NORTH of a border layout so that its rows stay at the
				// top and do not stretch over the height of the pane.
				final JPanel spacePanel = new JPanel(new BorderLayout());
				spacePanel.add(keyPanel, BorderLayout.NORTH);
				if (i == 0)
					sp.setLeftComponent(spacePanel);
				else
					sp.setRightComponent(spacePanel);
			}
		} else {
			// Three or more columns use a table layout where each column gets an equal share of
			// the width and there is one row of preferred height.
			final double[] colsA = new double[cols];
			Arrays.fill(colsA, TableLayout.FILL);
			contentPanel = new JPanel();
			contentPanel.setLayout(new TableLayout(new double[][] { colsA, { TableLayout.PREFERRED } }));
			int col = 0;

			List<List<PropertyKey<?>>> splittedKeys = splitKeys(keys, cols);
			for (List<PropertyKey<?>> list : splittedKeys) {
				final JPanel keyPanel = createPropertyKeysEditorPanel(list);
				pairsToPrint.add(new BeanPropertyPair(null, null));
				contentPanel.add(keyPanel, col + ",0");
				col++;
			}
		}
		// Dependencies and conditions need all editors in keyEditorMap, so they are wired only
		// after every column is built.
		initDependencies();
		initConditions();
		// A bean set before the build finished is loaded into the editors now.
		if (shouldInitFromBean)
			initFromBean();
		removeAll();
		add(contentPanel, BorderLayout.CENTER);
		updateUI();
		fullInitialized = true;

		// A layout update asked for before the build finished is carried out here.
		if (resizeTabbedPaneAfterInit)
			validateLayoutParent();
	}

	/**
	 * Editors are created read-only when editing is not allowed, and each one is registered for
	 * validation and for lookup by key.
	 */
	private ValidatableElement createEditComponent(PropertyKey<?> pk) {
		ValidatableElement valEditComp = EditorSupport.createEditComponent(pk, !editAllowance);
		valCont.addValidatable(valEditComp);
		keyEditorMap.put(pk, valEditComp);
		return valEditComp;
	}

	/**
	 * Number of layout rows a key takes, with 1 when the key does not set it.
	 */
	private int getLayoutSize(PropertyKey<?> key) {
		Integer rows = key.getRows();
		if (rows == null)
			rows = 1;
		return rows;
	}

	/**
	 * Spreads the editable keys over colCount columns in position order by counting layout rows.
	 * Keys sharing a position keep only the last one in the map, but every key's rows are still
	 * counted in the total.
	 */
	private List<List<PropertyKey<?>>> splitKeys(Collection<PropertyKey<?>> keys, int colCount) {
		List<List<PropertyKey<?>>> list = new ArrayList<>(colCount);
		for (int i = 0; i < colCount; i++) {
			list.add(new ArrayList<PropertyKey<?>>()); 
		}
		
		Map<Integer, PropertyKey<?>> map = new TreeMap<>();
		int allLayoutSize = 0;
		for (PropertyKey<?> key : keys) {
			if (key.getEditMode() == AutoEditMode.ONLY_XML || key.getEditMode() == AutoEditMode.NEVER)
				continue;
			map.put(key.getPosition(), key);
			allLayoutSize += getLayoutSize(key);
		}
		// The column height is the total row count divided by the column count, rounded up.
		// Example: six one-row keys in 2 columns give colSize 3; positions 1 to 3 go to column 0,
		// 4 and 5 give index 1, and 6 gives index 2, which is clamped to column 1.
		int colSize = allLayoutSize / colCount;
		if (allLayoutSize % colCount != 0)
			colSize++;
		int layoutPos = 0;
		for (PropertyKey<?> key : map.values()) {
			layoutPos += getLayoutSize(key);
			int listIdx = 0;
			// A key that ends exactly at colSize stays in column 0, not column 1.
			if (layoutPos != colSize)
				listIdx = layoutPos / colSize;
			if (listIdx >= list.size()) {
				listIdx = list.size() - 1;
			}
			list.get(listIdx).add(key);
		}
		return list;
	}

	private JSplitPane sp;

	private static final boolean useSplitPane = true;

	/**
	 * Works in two passes. The first creates each editor and label, registers a listener on the
	 * group for that key's changes, and finds the widest left label. The second adds every row
	 * with that common label width so the editors line up.
	 */
	private JPanel createPropertyKeysEditorPanel(final Collection<PropertyKey<?>> keys) {
		final JPanel panel = new JPanel();
		panel.setName("PropertyKeysEditorPanel");
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		List<PropertyComponents> list = new ArrayList<>(keys.size());
		int maxLabelSize = 0;
		for (final PropertyKey<?> pk : keys) {
			if (pk.getEditMode() == AutoEditMode.ONLY_XML || pk.getEditMode() == AutoEditMode.NEVER)
				continue;
			final JComponent editComp = (JComponent) createEditComponent(pk);
			// An expanding or collapsing editor changes its height, so the column is validated
			// again.
			if (editComp instanceof Expandable)
				editComp.addPropertyChangeListener("expanded", evt -> {
					panel.validate();
				});
			final IDAPropertyChangeListener propertyChangeListener = parentEditorPanel.createPropertyChangeListener(pk,
					(ValidatableElement) editComp);
			group.getChangesSupport().addPropertyChangeListener(pk.getPropertyName(), propertyChangeListener);

			final JLabel label = createLabel(pk, editComp);
			pairsToPrint.add(new BeanPropertyPair(label, editComp));
			final JComponent encapsulatedEditComp = EditorPanel.encapsulate((ValidatableElement) editComp);
			PropertyComponents pcomps = new PropertyComponents();
			pcomps.encapsulatedEditComp = encapsulatedEditComp;
			// A key with a titled border shows its name in the border and gets no left label, so
			// it does not count toward the label width.
			if (pk.hasTitledBorder()) {
				encapsulatedEditComp.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createLineBorder(Color.black, 2), pk.getName().getTranslation(),
						TitledBorder.LEFT, TitledBorder.TOP,
						new Font("Arial", Font.BOLD, 12)));
			} else {
				int width = label.getPreferredSize().width;
				// Link labels draw an icon beside the text, so 17 pixels are added for it.
				if (label instanceof LinkLabel)
					width += 17; // icon width
				if (width > maxLabelSize)
					maxLabelSize = width;
				pcomps.llabel = label;
			}
			if (pk.getValidationType() == ValidationType.PERCENT)
				pcomps.rlabel = new JLabel("%");
			list.add(pcomps);
		}
		// Five pixels of padding go after the widest label.
		maxLabelSize+=5;
		for (PropertyComponents comps : list) {
			addPropertyPair(maxLabelSize, panel, comps);
		}
		JPanel p = new JPanel(new BorderLayout());
		p.add(panel, BorderLayout.NORTH);
		p.setName("container to north PropertyKeysEditorPanel");
		return p;
	}

	/**
	 * Holds the components of one form row until the common label width is known.
	 */
	private static class PropertyComponents {
		JComponent encapsulatedEditComp;
		JLabel llabel;
		JLabel rlabel;
		
		boolean hasLabels() {
			return llabel != null || rlabel != null;
		}
		
		/**
		 * Combined and array editors span several lines, so labels are centered vertically only
		 * for the other, single-line editors and put at the top for those two.
		 */
		public boolean isOneLiner() {
			return encapsulatedEditComp != null && !(encapsulatedEditComp instanceof VJCombinedEditor)
					&& !(encapsulatedEditComp instanceof VJArrayEditor);
		}
	}
	
	

	/**
	 * Wraps the editor in a bordered panel and, when it has labels, adds the left label with the
	 * fixed width and 20 pixels of height, plus the right label at EAST.
	 */
	public void addPropertyPair(int labelSize, JPanel jp, PropertyComponents pair) {
		final JPanel propPanel = new BorderedPropertyEditPanel();
		propPanel.setName("BorderedPropertyEditPanel");
		propPanel.setLayout(new BorderLayout());
		if (pair.encapsulatedEditComp != null) {
			pair.encapsulatedEditComp.setAlignmentX(0);
			propPanel.add(pair.encapsulatedEditComp, BorderLayout.CENTER);
			propPanel.setOpaque(true);
		}
		
		if (pair.hasLabels()) {
			int valign = pair.isOneLiner() ? JLabel.CENTER : JLabel.TOP;
			final JPanel toAdd = new JPanel(new BorderLayout());
			if (pair.llabel != null) {
				pair.llabel.setPreferredSize(new Dimension(labelSize, 20));		
				
				pair.llabel.setVerticalTextPosition(valign);
				pair.llabel.setHorizontalTextPosition(JLabel.RIGHT);
				pair.llabel.setHorizontalAlignment(JLabel.RIGHT);
				pair.llabel.setVerticalAlignment(valign);
				toAdd.add(pair.llabel, BorderLayout.WEST);	
			}			
			
			if (pair.rlabel != null) {
				pair.rlabel.setVerticalTextPosition(valign);
				pair.rlabel.setHorizontalTextPosition(JLabel.LEFT);
				pair.rlabel.setHorizontalAlignment(JLabel.LEFT);
				pair.rlabel.setVerticalAlignment(valign);				
				toAdd.add(pair.rlabel, BorderLayout.EAST);
			}			
			toAdd.add(propPanel, BorderLayout.CENTER);
			jp.add(toAdd);	
		} else
			jp.add(propPanel);
	}

	/**
	 * Keys with an external link get a link label. Resource editors, except those that take a
	 * directory name, get a link label with no link that is bound to the editor. All other keys
	 * get a plain label.
	 */
	private JLabel createLabel(final PropertyKey<?> pk, final JComponent c) {
		final ExternalLink link = pk.getLink();
		final JLabel jl;
		if (link != null)
			jl = new LinkLabel(link, c instanceof ValidatableElement ? (ValidatableElement) c : null);
		else if (c instanceof VResourceEditorPanel && pk.getValidationType() != ValidationType.DIRECTORY_NAME)
			jl = new LinkLabel(null, (VResourceEditorPanel) c);
		else
			jl = new JLabel();
		jl.setLabelFor(c);
		initLabel(jl, pk);
		return jl;
	}

	/**
	 * Builds the label text and the tooltip. A missing or empty name, and one specific translation
	 * key, give an empty label.
	 */
	private void initLabel(JLabel jl, final PropertyKey<?> pk) {
		Trans t = pk.getName();
		String name = t.getTranslation();
		if (name == null || name.isEmpty() || t.getKey().equals("personDefinition_xml_POST_ADDRESS_NAME")) {
			jl.setText("");
		} else {
			StringBuilder labelText = new StringBuilder(name);
			// A boolean property gets a question mark and any other type a colon, unless the name
			// already ends in either one. A required key then gets " (*)". Example: a required
			// String key named "Name" gives "Name: (*)".
			if (!name.endsWith(":") && !name.endsWith("?")) {
				if (pk.getPropertyClass() == Boolean.class || pk.getPropertyClass() == boolean.class)
					labelText.append("?");
				else
					labelText.append(":");
			}
			if (!pk.isOptional())
				labelText.append(" (*)");
			jl.setText(labelText.toString());
		}
		String toolTip = pk.getDescription() != null ? pk.getDescription().getTranslation() : null;

		ValidationType vt = pk.getValidationType();

		// The validation type is appended to the description in the tooltip, or used as the whole
		// tooltip, unless it is ALL.
		if (vt != null && vt != ValidationType.ALL) {
			if (toolTip != null)
				toolTip = toolTip + " " + TYPE_X.getTranslation(new Object[] { vt.getName() });
			else
				toolTip = THE_FIELD_IS_OF_TYPE_X.getTranslation(new Object[] { vt.getName() });
		}

		if (toolTip != null && !toolTip.isEmpty())
			jl.setToolTipText(prepareToolTip(toolTip));
	}

	/**
	 * Swing tooltips only break lines in HTML mode, so text with newlines is wrapped in html and
	 * each newline becomes a br tag.
	 */
	private String prepareToolTip(String toolTip) {
		// Convert linebreaks to HTML line break
		if (toolTip.contains("\n"))
			toolTip = "<html>" + toolTip.replace("\n", "<br/>") + "</html>";
		return toolTip;
	}

	@SuppressWarnings("unchecked")
	public Map<PropertyKey<?>, Object> saveToBean() {
		if (bean == null || getValidationState() == ValidationState.NothingChanged) {
			log.info(SAVING_NOT_POSSIBLE.getTranslationLog());
			UMH.info(SAVING_NOT_POSSIBLE.getTranslation());
			return null;
		}
		changedRestartKeys.clear();
		Collection<Validatable> validatables = valCont.getValidatables();
		Map<PropertyKey<?>, Object> oldVals = new HashMap<>();
		int all = 0;
		for (Validatable val : validatables) {
			if (val == null || val.getValidationState() == ValidationState.NothingChanged
					|| !(val instanceof ValidatableElement))
				continue;
			final ValidatableElement ve = (ValidatableElement) val;
			final String name = ve.getMainComponent().getName();
			Object value = ve.getVal();
			all++;
			// An editor without a component name is counted as attempted but skipped, so it lowers
			// the success ratio reported below.
			if (name == null) {
				log.warn(CANNOT_FIND_NAME_OF_EDIT_COMP.getTranslationLog(name));
				UMH.warn(CANNOT_FIND_NAME_OF_EDIT_COMP.getTranslation(name));
				continue;
			}
			// The bean is bound to the group, or to each bean-backed predefined group inside a
			// configured group, before each write so the value lands on the current bean.
			if (group instanceof BeanPropertyGroup) {
				BeanPropertyGroup<Object> bpg = (BeanPropertyGroup<Object>) group;
				bpg.setBean(bean);
			} else if (group instanceof ConfiguredPropertyGroup) {
				ConfiguredPropertyGroup cpg = (ConfiguredPropertyGroup) group;
				cpg.getPredefinedProperties().forEach(predefinedGroup -> {
					if (predefinedGroup instanceof BeanPropertyGroup) {
						BeanPropertyGroup<Object> bpg = (BeanPropertyGroup<Object>) predefinedGroup;
						bpg.setBean(bean);
					}
				});
			}

			final PropertyKey<B> key = (PropertyKey<B>) group.getDefinition().getPropertyKey(name);
			B bVal = (B) value;
			try {
				Object oldVal = group.getPropertyValue(key);
				// Only writes that the group accepts are counted as successes; a vetoed write is
				// logged and counted as a failure.
				if (group.setPropertyValue(key, bVal)) {
					if (key.isRecommendRestart() && Application.isStarted()) {
						changedRestartKeys.add(key);
					}
					oldVals.put(key, oldVal);
					ve.setVal(bVal);
					ve.startValidating();
				}
			} catch (PropertyVetoException e) {
				log.warn("cannot set property '" + key.getPropertyName() + "' because of veto from other component");
			}
		}
		int succeeded = oldVals.size();
		log.debug(succeeded + " of " + all + " changed features successfully saved in " + toString(bean));
		// Example: three changed editors with one veto give succeeded 2 and all 3, so the user is
		// warned that 2 of 3 changes were applied.
		if (succeeded != all) {
			log.warn(APPLY_TO_OBJECT_ERROR.getTranslationLog(succeeded, all));
			UMH.warn(APPLY_TO_OBJECT_ERROR.getTranslation(succeeded, all));
		}
		return succeeded > 0 ? oldVals : null;
	}

	@SuppressWarnings("unchecked")
	public void rollback(Map<PropertyKey<?>, Object> map) {
		for (@SuppressWarnings("rawtypes")
		PropertyKey key : map.keySet()) {
			Object oldVal = map.get(key);
			try {
				Object newVal = group.getPropertyValue(key);
				if (group.setPropertyValue(key, oldVal)) {
					ValidatableElement ve = keyEditorMap.get(key);
					ve.setVal(oldVal);
					ve.startValidating();
					ve.setVal(newVal);
				}
			} catch (PropertyVetoException e) {
			}
		}
	}

	/**
	 * Name of the bean for the debug log, using its display name when the type has one.
	 */
	private String toString(B bean) {
		if (bean instanceof IDABean)
			return ((IDABean) bean).getDisplayName();
		else if (bean instanceof IDAProperty)
			return ((IDAProperty) bean).getDisplayString(false);
		else
			return String.valueOf(bean);
	}

	public List<PropertyKey<?>> getChangedRestartKeys() {
		return changedRestartKeys;
	}

	/**
	 * Set when a bean arrives before the build is finished, so that fullInit2 loads it afterwards.
	 */
	private boolean shouldInitFromBean = false;
	protected boolean edit = false;

	/**
	 * Editing is allowed only when edit allowance is on and, for an IDABean, the current user may
	 * edit it; other bean types are editable. The editors are loaded and a "bean" property change
	 * is fired only when the bean instance actually changes.
	 */
	public void setBean(B bean) {
		B oldBean = this.bean;
		this.bean = bean;
		if (editAllowance) {
			if (bean instanceof IDABean)
				edit = UserData.isAllowedEdit((IDABean) bean);
			else
				edit = true;
		} else
			edit = false;

		if (oldBean != bean) {
			if (fullInitialized)
				initFromBean();
			else
				shouldInitFromBean = true;
			firePropertyChange("bean", oldBean, bean);
		}
	}

	private boolean editAllowance = true;

	/**
	 * Read when editors are created and when edit rights are worked out, so it should be set
	 * before the build and before setBean.
	 */
	public void setEditAllowance(boolean editAllowance) {
		this.editAllowance = editAllowance;
	}

	/**
	 * For each key dependency, a listener goes on the editor of the key it depends on, so a change
	 * of that value re-checks the dependent key. An editor whose component name is missing from
	 * the definition ends the build with an IllegalStateException.
	 */
	private void initDependencies() {
		for (Validatable val : valCont.getValidatables()) {
			if (!(val instanceof ValidatableElement))
				continue;
			ValidatableElement ve = (ValidatableElement) val;
			final String name = ve.getMainComponent().getName();
			final PropertyKey<?> pk = group.getDefinition().getPropertyKey(name);
			if (pk == null)
				throw new IllegalStateException("property key '" + name + "' for dependency not found");

			List<PropertyKeyDependency<?>> dependencies = pk.getDependencies();
			if (dependencies == null)
				continue; // keine dependencies -> next
			for (PropertyKeyDependency<?> d : dependencies) {
				final ValidatableElement otherVE = getVElement(d.getOtherKey());
				if (otherVE == null)
					continue;
				ValueChangeListener vc = new ValueChangeListener(d);
				otherVE.addValueChangeListener(vc);
			}
		}
	}

	/**
	 * Reacts only to "value" changes and re-checks the key that owns the dependency.
	 */
	class ValueChangeListener implements PropertyChangeListener {

		private final PropertyKeyDependency<?> d;

		public ValueChangeListener(final PropertyKeyDependency<?> d) {
			this.d = d;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (!evt.getPropertyName().equals("value")) {
				return;
			}
			checkDependencies(d.getKey(), null);
		}
	}

	private void checkAllDependencies() {
		for (Validatable val : valCont.getValidatables()) {
			if (!(val instanceof ValidatableElement))
				continue;
			ValidatableElement ve = (ValidatableElement) val;
			checkDependencies(null, ve);
		}
	}

	/**
	 * Maps an editor back to its key through the component name, which must match a property name
	 * of the definition.
	 */
	private PropertyKey<?> getPropertyKey(ValidatableElement ve) {
		final String name = ve.getMainComponent().getName();
		final PropertyKey<?> pk = group.getDefinition().getPropertyKey(name);
		if (pk == null) {
			throw new IllegalStateException("pk must be not-null at this point");
		}
		return pk;
	}

	/**
	 * A dependency holds when "other value equals the expected value" has the same truth value as
	 * thenEnabled; two nulls count as equal. Example: with thenEnabled false and expected "A", an
	 * other value of "B" satisfies it.
	 */
	private boolean checkDependency(PropertyKeyDependency<?> d, Object otherValue) {
		boolean then = d.isThenEnabled();
		boolean equals = (otherValue == null && d.getExpectedOtherValue() == null)
				|| (otherValue != null && otherValue.equals(d.getExpectedOtherValue()));
		return equals == then;
	}

	/**
	 * Linear search over the registered editors by component name, returning null when no editor
	 * has that property name.
	 */
	private ValidatableElement getVElement(PropertyKey<?> key) {
		for (Validatable val : valCont.getValidatables()) {
			if (!(val instanceof ValidatableElement))
				continue;
			ValidatableElement ve = (ValidatableElement) val;
			final String name = ve.getMainComponent().getName();
			if (key.getPropertyName().equals(name))
				return ve;
		}
		return null;
	}

	/**
	 * Takes either a key or an editor and finds the other one. A dependency whose other key has no
	 * editor counts as satisfied. Only when all are satisfied is the editor enabled and made
	 * editable; a failed dependency returns and leaves the editor's state as it is.
	 */
	private void checkDependencies(PropertyKey<?> pk, ValidatableElement ve) {
		if (pk == null)
			pk = getPropertyKey(ve);
		List<PropertyKeyDependency<?>> dependencies = pk.getDependencies();
		if (dependencies == null || dependencies.isEmpty())
			return;
		if (ve == null)
			ve = getVElement(pk);
		if (ve == null)
			return; // es gibt kein ve für den pk

		// checken aller dependencies, ob sie erfüllt sind
		for (PropertyKeyDependency<?> dep : dependencies) {
			PropertyKey<?> otherKey = dep.getOtherKey();
			final ValidatableElement otherElement = getVElement(otherKey);
			if (otherElement != null) {
				final Object otherVal = otherElement.getVal();
				if (!checkDependency(dep, otherVal))
					return; // eine dependency wurde nicht erfüllt
			}
		}

		// alle dependencies wurden erfüllt
		ve.setEnabled(true);
		ve.setEditable(true);
		return;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void initFromBean() {
		if (bean != null && group instanceof BeanPropertyGroup)
			((BeanPropertyGroup) group).setBean(bean);
		else if (bean != null && group instanceof ConfiguredPropertyGroup)
			((ConfiguredPropertyGroup) group).getPredefinedProperties().forEach(predefinedGroup -> {
				if (predefinedGroup instanceof BeanPropertyGroup)
					((BeanPropertyGroup) predefinedGroup).setBean(bean);
			});
		for (PropertyKey<?> pk : keyEditorMap.keySet()) {
			ValidatableElement ve = keyEditorMap.get(pk);
			if (ve == null)
				return;

			if (ve instanceof BeanKeeper && bean instanceof IDABean)
				((BeanKeeper) ve).setBean((IDABean) bean);

			controller.setValue(ve);

			if (!edit && pk.getPropertyName().equals(ExpectedPersonKeys.IDENTICAL.toString()))
				ve.setEditable(true);
			else
				ve.setEditable(edit);
		}
		shouldInitFromBean = false;
		checkAllDependencies();
		super.startValidating();
		doLayout(); // Größen nach dem Setzen der Werte neu berechnen
	}

	/**
	 * The panel holds no value of its own, because its values live in the per-key editors.
	 */
	@Override
	public void setVal(Object o) {
		// noop
	}

	@Override
	public Object getVal() {
		return null;
	}

	@Override
	public void setEditable(boolean newEditable) {
		boolean oldEditable = edit;
		edit = editAllowance && newEditable;
		if (oldEditable == newEditable)
			return;

		for (PropertyKey<?> pk : keyEditorMap.keySet()) {
			ValidatableElement ve = keyEditorMap.get(pk);
			if (!edit && pk.getPropertyName().equals(ExpectedPersonKeys.IDENTICAL.toString()))
				ve.setEditable(true);
			else
				ve.setEditable(edit);
		}
	}

	/**
	 * Before the build there are no editors, so a validation request does nothing.
	 */
	@Override
	public void startValidating() {
		if (fullInitialized)
			valCont.startValidating();
	}

	@Override
	public JComponent getMainComponent() {
		return this;
	}

	public PropertyGroup getPropertyGroup() {
		return group;
	}

	/**
	 * Each editor gets its own clone of the key's condition, so per-editor state does not leak
	 * between keys. The condition is told about this editor, about the editor of its right-hand
	 * key when there is one, and about the bean when it is an IDABean.
	 */
	protected void initConditions() {
		if (keyEditorMap == null)
			return;

		for (PropertyKey<?> pk : keyEditorMap.keySet()) {
			if (pk == null || pk.getCondition() == null)
				continue;
			final ValidatableElement ve = keyEditorMap.get(pk);
			Condition vc = pk.getCondition().clone();
			vc.putPKEditor(pk, ve);
			PropertyKey<?> rightKey = vc.getPropertyKey(vc.getRightArg());
			if (rightKey != null) {
				ValidatableElement rightEditor = keyEditorMap.get(rightKey);
				if (rightEditor != null)
					vc.putPKEditor(rightKey, rightEditor);
			}
			if (bean instanceof IDABean)
				vc.setSourceBean((IDABean) bean);
			ve.setValidationCondition(vc);
		}
	}

	/**
	 * Set when a layout update was asked for before the build finished, so that fullInit2 runs it
	 * afterwards.
	 */
	private boolean resizeTabbedPaneAfterInit = false;

	/**
	 * Cached result of the parent search below, so the walk up the component tree happens only
	 * once.
	 */
	private Container propertiesContainer = null;

	@Override
	public void validateLayoutParent() {
		if (propertiesContainer == null) {
			Container parent = this;
			do {
				parent = parent.getParent();
			} while (!"propsContainer".equals(parent.getName()) && !(parent instanceof JTabbedPane && "beanTabs".equals(parent.getName())));
			propertiesContainer = parent;
		}
		if (propertiesContainer instanceof JTabbedPane)
			validateLayoutParent((JTabbedPane) propertiesContainer);
		else if (propertiesContainer instanceof JComponent)
			((JComponent)propertiesContainer).updateUI();
	}

	/***
	 * Hauptaufgabe dieser Methode ist es, an der korrekten Stelle im Programm die Größe
	 * des TabbedPane der Eigenschaften neu zu berechnen, wenn sich die Größe des
	 * Eigenschaftenfensters durch bspw. das Ändern einer Komplexeigenschaft verändert.
	 * */
	public void validateLayoutParent(JTabbedPane tabbedPane) {
		// Before the build this only records that a resize is due. After it, the resize applies
		// only when this panel is the selected tab and the tabbed pane is in the main frame. The
		// first call that reaches the parent's size flag just sets that flag and returns.
		setLayoutParent(layoutParent);

		if (!fullInitialized) {
			resizeTabbedPaneAfterInit = true;
			return;
		}

		// Führt die folgenden Aktionen nur aus, wenn
		// - die in diesem Baustein gespeicherte Komponente in einem TabbedPane liegt.
		// - das TabbedPane ausgewählt ist
		// - das TabbedPane im Hauptfenster liegt.
		if (tabbedPane != null && tabbedPane.getSelectedComponent() != this)
			return;
		if (!parentEditorPanel.sizeInitialized) {
			parentEditorPanel.sizeInitialized = true;
			return;
		}
		Window w = WindowTools.getWindowOf(tabbedPane);
		MainFrame mf = Application.getApp().getMainFrame();
		if (w == null || w != mf)
			return;

		// Example: a preferred height of 480 against a current height of 400 gives diff 80, so the
		// tabbed pane's preferred and actual height grow by 80 and the top-level container is laid
		// out again. A diff of 6 only revalidates the tabbed pane.
		int newHeight = getPreferredSize().height;
		int oldHeight = getSize().height;

		int diff = newHeight - oldHeight;

		// Wenn sich die Höhe deutlich ändert...
		if (Math.abs(diff) > 10) {
			log.trace("change pref size, diff is " + diff);
			// The preferred size is cloned so the Dimension the tabbed pane returned is not
			// changed in place before it is set again.
			Dimension newPrefSize = (Dimension) tabbedPane.getPreferredSize().clone();
			newPrefSize.height += diff;
			tabbedPane.setPreferredSize(newPrefSize);
			tabbedPane.setSize(newPrefSize);
			tabbedPane.validate();
			Container c = getHighestParent();
			c.validate();
			c.repaint();
			c.doLayout();
			tabbedPane.updateUI();
		}

		// ...sonst nur neu validieren
		else {
			tabbedPane.validate();
		}
	}
}
