/*
 * Shows persons in a table, fills its model in the background and keeps it in step with
 * persistence events. startUp binds a header loader to the table model, registers this panel as
 * the loader's listener and runs it on a new thread. persistenceChanged then adds rows for added
 * persons, removes rows for deleted ones, and refilters and repaints when properties change.
 * getActions builds the panel's actions: a new-person action, the inherited actions, photo
 * compare, circular mail and a grouped submenu whose entries depend on the person definition and
 * the admin level. Deleting persons is left to the controller returned by createController.
 */
package ida.gui.persistent_objects.persons;

import ida.base.IDAIcons;
import ida.base.gui.base_components.IDAAction;
import ida.base.gui.base_components.IDAActionGroup;
import ida.base.gui.base_components.IDAActionSingle;
import ida.core.ApplicationServices;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.person.PersonDefinition;
import ida.gui.base_components.BeanIcons;
import ida.gui.base_components.property_table.DefaultPersonsTablePanel;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanelController;
import ida.gui.persistent_objects.PropertyObjectHeaderDataLoader;
import ida.gui.persistent_objects.SwingWorkerRunnable;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.ComparePhotos;
import ida.gui.processes.ProcessStarter;
import ida.gui.processes.circularMail.CircularEMail;
import ida.gui.processes.findIdentics.FindIdentics;
import ida.gui.processes.groupprint.BeanGroupPrint;
import ida.io.persistence.PersistenceEvent;
import ida.io.persistence.PersistenceListener;
import ida.properties.PropertyKey;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * The table panel of the IDA persons tables.
 * 
 */
public class PersistentPersonsTablePanel extends DefaultPersonsTablePanel implements PersistenceListener {
	private static final long serialVersionUID = 1L;

	private final static Trans T_NEW_PERSON = new Trans("T_NEW_PERSON", "Neu");
	private final static Trans NEW_PERSON_DESCRIPTION = new Trans("NEW_PERSON_DESCRIPTION", 
			"Neue Person mit freier ID öffnen");
	private final static Trans T_MISC_ACTIONS = new Trans("T_MISC_ACTIONS", "Verschiedenes");
	private final static Trans T_GROUP_ADD = new Trans("T_GROUP_ADD", "Gruppe hinzufügen");
	private final static Trans T_GROUP_PRINT = new Trans("T_GROUP_PRINT", "Adressdruck");
	private final static Trans T_FIND_IDENTICS = new Trans("T_FIND_IDENTICS", "Übereinstimmungen suchen");
	private final static Trans ADD_ID_NR = new Trans("ADD_ID_NR", "ID-Wert addieren");
	private final static Logger log = Logger.getLogger(PersistentPersonsTablePanel.class);
	
	private final static Trans PERSON = new Trans("PERSON", "Person");

	private final static Trans PROCESS_PHOTO_COMPARE_DESCRIPTION = new Trans(
			"PROCESS_PHOTO_COMPARE_DESCRIPTION", 
			"Gemeinsame Ansicht bestimmter Fotokategorien über alle ausgewählten Personen");
	private final static Trans T_PROCESS_PHOTO_COMPARE = new Trans("PROCESS_PHOTO_COMPARE", 
			"Fotovergleich");
	private final static Trans T_CIRCULAR_EMAIL = new Trans("CIRCULAR_EMAIL", "Rundmail");
	private final static Trans PROCESS_CIRCULAR_EMAIL_DESCRIPTION = new Trans(
			"PROCESS_CIRCULAR_EMAIL_DESCRIPTION", "Neue Rundmail an alle ausgewählten Personen starten");
	private final static Trans PROCESS_GROUP_ASSIGNMENT = new Trans(
			"PROCESS_GROUP_ASSIGNMENT", "Zuweisung einer Gruppe zu allen markierten Personen");
	private final static Trans PROCESS_GROUP_PRINT = new Trans(
			"PROCESS_GROUP_PRINT", "Gemeinsames Drucken der Namen und Adressen aller markierten Personen");
	private final static Trans PROCESS_FIND_IDENTICS = new Trans(
			"PROCESS_FIND_IDENTICS", 
			"Personen suchen, die nach den einstellten Kriterien übereinstimmen, "
			+ "aber nicht als identisch markiert sind");
	private final static Trans SET_PREFIX = new Trans("SET_PREFIX", "ID-Präfix setzen");
	
	@Override
	protected String getObjectName() {
		return PERSON.getTranslation();
		}

	@Override
	public DefaultPersonsTablePanel getFilterSettingParent() {
		// Returns null, so this panel reports no filter-setting parent.
		return null;
		}

