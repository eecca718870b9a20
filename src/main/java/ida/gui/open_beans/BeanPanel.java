package ida.gui.open_beans;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.user.UserData;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.gui.base_components.editors.FormularPrinter;
import ida.gui.base_components.editors.PropertyGroupsEditorPanel;
import ida.gui.base_components.editors.PropertyTableLayoutTools;
import ida.gui.open_beans.instrument.protocol.ProtocolOverviewPanel;
import ida.gui.open_beans.instrument.protocol.ProtocolTaskPanel;
import ida.gui.open_beans.photo_album.PhotoAlbumPanel;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.properties.PropertyGroupDefinition;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Ein JPanel das mehrer BeanEditorPanels enthält.
 */
public abstract class BeanPanel<B extends IDABean> extends JScrollPane implements Validatable {
	private static final Logger log = Logger.getLogger(BeanPanel.class);

	private static final long serialVersionUID = 1L;

	public static final Trans GENERAL_INFOS = new Trans("GENERAL_INFOS", "Allgemeine Informationen");

	public static final Trans PHOTOS = new Trans("PHOTOS", "Fotos");
	private static final Trans ERROR_WHEN_LOADING_TASK_PANEL = new Trans("ERROR_WHEN_LOADING_TASK_PANEL", "Fehler beim Laden des TaskPanels");

	private static final Trans SETTINGS = new Trans("SETTINGS", "Einstellungen");
	private static final Trans NEW_PAGE_FOR_EACH_ELEMENT = new Trans("NEW_PAGE_FOR_EACH_ELEMENT", "neue Seite f\u00fcr jedes Element?");
	private static final Trans SHOW_PAGE_NUMBER = new Trans("SHOW_PAGE_NUMBER", "Seitenzahlen angeben?");
	private static final Trans WHICH_ELEMENTS_SHALL_BE_PRINTED = new Trans("WHICH_ELEMENTS_SHALL_BE_PRINTED", "Welche Elemente sollen gedruckt werden?");
	private static final Trans PRINT = new Trans("PRINT", "Drucken");
	private static final Trans NO_ELEMENTS_CHOSEN = new Trans("NO_ELEMENTS_CHOSEN", "Sie haben keine Elemente zum Drucken ausgew\u00e4hlt");
	private static final Trans CANCEL = UMH.CANCEL;
	private static final Trans SOURCE = new Trans("SOURCE", " (Quelle: %s)");

	protected final String GENERAL_INFOS_STR = GENERAL_INFOS.getTranslation();

	/**
	 * mehrere Validatables, eines für jedes zu editierende <b>B</b>ean - [0]
	 * entspricht [ohne Parallel-Edit mit mehreren Beans regelt das
	 * mainValCont] beans[0]
	 */
	private final DefaultValidatableContainer[] valConts;

	/**
	 * ein gemeinsamer Container für die einzelnen valConts (werden alle auf
	 * diesen eingehängt)
	 */
	private final DefaultValidatableContainer mainValCont;

	/** [ood, aber mit geringerem Aufwand],[Field] */
	protected B[] beans;

	/** [ood, aber mit geringerem Aufwand],[Field] */
	private BeanEditorPanel<B>[] infosBeanEditorPanelArr = null;

	/** [ood, aber mit geringerem Aufwand],[Field] */
	private PhotoAlbumPanel<B>[] fotosBeanEditorContainerArr;

	protected JTaskPane beanTasks;

	private JPanel VPVpanel;

	/**
	 * [ood, aber mit geringerem Aufwand],[Field] BeanPart != null && JComponent
	 * != null
	 */
	protected Map<BeanPart, JComponent>[] beanComponentsArray;

	public static final String EXPANDED = "expanded";

	private final boolean onlyView;

