/*
 * Abstract editor that splits a bean's properties into one PropertyGroupEditorPanel per
 * PropertyGroup and arranges them as tabs, collapsible task groups, a vertical box or columns.
 * getEditComp builds the container lazily, and createPropertyGroupEditorPanel registers each part
 * both in partEditorPanels and in the validation container. setBean passes the bean to every part.
 * save checks validation, has each changed part write to the bean, stores the per-part maps for
 * rollback and then calls the subclass's saveToPersistence, rolling back if that fails.
 * createPrintLines turns the parts' label/editor pairs into printable lines.
 */
package ida.gui.base_components.editors;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.base.IDAStringOperations;
import ida.base.gui.basement.UMH;
import ida.data.IDABean;
import ida.gui.tools.LinkLabel;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.properties.PropertyGroup;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;
import ida.properties.PropertyKeyHelper;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public abstract class PropertyGroupsEditorPanel<B> extends EditorPanel {

	public boolean loadAllGroupsParallel() {
		return false;
	}

	public static enum PropertyGroupLayout {
		Tabs, Tasks, BoxY, Cols
	};

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(PropertyGroupsEditorPanel.class);

	public static final Trans ALL_FEATURES = new Trans("ALL_FEATURES", "Alle Eigenschaften");
	public static final Trans ERROR_LOADING_TASK_LAYOUT_USE_BOXX = new Trans("ERROR_LOADING_TASK_LAYOUT_USE_BOXX",
			"Es gab einen Fehler beim Laden des Task-Layouts. BoxY-Layout wird verwendet...");

	private static final Trans INVALID_CHANGES_INFO_TITLE = new Trans("INVALID_CHANGES_INFO_TITLE", "Invalide Änderungen");
	private static final Trans INVALID_CHANGES_INFO = new Trans("INVALID_CHANGES_INFO", "Es gibt noch invalide Änderungen:\n%s\nWollen Sie trotzdem versuchen zu speichern?");
	private static final Trans NO_CHANGES_TO_SAVE = new Trans("NO_CHANGES_TO_SAVE", "Keine Änderungen zum Speichern vorhanden");

	public static final Trans X_FOR_X = new Trans("X_FOR_X", "%s für %s");
	public static final Trans NO_OBJECT = new Trans("NO_OBJECT", "kein Objekt");

	protected B bean;

	private final PropertyGroup[] groups;
	/**
	 * Filled by saveToBean from the parts that wrote to the bean. After a successful persist, save
	 * passes these keys to PropertyKeyHelper.checkRestartAfterChange.
	 */
	private final transient List<PropertyKey<?>> changedRestartKeys = new ArrayList<>();

	/**
	 * Parts are kept in creation order. Lookups by key return the first part that contains the
	 * key, and print lines follow this order.
	 */
	protected final List<PropertyGroupEditorPanel<B>> partEditorPanels = new ArrayList<>();

	private PropertyGroupLayout pgl;

	private final boolean startLoadAfterInit;

	/**
	 * Null means the container has not been built yet. reinit and the Tasks fallback reset it so
	 * that getEditComp builds it again.
	 */
	private JComponent propertiesContainer = null;

	/**
	 * Property names to show. When the set is not null and the panel is not in edit mode, only
	 * groups holding at least one of these names are added, and the set is also passed on to each
	 * part.
	 */
	private final Set<String> initFilter;

	protected final boolean scroll;

	protected boolean editMode;

	private JTabbedPane tabbedPane;

	public PropertyGroupsEditorPanel(final PropertyGroup[] groups, final boolean scroll, final PropertyGroupLayout pgl, final boolean startLoadAfterInit,
			final Set<String> initFilter, final boolean startWithEditMode) {
		super();
		this.initFilter = initFilter;
		this.editMode = startWithEditMode;
		this.startLoadAfterInit = startLoadAfterInit;
		this.groups = groups;
		this.pgl = pgl;
		this.scroll = scroll;
	}

	/**
	 * The selected tab is read before removeAll, so it can be selected again in the rebuilt
	 * layout. The bean is nulled before setBean because setBean only acts when the bean changes;
	 * without that step the new parts would never receive it.
	 */
	protected void reinit() {
		final PropertyGroupDefinition activeGroup = this.getActiveGroupDefinition();

		removeAll();
		this.propertiesContainer = null;
		this.partEditorPanels.clear();
		this.valCont.clear();
		// The print list is cached from the old parts, so it is dropped here and rebuilt from the
		// new ones.
		this.pairsToPrint = null;

		this.init(this.scroll);

		if (activeGroup != null)
			this.setActiveGroupDefinition(activeGroup);

		final B b = this.bean;
		this.bean = null;
		this.setBean(b);

	}

	/**
	 * Only the Tabs layout has a selected group; every other layout returns null.
	 */
	public PropertyGroupDefinition getActiveGroupDefinition() {

		if (this.pgl == PropertyGroupLayout.Tabs) {
			final Component c = this.tabbedPane.getSelectedComponent();

			if (c != null && c instanceof PropertyGroupEditorPanel) {
				@SuppressWarnings("unchecked")
				final PropertyGroupEditorPanel<B> pgep = (PropertyGroupEditorPanel<B>) c;
				return pgep.getPropertyGroup().getDefinition();
			}
		}

		return null;
	}

	/**
	 * Relies on tabbedPane, which only createTabbedLayout creates. Group definitions are compared
	 * by identity.
	 */
	public boolean setActiveGroupDefinition(final PropertyGroupDefinition groupDef) {

		for (int i = 0; i < this.tabbedPane.getTabCount(); i++) {

			final Component c = this.tabbedPane.getComponentAt(i);
			if (c != null && c instanceof PropertyGroupEditorPanel) {
				@SuppressWarnings("unchecked")
				final PropertyGroupEditorPanel<B> pgep = (PropertyGroupEditorPanel<B>) c;
				if (pgep.getPropertyGroup().getDefinition() == groupDef) {
					this.tabbedPane.setSelectedComponent(c);
					return true;
				}
			}
		}

		return false;
	}

	public void startLoadAllParts() {
		if ((this.partEditorPanels == null) || this.partEditorPanels.isEmpty())
			return;

		for (final PropertyGroupEditorPanel<B> b : this.partEditorPanels)
			b.startLoad();

	}

	@Override
	protected JComponent getEditComp() {
		// The container is built once and cached; later calls return the same component.
		if (this.propertiesContainer == null) {
			switch (this.pgl) {

				case Tasks:
					// If building the task pane throws, everything registered so far is discarded:
					// the container, the parts and the validation entries. The layout is then
					// switched to BoxY for good, and the recursive call builds the box layout
					// instead.
					try {
						this.propertiesContainer = new JTaskPane();
						for (final PropertyGroup propertyGroup : this.groups) {
							if (this.checkGroupAdd(propertyGroup)) {
								final JTaskPaneGroup taskGroup = new JTaskPaneGroup();
								taskGroup.setAnimated(false);
								String name = propertyGroup.getGroupName().getTranslation();
								// A group named "default" is shown under the translated "all
								// features" title.
								if (name.equals("default"))
									name = ALL_FEATURES.getTranslation();
								taskGroup.setTitle(name);

								taskGroup.setLayout(new BorderLayout());
								taskGroup.add(this.createPropertyGroupEditorPanel(propertyGroup), BorderLayout.CENTER);
								this.propertiesContainer.add(taskGroup);
							}
						}
					} catch (final Exception e) {
						log.warn(ERROR_LOADING_TASK_LAYOUT_USE_BOXX.getTranslationLog(), e);
						UMH.warn(ERROR_LOADING_TASK_LAYOUT_USE_BOXX.getTranslation(), e);
						this.propertiesContainer = null;
						this.partEditorPanels.clear();
						this.valCont.clear();
						this.pgl = PropertyGroupLayout.BoxY;
						return this.getEditComp();
					}

					break;

				case BoxY:
					this.propertiesContainer = new JPanel();
					this.propertiesContainer.setLayout(new BoxLayout(this.propertiesContainer, BoxLayout.Y_AXIS));
					for (final PropertyGroup propertyGroup : this.groups) {
						if (this.checkGroupAdd(propertyGroup)) {
							final JPanel groupPanel = this.createPropertyGroupEditorPanel(propertyGroup);
							final String gName = propertyGroup.getGroupName().getTranslation();
							// Titled borders appear only when more than one group exists. The
							// count covers all groups, including those filtered out by
							// checkGroupAdd.
							if (this.groups.length > 1)
								groupPanel.setBorder(BorderFactory.createTitledBorder(gName));
							this.propertiesContainer.add(groupPanel);
						}
					}
					break;

				case Cols:
					this.propertiesContainer = new JPanel();
					// At least two equal FILL columns are used, one per group. With one group it
					// sits in column 0 and column 1 stays empty; with three groups there are three
					// columns. Unlike the other layouts, every group is added here without
					// checkGroupAdd.
					final double[] colSizes = new double[Math.max(2, this.groups.length)];
					Arrays.fill(colSizes, TableLayout.FILL);
					this.propertiesContainer.setLayout(new TableLayout(new double[][] { colSizes, { TableLayout.PREFERRED } }));
					int col = 0;
					for (final PropertyGroup group : this.groups)
						this.propertiesContainer.add(this.createPropertyGroupEditorPanel(group), col++ + ",0");
					break;
				case Tabs:
					this.propertiesContainer = this.createTabbedLayout();
					break;
			}
			this.propertiesContainer.setName("propsContainer");
		}
		return this.propertiesContainer;
	}

	/**
	 * Outside edit mode with a filter set, a group passes only if one of its keys' property names
	 * is in the filter; otherwise every group passes.
	 */
	private boolean checkGroupAdd(final PropertyGroup pg) {
		if ((this.initFilter == null) || this.editMode)
			return true;
		else {
			final Set<PropertyKey<?>> gk = pg.getDefinition().getPropertyKeys();
			for (final PropertyKey<?> pk : gk) {
				final String pn = pk.getPropertyName();
				if (this.initFilter.contains(pn))
					return true;
			}
			return false;
		}
	}

	/**
	 * Asks the first part that contains the key and returns null when no part has it.
	 */
	public Object getValueOfEditor(final PropertyKey<?> key) {

		for (final PropertyGroupEditorPanel<B> editPanel : this.partEditorPanels) {
			if (editPanel.containsKey(key)) {
				return editPanel.getValueOfEditor(key);
			}
		}
		return null;
	}

	protected ValidatableElement getEditorOfKey(final PropertyKey<?> key) {

		for (final PropertyGroupEditorPanel<B> editPanel : this.partEditorPanels) {
			if (editPanel.containsKey(key)) {
				return editPanel.getEditorOfKey(key);
			}
		}
		return null;
	}

	/**
	 * Selects the tab of the first group whose definition has a key with the same property name.
	 * If several groups match, the HashMap iteration order decides which one. The parts are then
	 * asked in order to open the key's editor until one reports that it did.
	 */
	public void showKey(final PropertyKey<?> key, final IDABean linkedBean) {

		if (this.tabbedPane != null) {
			for (final PropertyGroup pg : this.tabMap.keySet()) {
				final PropertyKey<?> foundKey = pg.getDefinition().getPropertyKey(key.getPropertyName());
				if (foundKey == null)
					continue;
				else {
					this.tabbedPane.setSelectedComponent(this.tabMap.get(pg));
					break;
				}
			}
		}
		for (final PropertyGroupEditorPanel<B> editPanel : this.partEditorPanels) {
			if (editPanel.openKeyEditor(key, linkedBean)) {
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public IDAPropertyChangeListener createPropertyChangeListener(final PropertyKey<?> key, final ValidatableElement ve) {
		return new IDAPropertyChangeListener(key, ve);
	}

	private final Map<PropertyGroup, JPanel> tabMap = new HashMap<PropertyGroup, JPanel>();

	/**
	 * The change listener re-lays out the newly selected tab through resizeTabHeight. Groups with
	 * a null name or the name "default" get the "all features" title.
	 */
	private JTabbedPane createTabbedLayout() {
		this.tabbedPane = new JTabbedPane();
		this.tabbedPane.setName("beanTabs");
		this.tabbedPane.addChangeListener((e) -> resizeTabHeight());
		for (final PropertyGroup propertyGroup : this.groups) {
			if (this.checkGroupAdd(propertyGroup)) {
				final JPanel groupPanel = this.createPropertyGroupEditorPanel(propertyGroup);
				this.tabMap.put(propertyGroup, groupPanel);
				final Trans t = propertyGroup.getGroupName();
				String name = t != null ? t.getTranslation() : null;
				if ((name == null) || name.equals("default"))
					name = ALL_FEATURES.getTranslation();
				this.tabbedPane.addTab(name, groupPanel);
			}
		}
		return this.tabbedPane;
	}

	public JTabbedPane getTabbedPane() {
		return this.tabbedPane;
	}

	private void resizeTabHeight() {
		final Component c = this.tabbedPane.getSelectedComponent();
		if (c instanceof PropertyGroupEditorPanel) {
			final PropertyGroupEditorPanel<?> gep = (PropertyGroupEditorPanel<?>) c;
			gep.validateLayoutParent(this.tabbedPane);
		}
	}

	/**
	 * Each part gets the filter only outside edit mode, and edit permission follows editMode.
	 * Registering the part with valCont makes it count in this panel's validation state.
	 */
	protected PropertyGroupEditorPanel<B> createPropertyGroupEditorPanel(final PropertyGroup propertyGroup) {
		final PropertyGroupEditorPanel<B> partPanel = new PropertyGroupEditorPanel<B>(this, propertyGroup, this.startLoadAfterInit, this.editMode ? null : this.initFilter);
		partPanel.setEditAllowance(this.editMode);
		if (propertyGroup.getGroupName() != null)
			partPanel.setValidationDisplayName(propertyGroup.getGroupName().getTranslation());

		this.valCont.addValidatable(partPanel);
		this.partEditorPanels.add(partPanel);
		return partPanel;
	}

	public B getBean() {
		return this.bean;
	}

	@Override
	protected LinkedList<JButton> createButtons() {
		return super.createButtons();
	}

	/**
	 * Acts only when the bean instance changes. It renames the panel, passes the bean to every
	 * part and fires a "bean" property change.
	 */
	public void setBean(final B bean) {
		final B oldBean = this.bean;
		this.bean = bean;
		if (oldBean != bean) {
			String newName;
			if (bean != null)
				newName = X_FOR_X.getTranslation(this.getEditorName(), this.getBeanName());
			else
				newName = this.getEditorName() + " '" + Arrays.toString(this.groups) + "'";

			this.setName(newName);

			for (final PropertyGroupEditorPanel<B> partPanel : this.partEditorPanels)
				partPanel.setBean(bean);

			this.firePropertyChange("bean", oldBean, bean);
		}
	}

	@Override
	public boolean save() {
		// ValidChange saves directly. Invalid asks the user, showing the invalid changes, and
		// saves only on YES. NothingChanged may show an info message and returns false. Any other
		// state leaves save false.
		final ValidationState vs = this.getValidationState();
		boolean save = false;
		if (ValidationState.ValidChange.equals(vs))
			save = true;
		else if (ValidationState.Invalid.equals(vs)) {
			final String invalid = this.valCont.getChangesInformationMessage(false);
			final String message = INVALID_CHANGES_INFO.getTranslation(invalid);
			final int opt = JOptionPane.showConfirmDialog(this, message, INVALID_CHANGES_INFO_TITLE.getTranslation(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			save = opt == JOptionPane.YES_OPTION;
		} else if (ValidationState.NothingChanged.equals(vs)) {
			if (this.showNothingToSaveMessage())
				UMH.info(NO_CHANGES_TO_SAVE.getTranslation());
			return false;
		}
		if (save) {
			this.changedRestartKeys.clear();
			// saveToBean returns false when no part wrote anything, and then persistence is not
			// attempted.
			if (this.saveToBean()) {
				final boolean persistent = this.saveToPersistence(this.bean);

				if (persistent && !this.changedRestartKeys.isEmpty())
					PropertyKeyHelper.checkRestartAfterChange(this.changedRestartKeys.toArray(new PropertyKey[] {}));

				// A failed persist restores each part through the rollback maps stored by
				// saveToBean.
				if (!persistent)
					this.rollback();
				return persistent;
			}
		}

		return false;
	}

	@Override
	public Set<IDABean> saveToBeans() {

		if (this.bean == null)
			return null;

		if (!this.saveToBean())
			return null;

		final Set<IDABean> s = new HashSet<IDABean>();
		if (this.bean instanceof IDABean)
			s.add((IDABean) this.bean);
		return s;
	}

	/**
	 * For each part that saved, the map returned by its saveToBean; rollback hands that map back
	 * to the same part.
	 */
	private final Map<PropertyGroupEditorPanel<?>, Map<PropertyKey<?>, Object>> rollbackMap = new HashMap<>();

	/**
	 * Parts that are unchanged, or whose saveToBean returns null, are skipped. The result is true
	 * when at least one part wrote, and only those parts go into rollbackMap and add restart keys.
	 */
	private boolean saveToBean() {

		this.rollbackMap.clear();

		int succeeded = 0;

		this.changedRestartKeys.clear();

		for (final PropertyGroupEditorPanel<B> partPanel : this.partEditorPanels) {
			if (partPanel.getValidationState() == ValidationState.NothingChanged)
				continue;

			final Map<PropertyKey<?>, Object> panelMap = partPanel.saveToBean();
			if (panelMap == null)
				continue;

			this.rollbackMap.put(partPanel, panelMap);

			succeeded++;

			this.changedRestartKeys.addAll(partPanel.getChangedRestartKeys());
		}
		return succeeded > 0;
	}

	/**
	 * Always returns true. Parts with an empty or null map are skipped.
	 */
	private boolean rollback() {
		if ((this.rollbackMap == null) || this.rollbackMap.isEmpty())
			return true;

		for (final PropertyGroupEditorPanel<?> ep : this.rollbackMap.keySet()) {
			final Map<PropertyKey<?>, Object> map = this.rollbackMap.get(ep);
			if ((map == null) || map.isEmpty())
				continue;
			ep.rollback(map);
		}
		return true;
	}

	protected String getBeanName() {
		if (this.bean != null)
			return this.bean.toString();
		else
			return NO_OBJECT.getTranslation();
	}

	private List<BeanPropertyPair> pairsToPrint = null;
	public boolean sizeInitialized = false;

	/**
	 * Built once from the parts and cached until reinit. After each part's pairs it adds a pair
	 * with a null label and a null component, which createPrintLines skips.
	 */
	private List<BeanPropertyPair> getPairsToPrint() {
		if (this.pairsToPrint == null) {
			this.pairsToPrint = new LinkedList<BeanPropertyPair>();
			for (final PropertyGroupEditorPanel<B> part : this.partEditorPanels) {

				this.pairsToPrint.addAll(part.getPairsToPrint());
				this.pairsToPrint.add(new BeanPropertyPair(null, null));
			}
		}
		return this.pairsToPrint;
	}

	/**
	 * Returns whether the bean was stored; save rolls back the editor changes when this returns
	 * false.
	 */
	abstract public boolean saveToPersistence(B bean);

	private static final Trans ADDRESS = new Trans("ADDRESS", "Adresse:");

	@Override
	public List<String> createPrintLines() {

		final LinkedList<String> list = new LinkedList<String>();
		for (final BeanPropertyPair pp : this.getPairsToPrint()) {

			if ((pp == null) || ((pp.label == null) && (pp.editComp == null)))
				continue;

			String name;
			if (pp.label instanceof LinkLabel)
				name = ((LinkLabel) pp.label).getUnformattedText();
			else
				name = pp.label.getText();

			// Drops the required marker together with the character before it. For example, "Name
			// (*)" has length 8 and becomes substring(0, 4) = "Name".
			if (name.endsWith("(*)"))
				name = name.substring(0, name.length() - 4);

			// An empty label gets the translated address caption when the component's name
			// contains "address", ignoring case.
			if (name.isEmpty()) {// unlabelled address editors
				final String pk = pp.editComp.getName();
				if ((pk != null) && pk.toLowerCase().contains("address"))
					name = ADDRESS.getTranslation();
			}

			name = "  " + name;

			// Only ValidatableElement editors are printed. Null values, and values that are blank
			// once tagged content is removed, are skipped.
			if (!(pp.editComp instanceof ValidatableElement))
				continue;

			final Object val = ((ValidatableElement) pp.editComp).getVal();
			if (val == null)
				continue;

			String value;
			if (val instanceof String)
				value = (String) val;
			else
				value = TypeConverter.convertToDisplayString(val);

			value = IDAStringOperations.removeTaggedContent(value);

			if (value.trim().isEmpty())
				continue;

			// A one-line value prints as the indented name followed by the bold value. A
			// multi-line value prints the name alone and then each line bold on its own indented
			// line.
			final String[] lines = value.split("\n");

			if (lines.length == 1)
				list.add(name + "    <b>" + lines[0] + "</b>");
			else {
				list.add(name);
				for (final String line : lines)
					list.add("     <b>" + line + "</b>");
			}
		}
		// Every list ends with a "</page>" marker line, even when no pairs were printed.
		list.add("</page>");

		return list;
	}
}