	@Override
	protected List<IDAAction> getActions() {
        // The list order is the action order: new person, then the inherited actions, then photo
        // compare, circular mail and the misc group last; 6 is only an initial capacity.
        List<IDAAction> actions = new ArrayList<IDAAction>(6);

		IDAActionSingle newPerson = new IDAActionSingle();
		newPerson.setText(T_NEW_PERSON);
		newPerson.setDescriptionStr(NEW_PERSON_DESCRIPTION.getTranslation());
		newPerson.setIcon(BeanIcons.ADD_PERSON_ICON16);
		newPerson.setMnemonic(KeyEvent.VK_N);
		newPerson.setMenuAction(true);
		newPerson.setActionListener((e) -> {
			BeanFactory.newPerson();
			});
		actions.add(newPerson);

		
		// A null result from the superclass is tolerated and simply adds nothing.
		List<IDAAction> superActions = super.getActions();
		if (superActions != null) {
			actions.addAll(superActions);
			}

		IDAActionSingle photoCompare = new IDAActionSingle();
		photoCompare.setText(T_PROCESS_PHOTO_COMPARE);
		photoCompare.setDescriptionStr(PROCESS_PHOTO_COMPARE_DESCRIPTION.getTranslation());
		photoCompare.setIcon(ComparePhotos.getStaticImageIcon());
		photoCompare.setMnemonic(KeyEvent.VK_F);
		photoCompare.setMenuAction(true);
		photoCompare.setActionListener((e) -> {
			ProcessStarter.ProcessContainerType type = 
					ProcessStarter.ProcessContainerType.TAB;
			Person[] persons = getSelectedObjects();
			BeansProcess<Person> process = new ComparePhotos<Person>();
			// The panel itself is passed as the process's load panel, so the process is started in
			// the context of this table.
			DefaultPropertyObjectTablePanel<Person> loadPanel = 
					PersistentPersonsTablePanel.this;
			new ProcessStarter<Person>(type, process, persons, 
					loadPanel).startProcess();
			});
		actions.add(photoCompare);

		IDAActionSingle mailAll = new IDAActionSingle();
		mailAll.setText(T_CIRCULAR_EMAIL);
		mailAll.setDescriptionStr(PROCESS_CIRCULAR_EMAIL_DESCRIPTION.getTranslation());
		mailAll.setIcon(CircularEMail.getStaticImageIcon());
		mailAll.setMnemonic(KeyEvent.VK_M);
		mailAll.setMenuAction(true);
		mailAll.setActionListener((e) -> {
			CircularEMail.circularMail(getSelectedObjects());
			});
		actions.add(mailAll);
		
		actions.add(getMiscGroup());
		return actions;
		}

	private IDAActionGroup getMiscGroup() {
		IDAActionGroup miscGroup = new IDAActionGroup();
		miscGroup.setMnemonic(KeyEvent.VK_G);
		miscGroup.setText(T_MISC_ACTIONS);
		
		// The groups key is looked up by name in the person definition; when the definition has no
		// such property the result is null and the group-assignment entry is left out.
		@SuppressWarnings("unchecked")
		PropertyKey<String> groupsKey = (PropertyKey<String>)PersonDefinition.
				getInstance().getPropertyKey(
				ExpectedPersonKeys.GROUPS.toString());
		if (groupsKey != null) {
			IDAActionSingle groupAssignement = new IDAActionSingle();
			groupAssignement.setText(T_GROUP_ADD);
			groupAssignement.setDescriptionStr(PROCESS_GROUP_ASSIGNMENT.
					getTranslation());
			groupAssignement.setIcon(IDAIcons.getIconLED("connect"));
			groupAssignement.setMnemonic(KeyEvent.VK_G);
			groupAssignement.setMenuAction(true);
			groupAssignement.setActionListener(e -> groupAssignment(groupsKey));
			miscGroup.addAction(groupAssignement);
			}

		IDAActionSingle groupPrint = new IDAActionSingle();
		groupPrint.setText(T_GROUP_PRINT);
		groupPrint.setDescriptionStr(PROCESS_GROUP_PRINT.
				getTranslation());
		groupPrint.setIcon(BeanGroupPrint.getStaticImageIcon());
		groupPrint.setMenuAction(true);
		groupPrint.setActionListener(e -> new 
				BeanGroupPrint().callProcess(getSelectedObjects()));
		miscGroup.addAction(groupPrint);

		IDAActionSingle findIdentics = new IDAActionSingle();
		findIdentics.setText(T_FIND_IDENTICS);
		findIdentics.setDescriptionStr(PROCESS_FIND_IDENTICS.getTranslation());
		findIdentics.setIcon(FindIdentics.getStaticImageIcon());
		// This is the only action in the group whose menu-action flag is false.
		findIdentics.setMenuAction(false);
		findIdentics.setActionListener(e -> {
			Person[] toCheck = getSelectedObjects();
			// With no selection the action returns without starting a process.
			if (toCheck == null) {
				return;
				}
		
			new ProcessStarter<Person>(
					ProcessStarter.ProcessContainerType.TAB, new FindIdentics(),
					toCheck).startProcess();
			});
		miscGroup.addAction(findIdentics);

		// The two ID actions are only offered at admin level 1 or higher; addIDNr is added before
		// setPrefix, so the add-ID entry comes first in the group.
		if (ApplicationServices.getAdminLevel() >= 1) {
			IDAActionSingle setPrefix = new IDAActionSingle();
			setPrefix.setText(SET_PREFIX);
			setPrefix.setMenuAction(true);
			setPrefix.setActionListener(e -> setPrefix());
			IDAActionSingle addIDNr = new IDAActionSingle();
			addIDNr.setText(ADD_ID_NR);
			addIDNr.setMenuAction(true);
			addIDNr.setActionListener(e -> addIDNr());
			miscGroup.addAction(addIDNr);
			miscGroup.addAction(setPrefix);
			}
		return miscGroup;
		}
	