	/**
	 * beans must not be null. With one bean, its validation container is also mainValCont. With
	 * several, each bean gets its own container hung on a separate mainValCont, so validation,
	 * undo and saving always go through mainValCont.
	 */
	public BeanPanel(boolean onlyView, B... beans) {
		if (beans == null)
			throw new IllegalArgumentException("Bean is null when trying to initialize BeanPanel");
		this.beans = beans;
		this.onlyView = onlyView;
		valConts = new DefaultValidatableContainer[beans.length];

		beanComponentsArray = new Map[beans.length];
		if (beans.length == 1) {
			valConts[0] = new DefaultValidatableContainer(this);
			mainValCont = valConts[0];
		} else {
			mainValCont = new DefaultValidatableContainer(this);
			for (int i = 0; i < beans.length; i++) {
				// für jedes Bean einen valCont erstellen
				valConts[i] = new DefaultValidatableContainer(this);
				// dem Haupt-ValCont hinzufügen
				mainValCont.addValidatable(valConts[i]);
			}
		}
		// This must follow the container setup, because initialize registers each bean's
		// Validatable components in valConts[j].
		initialize(beans.length);
		for (int i = 0; i < beans.length; i++) {
			// The panels already exist from initialize; this only hands each one its bean.
			setBeanToComponents(beans[i], i);
		}

	}

	protected boolean isOnlyView() {
		return onlyView;
	}

	/**
	 * 
	 * This method sets the <b>bean</b> to all existent BeanComponents.
	 * 
	 * @param bean
	 * 
	 */
	public void setBeanToComponents(B bean, int beanIdx) {
		// The photo panel gets the bean even when initializeComponents left it out of the shown
		// parts, because the getter creates it on demand.
		getInfosBeanEditorPanel(beanIdx).setBean(bean);
		getPhotosBeanEditorPanel(beanIdx).setBean(bean);
	}

	public abstract BeanEditorPanel<B> createInfoPanel(int beanIdx);

	/**
	 * This runs inside the constructor, before any subclass field initializers. Overrides of
	 * initializeComponents and createInfoPanel must not depend on subclass fields.
	 */
	protected final void initialize(final int amount) {

		// Scrolling moves 80 pixels per arrow step and 800 per page step.
		getVerticalScrollBar().setUnitIncrement(80);
		getVerticalScrollBar().setBlockIncrement(800);
		initializeComponents(amount, onlyView);

		// Only components implementing Validatable take part, each in the container of its own
		// bean.
		for (int j = 0; j < beanComponentsArray.length; j++) {
			Map<BeanPart, JComponent> compPart = beanComponentsArray[j];
			for (JComponent c : compPart.values()) {
				if (c instanceof Validatable) {
					valConts[j].addValidatable((Validatable) c);
				}
			}
		}

		if (getBeanTaskPane() != null) {
			setViewportView(getBeanTaskPane());
		} else {
			setViewportView(getAlternateBeanPanel());
		}
	}

	/**
	 * Index i of beanComponentsArray matches beans[i] and valConts[i]. The TreeMap sorts parts by
	 * BeanPart's natural order, which fixes the group order in both views. Photos are listed only
	 * when editing is allowed or the bean already has an album.
	 */
	protected void initializeComponents(int amount, boolean onlyView) {
		for (int i = 0; i < amount; i++) {
			IDABean b = beans[i];
			beanComponentsArray[i] = new TreeMap<BeanPart, JComponent>();
			beanComponentsArray[i].put(BeanPart.PROPERTIES, getInfosBeanEditorPanel(i));
			boolean ea = !isOnlyView() && UserData.isAllowedEdit(b);
			if (ea || b.getPhotoAlbum(true) != null) {
				beanComponentsArray[i].put(BeanPart.PHOTOS, getPhotosBeanEditorPanel(i));
			}
		}
	}

	/**
	 * 
	 * @param seitenzahlen
	 */
	private void print(List<Object> eps, boolean seitenzahlen, boolean newPages, int beanIdx) {
		new FormularPrinter(beans[beanIdx].getDisplayName(), seitenzahlen, newPages, eps.toArray()).printAll();
	}

