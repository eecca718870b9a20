/*
 * Abstract Swing editor for one bean, taken by index from a BeanPanel and shown through the
 * property-group editor base class. The constructor hands the bean's property groups to the
 * superclass, then stores the bean and gives it to every property change listener collected so
 * far. Edit or view mode comes from the constructor flags, except that a manual toggle, kept in
 * one static field, overrides the start mode of every later editor unless it is view-only. Saving
 * first runs the source check, which may offer user registration, then sets the flag that picks
 * which persistence call saveToPersistence makes. The collected listeners are what
 * removeIDAPropertyListeners later detaches from the bean's property groups.
 */
package ida.gui.open_beans;

import ida.base.gui.basement.UMH;
import ida.config.user.UserData;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.person.Person;
import ida.gui.base_components.editors.IDAPropertyChangeListener;
import ida.gui.base_components.editors.PropertyGroupsEditorPanel;
import ida.gui.basement.UserRegistrationDialog;
import ida.gui.open_beans.person.PersonEditorPanel;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.Validator;
import ida.gui.tools.valedit.editors.VJLabel;
import ida.io.appstate.ApplicationState;
import ida.io.persistence.PersistenceMakros;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

import tf.base.Trans;

/**
 * Abstract Editor for Bean
 * 
 * 
 * @param <B>
 *            Bean
 */
public abstract class BeanEditorPanel<B extends IDABean> extends PropertyGroupsEditorPanel<B> {

	private static final long serialVersionUID = 1L;
	/**
	 * The Trans labels below are read through getTranslation when buttons and messages are built.
	 */
	private static final Trans PRINT_OBJECT = new Trans("PRINT_OBJECT", "Objekt Drucken (Auswahl)");
	private static final Trans PRINT_OBJECT_TOOL_TIP = new Trans("PRINT_OBJECT_TOOL_TIP",
			"Öffnet einen Dialog zur Auswahl der zu druckenden Elemente des Objekts");
	private static final Trans NEW_OBJECT = new Trans("NEW_OBJECT", "Das Objekt ist neu und noch nicht gespeichert.");
	private static final Trans START_EDIT_MODE = new Trans("START_EDIT_MODE", "Bearbeitungsmodus");
	private static final Trans START_VIEW_MODE = new Trans("START_VIEW_MODE", "Ansichtsmodus");
	private static final Trans START_EDIT_MODE_TT = new Trans("START_EDIT_MODE_TT",
			"Erweiterte Ansicht mit Möglichkeit zur Bearbeitung");
	private static final Trans START_VIEW_MODE_TT = new Trans("START_VIEW_MODE_TT",
			"Kompakter Ansichtsmodus: Alle leeren Felder werden ausgeblendet");

	/**
	 * Question asked before opening {@link UserRegistrationDialog}
	 */
	public static final Trans REG_USER_FOR_SOURCE_QUESTION = new Trans("REG_USER_FOR_SOURCE_QUESTION",
			"Wollen Sie jetzt Ihre Benutzerinformationen angeben, so dass IDA Sie jedem neuen Datensatz automatisch als Quelle zuordnen kann?");

	/**
	 * Title of the question asked before opening {@link UserRegistrationDialog}
	 */
	public static final Trans REG_USER_FOR_SOURCE_QUESTION_TITLE = new Trans("REG_USER_FOR_SOURCE_QUESTION_TITLE",
			"Benutzerinformationen angeben?");
	private static final Trans NOT_NOW = new Trans("NOT_NOW", "Nicht jetzt");
	private static final Trans DO_NOT_ASK_AGAIN = new Trans("DO_NOT_ASK_AGAIN", "Nicht mehr erinnern");
	/**
	 * Key in the ApplicationState flag map; once it is set, checkSource no longer shows the
	 * registration question.
	 */
	private static final String DO_NOT_ASK_AGAIN_FLAG = "dontAskForUserRegistration";

	private final BeanPanel<B> beanPanel;

	/**
	 * Filled lazily by createPropertyChangeListener. Because the field has no initializer, a list
	 * filled during the superclass constructor is not reset when this class's field initializers
	 * run.
	 */
	private List<IDAPropertyChangeListener> listeners;

	/**
	 * Passed back to beanPanel.print by the print dialog button.
	 */
	private final int beanIdx;
	private final boolean allowModeSwitch;

	private final IDABean bean;

	/**
	 * When true, the editor always starts in view mode and never gets save or back buttons.
	 */
	private final boolean onlyView;