	@Override
	protected DefaultPropertyObjectTablePanelController<Person>
			createController() {
		return new PersistentPersonsTablePanelController(this);
		}

	@Override
	public void startUp() {
		// The loader writes straight into this table's model and loads headers of Person beans
		// only.
		PropertyObjectHeaderDataLoader<Person> loader = 
				new PropertyObjectHeaderDataLoader<Person>(
				getTable().getModel(), Person.class);
		log.info("Starting to load person headers.");
		loader.addListener(this);
		// The loader runs on its own thread, so startUp returns before the headers are loaded.
		new Thread(new SwingWorkerRunnable(loader, 
				"PropertyObjectHeaderDataLoader-Person")).start();
		}
	
	@Override
	public boolean updateActionEnabilities() {
		// Photo compare and circular mail are enabled exactly when the superclass reports enabled;
		// they are addressed by the same Trans keys whose texts were set on them in getActions.
		boolean enabled = super.updateActionEnabilities();
		setActionEnabled(T_PROCESS_PHOTO_COMPARE.getKey(), enabled);
		setActionEnabled(T_CIRCULAR_EMAIL.getKey(), enabled);
		return enabled;
		}

	@Override
	public void persistenceChanged(PersistenceEvent e) {
		// Only added beans that are Person instances become rows; the early return keeps an add
		// event from reaching the checks below.
		if (e.getEventType() == PersistenceEvent.PEventType.BeansAdded) {
			for (IDABean b : e.getBeans()) {
				if (b instanceof Person) {
					getTable().getModel().addRow((Person) b);
					}
				}
			return;
			}
		if (e.getEventType() == PersistenceEvent.PEventType.BeansDeleted) {
			// getPersons drops non-Person beans, so an event carrying three beans of which two are
			// persons asks the model to remove those two; a false result is only logged.
			if (!getTable().getModel().removeObjects( 
					getPersons(e.getBeans()))) {
				log.warn("Algorithmic error Not all instruments could " 
						+ "be removed");
				}
			}
		if (e.getEventType() == PersistenceEvent.PEventType.BeansUpdated) {
			// Refiltering and repainting happen only when repaint reports a change that can affect
			// the shown properties.
			if (repaint(e.getParts())) {
				filterAll();
				getTable().repaint();
				}
			}
		}
	
	/**
	 * Decides whether an update touches the table: a null parts array counts as a full change and
	 * returns true, as does any ALL or PROPERTIES part; parts {PROPERTIES} gives true, an empty
	 * array gives false.
	 */
	private boolean repaint(BeanPart[] parts) {
		if (parts == null) {
			return true;
			}
		for (BeanPart part : parts) {
			if (part == BeanPart.ALL) {
				return true;
				}
			if (part == BeanPart.PROPERTIES) {
				return true;
				}
			}
		return false;
		}
	
	@Override
	public void repaint() {
		super.repaint();
		}
	
	/**
	 * Narrows beans to persons: null gives null, an empty array gives an empty array, otherwise
	 * non-Person beans are skipped, so two persons among three beans yield an array of two.
	 */
	private Person[] getPersons(IDABean... beans) {
		if (beans == null) {
			return null;
			}
		if (beans.length == 0) {
			return new Person[0];
			}
		List<Person> list = new ArrayList<Person>(beans.length);
		for (IDABean bean : beans) {
			if (bean instanceof Person) {
				list.add((Person)bean);
				}
			}
		return list.toArray(new Person[0]);
		}
	}