	/**
	 * 
	 * 
	 * @param newTitle
	 */
	public void setVPOverviewTitle(String newTitle) {
		// This only touches views that are already built and never creates the task pane. The
		// prefix match keeps working when a bean suffix follows the title.
		if (beanTasks != null) {
			for (Component c : beanTasks.getComponents()) {
				if (c instanceof JTaskPaneGroup) {
					JTaskPaneGroup t = (JTaskPaneGroup) c;
					if (t.getTitle().startsWith(ProtocolTaskPanel.MEASUREMENT_PROTOCOL.getTranslation())) {
						t.setTitle(newTitle);
						t.validate();
					}
				}
			}
		} else if (VPVpanel != null) {
			for (Component c : VPVpanel.getComponents()) {
				if (c instanceof JPanel) {
					JPanel p = (JPanel) c;
					if (p.getBorder() instanceof TitledBorder) {
						TitledBorder tb = (TitledBorder) p.getBorder();
						tb.setTitle(newTitle);
						p.validate();
					}
				}
			}
		}
	}

	public JTaskPane getBeanTaskPane() {
		if (beanTasks == null && VPVpanel == null) {
			try {
				beanTasks = new JTaskPane();
				beanTasks.setName("BeanPanelVPV");
				// Parts are taken from bean 0's map only, and groups are added part first, then
				// bean. For two beans with properties and photos the order is PROPERTIES-0,
				// PROPERTIES-1, PHOTOS-0, PHOTOS-1. A part that bean 0 lacks gets no group for any
				// bean.
				for (BeanPart part : beanComponentsArray[0].keySet()) {
					for (int i = 0; i < beanComponentsArray.length; i++) {
						Map<BeanPart, JComponent> comps = beanComponentsArray[i];
						JComponent comp = comps.get(part);
						// nullpointer wird mithilfe von propertyPanels nicht
						// auftreten können (oder doch?)
						if(comp != null) {
							JTaskPaneGroup g = new JTaskPaneGroup();
							if (!(comp instanceof ProtocolOverviewPanel)) {
								g.setExpanded(false);
							}
							// Listeners are attached after the initial setExpanded(false), so
							// collapsing here fires neither the scroll listener nor the photo
							// album listener.
							addListener(g, comp, i);
							g.setTitle(comp.getName());
							g.setSpecial(false);
							g.setAnimated(false);
							g.add(comp);
							// das muss allgemeiner gemacht werden!
							if (part == BeanPart.PROPERTIES && comp instanceof PropertyGroupsEditorPanel) {
								PropertyGroupsEditorPanel<B> editPanel = (PropertyGroupsEditorPanel<B>) comp;
								if (editPanel.loadAllGroupsParallel()) {
									addAllPartLoadListener(editPanel, g);
								}
							}
							beanTasks.add(g);
						}
					}
				}
			} catch (Throwable e) {
				// A partly built pane is dropped, and returning null makes initialize show
				// getAlternateBeanPanel instead. Once that panel exists, every later call, such
				// as openTasks, returns null without building again.
				beanTasks = null;
				log.warn(ERROR_WHEN_LOADING_TASK_PANEL.getTranslationLog(), e);
				UMH.warn(ERROR_WHEN_LOADING_TASK_PANEL.getTranslation(), e);
				// beenden, da dann eine Alternative instantiiert wird!
				return null;
			}
		}
		return beanTasks;
	}