	/**
	 * @param beanPanel
	 *            LeistenPanel (Rahmenpanel)
	 * @param layout
	 * @param beanIdx
	 *            index of existing bean that should be loaded
	 * @param initFilter
	 * @param allowModeSwitch
	 *            mode mode can be switched if true
	 * @param startWithEditMode
	 * @param onlyView
	 */
	public BeanEditorPanel(BeanPanel<B> beanPanel, PropertyGroupLayout layout, int beanIdx, Set<String> initFilter,
			boolean allowModeSwitch, boolean startWithEditMode, boolean onlyView) {
		// The superclass is built before any field here is assigned, so the bean's groups are
		// fetched directly from beanPanel.
		super(beanPanel.getBean(beanIdx).getPropertyGroups(), false, layout, false, initFilter,
				startWithEditMode(onlyView, startWithEditMode));
		this.beanPanel = beanPanel;
		this.beanIdx = beanIdx;
		this.bean = beanPanel.getBean(beanIdx);
		this.allowModeSwitch = allowModeSwitch;
		this.onlyView = onlyView;
		init(scroll);
		// Listeners created while the superclass constructor ran saw a null bean field and were
		// not bound, so they get the bean here.
		if (bean != null && listeners != null) {
			for (IDAPropertyChangeListener cl : listeners) {
				cl.setBean(bean);
			}
		}
	}

	/**
	 * Example: if an earlier editor was manually switched to view mode, a new editor asked to
	 * start in edit mode still starts in view mode; with no manual toggle yet, the argument is
	 * used.
	 */
	private static boolean startWithEditMode(boolean onlyView, boolean startWithEditMode) {
		if (onlyView) {
			return false;
		}
		if (editModeManuallyEnabled == null) {
			return startWithEditMode;
		}
		return editModeManuallyEnabled;
	}

	@Override
	public void startValidating() {
		valCont.startValidating();
		// Runs after the validation container has started.
		checkNew();
	}

	@Override
	public IDAPropertyChangeListener createPropertyChangeListener(PropertyKey<?> key, ValidatableElement ve) {
		IDAPropertyChangeListener cl = new IDAPropertyChangeListener(key, ve);
		// During the superclass constructor both fields are still null, so binding is left to the
		// constructor.
		if (beanPanel != null && bean != null) {
			cl.setBean(bean);
		}
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		listeners.add(cl);
		return cl;
	}

	/**
	 * Only internal beans whose ID is already persistent are skipped; every other bean gets its ID
	 * label marked as new and unsaved.
	 */
	private void checkNew() {
		if (bean.isInternal() && PersistenceMakros.getInstance().isIDPersistent(bean)) {
			return;
		}
		// The ID label sits in a property group panel whose editors load in a background thread;
		// getEditorOfKey waits for that load, which ends with the group's own startValidating.
		ValidatableElement v = getEditorOfKey(bean.getPropertyKey("ID"));
		if (v instanceof VJLabel) {
			// VJLabel ist Identifikator-Widget: Neu-Markierung setzen, das ist
			// Formulierung "Neues Objekt, noch nicht gespeichert"
			VJLabel idLabel = (VJLabel) v;
			String start = idLabel.getVal();
			// Validation is started while the value is null, and the original ID is put back
			// afterwards.
			idLabel.setVal(null);
			idLabel.startValidating();
			idLabel.setVal(start);
			Trans newTrans = getNewObjectTrans();
			idLabel.setChangesInformationMessage(newTrans.getTranslation());
			Validator val = idLabel.getValidator();
			// Invalidation triggern
			val.validateContent();
		}
	}

	private void updateReinitButtonTexts() {
		// The button text names the mode the button switches to, not the current one.
		if (editMode) {
			reinitButton.setText(START_VIEW_MODE.getTranslation());
			reinitButton.setToolTipText(START_VIEW_MODE_TT.getTranslation());
		} else {
			reinitButton.setText(START_EDIT_MODE.getTranslation());
			reinitButton.setToolTipText(START_EDIT_MODE_TT.getTranslation());
		}
	}

	/**
	 * @return LinkedList<JButton>
	 */
	@Override
	protected LinkedList<JButton> createButtons() {
		// Order is mode switch, save, print, print dialog and, with save, back.
		LinkedList<JButton> ll = new LinkedList<>();
		if (allowModeSwitch) {
			// Modewechsler-Taste
			ll.add(getReinitButton());
		}
		// Person editors show save in view mode as well, as long as they are not view-only.
		boolean save = !onlyView && (editMode || this instanceof PersonEditorPanel);
		if (save) {
			// Speichertaste
			ll.add(getSaveButton());
		}
		ll.add(getPrintButton());
		JButton druckDialogButton = new JButton(getPrintButtonTrans().getTranslation());
		druckDialogButton.setToolTipText(getPrintButtonToolTipTrans().getTranslation());
		// Printing goes through the owning BeanPanel with this editor's bean index.
		druckDialogButton.addActionListener((e) -> {
			beanPanel.print(beanIdx);
		});
		ll.add(druckDialogButton);
		if (save) {
			ll.add(getBackButton());
		}
		return ll;
	}

	@Override
	protected void updateButtonEnabilities() {
		super.updateButtonEnabilities();
		if (allowModeSwitch) {
			// The mode switch is enabled only while the save button is disabled.
			getReinitButton().setEnabled(!getSaveButton().isEnabled());
		}
	}

	/**
	 * Static, so it is shared by all editor instances; null until the mode button is first
	 * pressed.
	 */
	private static Boolean editModeManuallyEnabled = null;
	private JButton reinitButton;

