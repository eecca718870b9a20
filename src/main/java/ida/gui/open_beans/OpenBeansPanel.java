/*
 * Shows opened data objects as tabs, one BeanPanel per tab, and keeps a map from each opened
 * object to its panel. A person panel can hold several identical persons, so several map keys may
 * share one panel. Opening goes through getBeanComponent, which reuses a mapped panel or builds
 * one in createBeanComponent; closing goes through askAndRemoveBeanPanel or clearBeans and ends in
 * the private panel-removal method. Each panel is also registered in a validatable container, and
 * every Validatable method here delegates to it, so validation, undo and saving act on all open
 * panels together.
 */
package ida.gui.open_beans;

import ida.base.gui.basement.UMH;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.gui.basement.MainFrame;
import ida.gui.open_beans.instrument.InstrumentPanel;
import ida.gui.open_beans.person.PersonPanel;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.io.persistence.PersistenceMakros;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class OpenBeansPanel extends JPanel implements BeanViewer<IDABean>,
		Validatable {
	private static final Logger log = Logger.getLogger(OpenBeansPanel.class);

	private static final Trans NO_OBJECTS_STATUS = new Trans(
			"NO_OBJECTS_STATUS", "Keine Objekte geöffnet");
	private static final Trans X_OBJECTS_OPENED = new Trans("X_OBJECTS_OPENED",
			"%d Objekt(e) geöffnet");
	private static final Trans CANNOT_OPEN_OBJECT = new Trans(
			"CANNOT_OPEN_OBJECT",
			"Fehler: Das Objekt %s konnte nicht geöffnet werden.");

	//Fields
	private final String NO_OBJECTS_STATUS_STR = NO_OBJECTS_STATUS
			.getTranslation();
	/**
	 * Fired with the old and new map size on each open and close, so listeners see the number of
	 * opened objects, not the number of tabs.
	 */
	public static final String OPEN_OBJECTS_AMOUNT_PROPERTY_NAME = "openInstrumentsAmount";
	private static final long serialVersionUID = 1L;
	private JTabbedPane openBeansTabPane = null;
	private JLabel statusLabel = null;

	/**
	 * A TreeMap with no comparator, so the beans put here must be mutually comparable; its size
	 * drives the status text and the amount events.
	 */
	private final Map<IDABean, BeanPanel<?>> openBeans = new TreeMap<IDABean, BeanPanel<?>>();
	/**
	 * Holds every open panel so that validation, undo, saving and leave checks run over all of
	 * them at once.
	 */
	private final DefaultValidatableContainer valCont = new DefaultValidatableContainer(
			this);
	private final String title;
	private JPanel southPanel;

	public OpenBeansPanel(String title) {
		this.title = title;
		initialize();
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setSize(new java.awt.Dimension(500, 500));
		// The status label sits above the tabs inside one panel placed in the centre, so the tabs
		// take all free space.
		this.add(getSouthPanel(), BorderLayout.CENTER);
	}

	private JPanel getSouthPanel() {
		if (southPanel == null) {
			southPanel = new JPanel(new BorderLayout());
			statusLabel = new JLabel(NO_OBJECTS_STATUS_STR);
			statusLabel.setHorizontalTextPosition(JLabel.LEFT);
			statusLabel.setHorizontalAlignment(JLabel.LEFT);
			statusLabel.setToolTipText("Keine Instrumente geöffnet");
			statusLabel.setAlignmentX(0.1f);
			southPanel.add(statusLabel, java.awt.BorderLayout.NORTH);
			southPanel.add(getTabbedPane(), java.awt.BorderLayout.CENTER);
		}
		return southPanel;
	}

	public JTabbedPane getTabbedPane() {
		if (openBeansTabPane == null) {
			openBeansTabPane = new JTabbedPane();
		}
		return openBeansTabPane;
	}

	@Override
	public IDABean getBean() {
		// Null when no tab is selected or the selected component is not a BeanViewer.
		Component c = getTabbedPane().getSelectedComponent();
		if (c instanceof BeanViewer) {
			return ((BeanViewer) c).getBean();
		}
		return null;
	}

	@Override
	public void setBean(IDABean bean) {
		// Opens the bean first if no tab shows it yet, then selects its tab; the tab pane field
		// already exists because the constructor builds it.
		Component c = getBeanComponent(bean);
		if (c != null) {
			openBeansTabPane.setSelectedComponent(c);
		}
	}

	/**
	 * Returns the mapped panel if the bean is already open, otherwise creates one; null for a null
	 * bean, an unsupported type, a cancelled person dialog or a failed creation.
	 */
	public <B extends IDABean> BeanPanel<B> getBeanComponent(B bean) {
		if (bean == null) {
			return null;
		}
		final BeanPanel<?> bp = openBeans.get(bean);
		if (bp != null) {
			return (BeanPanel<B>) bp;
		}
		// Any Throwable while building the panel is logged and shown to the user, and the caller
		// gets null as in the other failure cases.
		try {
			return createBeanComponent(bean);
		} catch (Throwable t) {
			log.error(
					CANNOT_OPEN_OBJECT.getTranslationLog(bean.getDisplayName()),
					t);
			UMH.error(
					CANNOT_OPEN_OBJECT.getTranslation(bean.getDisplayName()), t);
			return null;
		}
	}

	/**
	 * Does not check whether the bean is already open; getBeanComponent does that before calling
	 * here.
	 */
	public <B extends IDABean> BeanPanel<B> createBeanComponent(B bean) {
		if (bean == null) {
			return null;
		}
		final long start = System.currentTimeMillis();
		BeanPanel<B> panel = null;
		final Set<IDABean> openedBeans = new HashSet<IDABean>();

		if (bean instanceof Instrument) {
			panel = (BeanPanel<B>) (BeanPanel) createInstrumentPanel((Instrument) bean);
			openedBeans.add(bean);
		}
		if (bean instanceof Person) {
			final Person p = (Person) bean;
			// The user may also open the person's identical records; null means cancelled, and all
			// chosen persons share one PersonPanel.
			final Person[] pArr = PersonOpenSupport.askWhichToOpen(this, p);
			if (pArr == null) {
				return null;
			}
			openedBeans.addAll(Arrays.asList(pArr));
			panel = (BeanPanel<B>) (BeanPanel) createPersonPanel(pArr);
		}
		// Beans that are neither Instrument nor Person get no panel.
		if (panel == null) {
			return null;
		}

		// Persons always, and other beans only when internal with a non-persistent ID, open with
		// the properties part shown.
		if (bean instanceof Person
				|| (bean.isInternal() && !PersistenceMakros.getInstance()
						.isIDPersistent(bean))) {
			panel.openTasks(BeanPart.PROPERTIES);
		}

		statusLabel.setText("Öffne " + bean.getDisplayName());

		// Maps every shown bean to the same panel, so a later lookup of any of them finds this tab
		// instead of opening it twice.
		for (IDABean b : openedBeans) {
			openBeans.put(b, panel);
		}
		valCont.addValidatable(panel);
		getTabbedPane().addTab(bean.getDisplayName(), panel);
		firePropertyChange(OPEN_OBJECTS_AMOUNT_PROPERTY_NAME,
				openBeans.size() - 1, openBeans.size());

		// The custom tab header needs the tab index, which exists only after addTab.
		final int idx = openBeansTabPane.indexOfComponent(panel);
		final Component tabHeader = new BeanTabHeader(panel, this);
		getTabbedPane().setTabComponentAt(idx, tabHeader);

		// Replaces the temporary opening text set above with the current object count.
		updateStatus();
		log.debug(bean.getClass().getSimpleName() + " opened in "
				+ (System.currentTimeMillis() - start) + "ms: "
				+ bean.getDisplayName());
		return panel;
	}

	public PersonPanel createPersonPanel(Person[] p) {
		return new PersonPanel(false, p);
	}

	public InstrumentPanel createInstrumentPanel(Instrument i) {
		return new InstrumentPanel(false, i);
	}

	/**
	 * Returns true only when the panel agreed in checkLeaveOk and was removed; bp is used only
	 * when the bean has no map entry.
	 */
	public boolean askAndRemoveBeanPanel(IDABean bean, BeanPanel<?> bp) {
		Validatable v = openBeans.get(bean);
		if (v == null) {
			if (bp != null) {
				v = bp;
			} else {
				log.warn("attempt to close bean " + bean.getDisplayName()
						+ " failed: No validatable found");
				return false;
			}
		}
		if (v.checkLeaveOk()) {
			removeBeanComponent((BeanPanel) v);
			return true;
		}
		return false;
	}

	/**
	 * If the bean has no map entry, scans the tab headers and picks the panel whose first bean
	 * equals it.
	 */
	private void removeBeanComponent(IDABean bean) {
		BeanPanel<?> removeBP = openBeans.get(bean);
		if (removeBP == null) {
			for (int i = 0; i < openBeansTabPane.getTabCount(); i++) {
				Component c = openBeansTabPane.getTabComponentAt(i);
				BeanPanel<?> bp = null;
				if (c instanceof BeanTabHeader) {
					bp = ((BeanTabHeader) c).getBeanPanel();
				} else if (c instanceof BeanPanel) {
					bp = (BeanPanel) c;
				}
				if (bp != null && bp.getBean(0).equals(bean)) {
					removeBP = bp;
					break;
				}
			}
			if (removeBP == null) {
				log.warn("attempt to close bean " + bean.getDisplayName()
						+ " failed: No BeanPanel found");
				return;
			}
		}
		removeBeanComponent(removeBP);
	}

	private void removeBeanComponent(BeanPanel<?> removedBP) {
		// The bean list is read before close so the map, listeners and log can still use it
		// afterwards.
		final IDABean[] beans = removedBP.getBeans();

		for (IDABean bean : beans) {
			openBeans.remove(bean);
		}
		valCont.removeValidatable(removedBP);

		firePropertyChange(OPEN_OBJECTS_AMOUNT_PROPERTY_NAME,
				openBeans.size() + 1, openBeans.size());
		for (int i = 0; i < removedBP.getBeans().length; i++) {
			removedBP.getInfosBeanEditorPanel(i).removeIDAPropertyListeners();
		}
		removedBP.close();
		// The header is looked up while the tab still exists; the cast requires it to be a
		// PropertyChangeListener, and it is detached from every shown bean.
		final Component header = openBeansTabPane.getTabComponentAt(openBeansTabPane.indexOfComponent(removedBP));
		for (IDABean bean : beans) {
			bean.getPropertyChangeSupport().removePropertyChangeListener((PropertyChangeListener) header);
		}
		openBeansTabPane.removeTabAt(openBeansTabPane
				.indexOfComponent(removedBP));

		updateStatus();
		if (beans.length == 1) {
			log.debug(beans[0].getClass().getSimpleName() + " closed: "
					+ beans[0].getDisplayName());
		} else {
			final StringBuilder all = new StringBuilder();
			for (int i = 0; i < beans.length; i++) {
				all.append(beans[i].getID());
				if (i < beans.length - 1) {
					all.append(", ");
				}
			}
			log.debug("Identical objects view with " + beans.length
					+ " persons closed: " + all.toString());
		}

		// When the last object closes, the main frame drops this tab and shows the persistent list
		// matching the first bean of the closed panel: persons for a Person, instruments
		// otherwise.
		if (openBeans.isEmpty()) {
			final MainFrame mf = Application.getApp().getMainFrame();
			mf.removeOpenBeansTab();

			if (beans[0] instanceof Person) {
				mf.showPersistentPersonsTab();
			} else {
				mf.showPersistentInstrumentsTab();
			}
		}
	}

	public void clearBeans() {
		// Keys are copied to an array first because each removal changes the map being iterated.
		final Set<IDABean> set = openBeans.keySet();
		final IDABean[] arr = new IDABean[set.size()];
		int i = 0;
		for (IDABean b : set) {
			arr[i] = b;
			i++;
		}
		for (IDABean bean : arr) {
			removeBeanComponent(bean);
		}
	}

	private void updateStatus() {
		// Counts map entries, so one panel showing three identical persons counts as three.
		final int s = openBeans.size();
		if (s > 0) {
			statusLabel.setText(X_OBJECTS_OPENED.getTranslation(s));
		} else {
			statusLabel.setText(NO_OBJECTS_STATUS_STR);
		}
	}

	/**
	 * This and the following Validatable methods pass straight through to the container of all
	 * open panels.
	 */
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
	public void addValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		valCont.addValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		return valCont
				.removeValidationStateChangedListener(validationStateChangedListener);
	}

	/**
	 * The name used in validation messages is the title given to the constructor.
	 */
	@Override
	public String getValidationDisplayName() {
		return title;
	}

	@Override
	public Set<IDABean> saveToBeans() {
		return valCont.saveToBeans();
	}

	@Override
	public boolean checkLeaveOk() {
		return valCont.checkLeaveOk();
	}

}