	protected void addAllPartLoadListener(final PropertyGroupsEditorPanel<B> editPanel, final JTaskPaneGroup g) {
		g.addPropertyChangeListener(EXPANDED, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// This is an identity test against Boolean.TRUE, and autoboxed values come from
				// Boolean.valueOf as that shared constant. Collapsing loads nothing, but every
				// expansion calls startLoadAllParts again.
				if (evt.getNewValue() != Boolean.TRUE) {
					return;
				}
				editPanel.startLoadAllParts();
			}
		});

	}

	/**
	 * 
	 * 
	 * hängt an g für das Property {@link #EXPANDED} das {@link PhotoAlbumPanel}
	 * (falls comp dieses ist) sowie einen Listener ein, der den sichtbaren
	 * Ausschnitt verschiebt
	 * 
	 * 
	 * @param g
	 * @param comp
	 * @param beanIdx
	 */
	protected void addListener(JTaskPaneGroup g, JComponent comp, final int beanIdx) {
		// wenn PhotoAlbumPanel dann dazu kompatiblen Listener erstellen
		PhotoAlbumPanel<B> fotosBeanEditorContainer = getPhotosBeanEditorPanel(beanIdx);
		// Only this bean's photo album also listens to expansion itself. The getter creates that
		// panel if it does not exist yet.
		if (comp == fotosBeanEditorContainer) {
			g.addPropertyChangeListener(EXPANDED, fotosBeanEditorContainer);
		}
		PropertyChangeListener pl = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				expand(evt);

			}

		};
		// expand listener
		g.addPropertyChangeListener(BeanPanel.EXPANDED, pl);
	}

	/**
	 * 
	 * 
	 * verschiebt den sichtbaren Ausschnitt der ScrollPane auf den Ort an dem
	 * die source Komponente steht
	 * 
	 * @param evt
	 */
	protected void expand(PropertyChangeEvent evt) {
		Object src = evt.getSource();
		if (src instanceof Component) {
			Component sc = (Component) src;
			// The location is relative to the task pane, which is the viewport view, so the
			// group's top moves to the top of the visible area. This also happens on collapse.
			getViewport().setViewPosition(sc.getLocation());
		}
	}

	/**
	 * The array and the panel are made on first use; beanIdx must be below beans.length. The
	 * change listener keeps the group tab of all info panels in step.
	 */
	public BeanEditorPanel<B> getInfosBeanEditorPanel(int beanIdx) {
		if (infosBeanEditorPanelArr == null) {
			infosBeanEditorPanelArr = new BeanEditorPanel[beans.length];
		}
		BeanEditorPanel<B> infosBeanEditorPanel = infosBeanEditorPanelArr[beanIdx];
		if (infosBeanEditorPanel == null) {
			infosBeanEditorPanel = createInfoPanel(beanIdx);
			JTabbedPane tp = infosBeanEditorPanel.getTabbedPane();
			if (tp != null) {
				tp.addChangeListener(new InfoEditorChangeListener(beanIdx));
			}
			infosBeanEditorPanel.setName(getBeanPartName(GENERAL_INFOS_STR, beanIdx));
			infosBeanEditorPanelArr[beanIdx] = infosBeanEditorPanel;
		}
		return infosBeanEditorPanel;
	}

	private class InfoEditorChangeListener implements ChangeListener {

		private final int beanIdx;

		public InfoEditorChangeListener(int beanIdx) {
			this.beanIdx = beanIdx;
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// This relies on every info panel existing, which initializeComponents ensures for
			// each index. The other panels follow the group shown in the panel that fired.
			PropertyGroupDefinition gDef = infosBeanEditorPanelArr[beanIdx].getActiveGroupDefinition();
			for (int i = 0; i < infosBeanEditorPanelArr.length; i++) {
				if (i == beanIdx)
					continue;
				infosBeanEditorPanelArr[i].setActiveGroupDefinition(gDef);
			}
		}

	}

	/**
	 * 
	 * @return the photo editor panel
	 */

	private PhotoAlbumPanel<B> getPhotosBeanEditorPanel(int beanIdx) {
		if (fotosBeanEditorContainerArr == null) {
			fotosBeanEditorContainerArr = new PhotoAlbumPanel[beans.length];
		}
		PhotoAlbumPanel<B> fotosBeanEditorContainer = fotosBeanEditorContainerArr[beanIdx];
		if (fotosBeanEditorContainer == null) {
			fotosBeanEditorContainer = new PhotoAlbumPanel<B>();
			fotosBeanEditorContainer.setName(getBeanPartName(PHOTOS.getTranslation(), beanIdx));
			fotosBeanEditorContainerArr[beanIdx] = fotosBeanEditorContainer;
			if (onlyView) {
				fotosBeanEditorContainerArr[beanIdx].setEditable(false);
			}
		}

		return fotosBeanEditorContainer;
	}

	/**
	 * With one bean the base name comes back unchanged. With several, a Person with ID 42 gives
	 * "Fotos - 42" under the default text, plus the SOURCE text when the person has a source.
	 * Other bean types get only "Fotos - ".
	 */
	protected String getBeanPartName(String baseName, int beanIdx) {
		StringBuilder name = new StringBuilder(baseName);
		if (beans.length > 1) {
			name.append(" - ");
			IDABean bean = beans[beanIdx];
			if (bean instanceof Person) {
				Person p = (Person) bean;
				name.append(bean.getID());
				String source = (String) p.getPropertyValue(ExpectedPersonKeys.SOURCE);
				if (source != null) {
					name.append(SOURCE.getTranslation(source));
				}
			}
		}
		return name.toString();
	}

	public JPanel getAlternateBeanPanel() {
		if (VPVpanel == null) {

			VPVpanel = new JPanel();
			// reproduce taskplane
			VPVpanel.setName("BeanPanelVPV");
			VPVpanel.setLayout(new BoxLayout(VPVpanel, BoxLayout.Y_AXIS));
			// Unlike the task pane, this stacks bean first, then part. Each component keeps the
			// titled border it gets here.
			for (Map<BeanPart, JComponent> comps : beanComponentsArray) {
				for (JComponent comp : comps.values()) {
					comp.setBorder(BorderFactory.createTitledBorder(comp.getName()));
					VPVpanel.add(comp);
				}
			}
		}
		return VPVpanel;
	}

	/**
	 * 
	 * 
	 * 
	 * [ISSUE] wenn mehr als ein Bean an diesem BeanPanel hängt ist nicht klar
	 * welches das zu druckende ist, deshalb die (fälschliche) Annahme das das
	 * [Issue] so ist, änderungen führen wahrscheinlich zu Nullpointerexceptions
	 * - dann ist ein erheblicher aufwand nötig das zu überarbeiten - es muss
	 * dann ein Drucken Dialog instanziiert werden der Informationen und Bilder
	 * in mehreren Spalten lädt!!!
	 * 
	 */
	public void print(final int beanIdx) {
		log.debug("Print on BeanPanel startet");

		JDialog druckDialog = new JDialog();
		JPanel cp = new JPanel();
		// The columns fill, preferred, fill center the content. Rows 1, 3, 5 and 7 hold settings,
		// heading, selection and buttons, with 10 pixel gaps between them and filling rows above
		// and below.
		double[][] cpsizes = { { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL },
				{ TableLayout.FILL, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.FILL } };
		cp.setLayout(new TableLayout(cpsizes));
		druckDialog.setTitle("Drucken von '" + beans[beanIdx].getDisplayName() + "'");
		JPanel settingsPanel = new JPanel();
		PropertyTableLayoutTools slt = new PropertyTableLayoutTools(settingsPanel);
		slt.initTableLayout(3, 5, 5, false);
		JLabel settingsLabel = new JLabel("<html><b>" + SETTINGS.getTranslation() + ":</b></html>");
		settingsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		settingsLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		slt.addLineComponent(settingsLabel);
		// neue Seiten pro Elemente
		final JCheckBox newPagesCheckBox = new JCheckBox();
		newPagesCheckBox.setSelected(false);
		slt.addPropertyPair(NEW_PAGE_FOR_EACH_ELEMENT.getTranslation(), newPagesCheckBox);
		// Seitennummern angeben?
		final JCheckBox seitenzahlenCheckBox = new JCheckBox();
		seitenzahlenCheckBox.setSelected(true);
		slt.addPropertyPair(SHOW_PAGE_NUMBER.getTranslation(), seitenzahlenCheckBox);
		cp.add(settingsPanel, "1,1");
		JLabel auswahlLabel = new JLabel("<html><b>" + WHICH_ELEMENTS_SHALL_BE_PRINTED.getTranslation() + "</b></html>");
		auswahlLabel.setHorizontalAlignment(SwingConstants.CENTER);
		auswahlLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		cp.add(auswahlLabel, "1,3");
		JPanel auswahlPanel = new JPanel();
		PropertyTableLayoutTools lt = new PropertyTableLayoutTools(auswahlPanel);
		List<JCheckBox> elements = getPrintCheckElements();
		// auswahl der zu druckenden Elemente
		lt.initTableLayout(elements.size(), 5, 5, false);
		for (JCheckBox cb : elements) {
			lt.addPropertyPair(cb.getName(), cb);
		}
		cp.add(auswahlPanel, "1,5");
		JPanel buttonPanel = new JPanel();
		JButton printButton = new JButton(PRINT.getTranslation());
		// Each checked box's name is handed to getPrintObject, and names it maps to null are
		// skipped. With nothing to print, the dialog stays open.
		printButton.addActionListener(e -> {
				log.debug("Print button pressed in print dialog");
				List<Object> printList = new LinkedList<Object>();
				for (JCheckBox cb : elements) {
					if (cb != null && cb.isSelected()) {
						String name = cb.getName();
						Object o = getPrintObject(name, beanIdx);
						if (o != null)
							printList.add(o);
					}
				}
				if(!printList.isEmpty()) {
					print(printList, seitenzahlenCheckBox.isSelected(), newPagesCheckBox.isSelected(), beanIdx);
					druckDialog.dispose();
				} else {
					UMH.info(NO_ELEMENTS_CHOSEN.getTranslation());
				}
		});
		JButton cancelButton = new JButton(CANCEL.getTranslation());
		cancelButton.addActionListener(e -> { druckDialog.dispose(); });
		buttonPanel.add(printButton);
		buttonPanel.add(cancelButton);
		cp.add(buttonPanel, "1,7");
		druckDialog.setContentPane(cp);
		druckDialog.pack();
		WindowTools.centerWindow(druckDialog);
		druckDialog.setResizable(false);
		// A JDialog made without an owner is modeless, so this returns at once and printing runs
		// later from the button.
		druckDialog.setVisible(true);

	}

	/**
	 * 
	 * Erstellt eine Liste mit Checkboxen der druckbaren Elemente
	 * 
	 * @return
	 */
	protected List<JCheckBox> getPrintCheckElements() {
		// Subclasses that extend this list must give each box a name that getPrintObject
		// recognises.
		List<JCheckBox> elements = new LinkedList<JCheckBox>();
		// allgemeine Informationen
		JCheckBox infosCB = new JCheckBox();
		// standardmäßig allgemeine Infos drucken!
		infosCB.setSelected(true);
		infosCB.setName(GENERAL_INFOS_STR);
		elements.add(infosCB);
		return elements;
	}

	/**
	 * 
	 * Erstellt Input, das gedruckt werden soll anhand des logicalNames welches
	 * aus {@link #getPrintCheckElements()} kommt
	 * 
	 * @param logicalName
	 * @param beanIdx
	 * @return
	 */
	protected Object getPrintObject(String logicalName, int beanIdx) {
		// Every other name returns null, which the print button skips.
		if (logicalName.equals(GENERAL_INFOS_STR)) {
			return getInfosBeanEditorPanel(beanIdx);
		}
		return null;
	}

	/*
	 * Validierung uu.
	 */

	public void startValidating() {
		mainValCont.startValidating();
	}

	public ValidationState getValidationState() {
		return mainValCont.getValidationState();
	}

	public String getChangesInformationMessage() {
		return (mainValCont.getChangesInformationMessage());
	}

	public boolean undo() {
		return mainValCont.undo();
	}

	public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		mainValCont.addValidationStateChangedListener(validationStateChangedListener);
	}

	public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		return mainValCont.removeValidationStateChangedListener(validationStateChangedListener);
	}

	/**
	 * Display name "X" and further beans with IDs 7 and 9 give "X+7,9". The tab header writes the
	 * same with spaces: "X + 7,9".
	 */
	public String getValidationDisplayName() {
		if (beans.length == 1)
			return beans[0].getDisplayName();
		StringBuilder sb = new StringBuilder(beans[0].getDisplayName());
		sb.append("+");
		for (int i = 1; i < beans.length; i++) {
			sb.append(beans[i].getID());
			if (i < beans.length - 1)
				sb.append(",");
		}
		return sb.toString();
	}

	public boolean checkLeaveOk() {
		return mainValCont.checkLeaveOk();
	}

	public Set<IDABean> saveToBeans() {
		return mainValCont.saveToBeans();
	}

	public void close() {

	}

	/**
	 * 
	 * expands the task pane groups of the given parts; does nothing for
	 * {@link BeanPanel}s that do not show a {@link JTaskPane}
	 * 
	 * @param parts
	 */
	public void openTasks(BeanPart... parts) {

		// This builds the task pane if needed. A null result means the alternate panel is shown,
		// and nothing is expanded.
		JTaskPane bt = getBeanTaskPane();
		if (bt == null) {
			return;
		} else {
			for (BeanPart part : parts) {
				if (part == null)
					continue;
				Trans tr = part.getName();
				if (tr == null)
					continue;
				String beanPartTitle = tr.getTranslation();
				if (beanPartTitle == null || beanPartTitle.isEmpty())
					continue;

				// A group is found by its title prefix, not by the component; comp only tells
				// whether this bean has the part. Each pass opens the first matching group that is
				// still collapsed, so n beans with the part open up to n groups in pane order.
				// With a single bean the whole search ends after the first hit.
				l1: for (Map<BeanPart, JComponent> comps : beanComponentsArray) {
					JComponent comp = comps.get(part);
					if (comp == null)
						continue;
					// search for the corresponding JTaskPaneGroup
					for (int i = 0; i < bt.getComponentCount(); i++) {
						Component ci = bt.getComponent(i);
						if (ci instanceof JTaskPaneGroup) {
							JTaskPaneGroup tg = (JTaskPaneGroup) ci;
							String taskTitle = tg.getTitle();
							// Group titles come from getBeanPartName, so this only matches when
							// the part's translated name is the start of that base name.
							if (taskTitle.startsWith(beanPartTitle) && !tg.isExpanded()) {
								// opens/expands this task pane, all related
								// listeners will act on this change
								tg.setExpanded(true);
								if (beanComponentsArray.length == 1) {
									break l1;
								} else {
									break;
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * 
	 * 
	 * produces an init filter based on the property keys of the bean
	 * 
	 * filter consists of {@link Object#toString()} representations of the
	 * property keys of the <b>bean</b>
	 * 
	 * @param beanIdx
	 * @param addIdentical
	 *            add {@link ExpectedPersonKeys#IDENTICAL} key
	 * @return null if there is no bean at beanIdx
	 */
	protected Set<String> getInitFilter(int beanIdx, boolean addIdentical) {
		// getBean throws for an index outside beans; null comes back only when the array holds
		// null at that index.
		IDABean bean = getBean(beanIdx);
		if (bean == null)
			return null;
		Set<String> initFilter = new HashSet<String>();
		if (addIdentical) {
			initFilter.add(ExpectedPersonKeys.IDENTICAL.toString());
		}
		for (Object o : bean.getProperties(false).keySet()) {
			// just return ALL available keys
			// not just the ones with existing values
			initFilter.add(o.toString());
		}
		return initFilter;
	}

	public B getBean(int beanIdx) {
		return beans[beanIdx];
	}

	/**
	 * This returns the array itself, so changes made by callers show up in this panel.
	 */
	public IDABean[] getBeans() {
		return beans;
	}

}