	private JButton getReinitButton() {
		if (reinitButton == null) {
			reinitButton = new JButton();
			updateReinitButtonTexts();
			reinitButton.addActionListener(e -> {
				// Flips the mode, remembers it for later editors, relabels the button and rebuilds
				// the panel.
				editMode = !editMode;
				editModeManuallyEnabled = editMode;
				updateReinitButtonTexts();
				reinit();
			});
		}
		return reinitButton;
	}

	/**
	 * @return {@link Trans}
	 */
	protected Trans getPrintButtonTrans() {
		return PRINT_OBJECT;
	}

	/**
	 * @return {@link Trans}
	 */
	protected Trans getPrintButtonToolTipTrans() {
		return PRINT_OBJECT_TOOL_TIP;
	}

	/**
	 * @return {@link Trans}
	 */
	protected Trans getNewObjectTrans() {
		return NEW_OBJECT;
	}

	/**
	 * Set in save and read by saveToPersistence during the same save.
	 */
	private boolean saveIdenticalFieldOnly = false;

	@Override
	public boolean save() {
		if (checkSource()) {
			// A Person bean the current user is not allowed to edit is saved through
			// saveBeanIdentities instead of the full properties.
			saveIdenticalFieldOnly = bean instanceof Person && !UserData.isAllowedEdit(bean);
			return super.save();
		}
		return false;
	}

	/**
	 * Returns false only when the registration question is closed without choosing an option,
	 * which cancels the save. The question is asked only if the bean has a SOURCE key, no user is
	 * registered, the source value is null or blank, and the do-not-ask flag is not set.
	 */
	private boolean checkSource() {
		// Quelle zuweisen?
		PropertyKey<?> pk = bean.getPropertyKey(ExpectedInstrumentKeys.SOURCE.name());
		if (pk != null && UserData.getRegUser() == null) {
			// Quelle angeben?
			Object source = bean.getPropertyValue(pk, false);
			if (source == null || source.toString().isBlank()) {
				if (!ApplicationState.hasFlag(DO_NOT_ASK_AGAIN_FLAG)) {
					String notNow = NOT_NOW.getTranslation();
					String doNotAsk = DO_NOT_ASK_AGAIN.getTranslation();
					String option = UMH.ask(UMH.msg(REG_USER_FOR_SOURCE_QUESTION.getTranslation())
							.title(REG_USER_FOR_SOURCE_QUESTION_TITLE.getTranslation()).blockCurrentThread(true)
							.extraOptions(new String[] { notNow, doNotAsk }));
					// After OK the save goes ahead whether or not registration finished; the
					// source is filled only if a registered user now exists.
					if (UMH.OK.getTranslation().equals(option)) {
						new UserRegistrationDialog();
						if (UserData.getRegUser() != null) {
							bean.setPropertyValue(pk, UserData.getRegUser().getFullName());
						}
						return true;
					}
					if (doNotAsk.equals(option)) {
						// The flag is stored so that the hasFlag check above skips the question from now on.
						ApplicationState.getInstance().getFlagMap().put(DO_NOT_ASK_AGAIN_FLAG, true);
					}
					// Example: choosing "Nicht mehr erinnern" stores the flag and returns true, so
					// this save still goes ahead.
					if (option == null) {
						// UMH-Fenster mit "Abbrechen" geschlossen, abbrechen
						return false;
					} else {
						// "Nicht jetzt" oder "Nicht mehr erinnern"
						return true;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean saveToPersistence(B bean) {
		if (bean != null) {
			if (saveIdenticalFieldOnly) {
				return PersistenceMakros.getInstance().saveBeanIdentities((Person) bean, true);
			} else {
				// Other beans save only the PROPERTIES part.
				return PersistenceMakros.getInstance().saveBean(bean, true, new BeanPart[] { BeanPart.PROPERTIES });
			}
		}
		// A null bean saves nothing and reports failure.
		return false;
	}

	@Override
	public String getValidationDisplayName() {
		return BeanPanel.GENERAL_INFOS.getTranslation();
	}

	@Override
	protected BeanPart getRelevantBeanPart() {
		return BeanPart.PROPERTIES;
	}

	/**
	 * PC-Listener entfernen
	 */
	public void removeIDAPropertyListeners() {
		// Each listener is removed from every property group of its bean whose definition knows
		// the listener's property name. Listeners without a bean are skipped, and the list itself
		// is left as it is.
		if (listeners != null) {
			for (IDAPropertyChangeListener pcl : listeners) {
				if (pcl != null) {
					IDABean speaker = pcl.getBean();
					if (speaker == null) {
						continue;
					}
					String pn = pcl.getPropertyName();
					for (PropertyGroup pg : speaker.getPropertyGroups()) {
						PropertyKey<?> key = pg.getDefinition().getPropertyKey(pn);
						if (key != null) {
							pg.getChangesSupport().removePropertyChangeListener(pn, pcl);
						}
					}
				}
			}
		}
	}

}
