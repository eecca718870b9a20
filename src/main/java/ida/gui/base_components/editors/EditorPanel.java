/*
 * Provides an abstract Swing editor panel for one bean part: subclasses supply the edit component,
 * the save logic and print lines, and this class adds the save, print and undo buttons, a custom
 * focus order, and validation handling through a shared DefaultValidatableContainer. Calling init
 * builds the layout, installs the focus policy, and registers the panel as a listener on the
 * container. Validation state changes then reach propertyChange, which enables or disables the
 * buttons. Button clicks are routed by action command to save, undo or print.
 */
package ida.gui.base_components.editors;

import com.toedter.calendar.JYearChooser;

import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Abstrakter Editor für ein konkretes Entity als JPanel.<br/>
 * Verwaltet das Speichern.<br/>
 * Implementiert {@link PropertyChangeListener}.
 */
public abstract class EditorPanel extends JPanel implements ActionListener,
		Validatable, PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	public static final Trans SAVE = new Trans("SAVE", "Speichern");

	public static final Trans UNDO = new Trans("UNDO", "Zurücksetzen");

	public static final Trans PRINT = new Trans("PRINT", "Drucken");

	public static final Trans PRINT_EDIT_FORMULAR = new Trans(
			"PRINT_EDIT_FORMULAR",
			"Drucken dieses Editierformulars mit allen aktuellen Inhalten");

	public static final Trans UNKNOWN_SAVE_ERROR = new Trans(
			"UNKNOWN_SAVE_ERROR",
			"Fehler beim Versuch, die Änderungen zu speichern!");

	/**
	 * Instance fields holding the translated button labels; actionPerformed compares action
	 * commands against these exact strings, so a button's label and command must come from the
	 * same field.
	 */
	public final String SAVE_STR = SAVE.getTranslation();

	public final String UNDO_STR = UNDO.getTranslation();

	public final String PRINT_STR = PRINT.getTranslation();

	private static final Logger log = Logger.getLogger(EditorPanel.class);

	/**
	 * Created during field initialization, so getRelevantBeanPart runs before any subclass
	 * constructor body; subclass instance fields read there still hold their default values.
	 */
	protected final DefaultValidatableContainer valCont = new DefaultValidatableContainer(
			this, getRelevantBeanPart());
	
	private String validationDisplayName;

	protected JPanel buttonsPanel = null;

	protected JButton backButton = null;

	protected JButton saveButton = null;

	protected JComponent propMantel;

	protected JButton printButton;

	protected JScrollPane parentScroller;

	/**
	 * Liefert den BeanPart, für den der Validierungs-Container angelegt wird.
	 * Wird bereits während der Feldinitialisierung aufgerufen.
	 */
	protected abstract BeanPart getRelevantBeanPart();

	public EditorPanel() {
	}

	/**
	 * The stored scroller is replaced when init is called with true.
	 */
	public EditorPanel(JScrollPane parentScroller) {

		this.parentScroller = parentScroller;
	}

	/**
	 * Components in focus order; subclasses fill it, and getButtonsPanel appends the buttons only
	 * if it already holds at least two entries.
	 */
	protected final LinkedList<Component> fList = new LinkedList<Component>();

	/**
	 * A focus policy that can be configured by a given LinkedList of focusable
	 * components.
	 * 
	 */
	static class ListFocusTraversalPolicy extends FocusTraversalPolicy {

		private final LinkedList<Component> compList;

		private final boolean cycle;

		/**
		 * Konstruktor.
		 * 
		 * @param cList
		 * @param cycle
		 *            wenn true, geht man in den Components-Zyklus über Anfang
		 *            oder Ende hinweg weiter
		 */
		public ListFocusTraversalPolicy(LinkedList<Component> cList,
				boolean cycle) {

			this.compList = cList;

			this.cycle = cycle;
		}

		@Override
		public Component getComponentAfter(final Container aContainer,
				final Component aComponent) {

			// A component not in the list keeps the focus, so traversal stops there instead of
			// jumping elsewhere.
			final int actIndex = compList.indexOf(aComponent);

			if (actIndex != -1) {

				// With cycle set, moving past the last entry wraps to the first; otherwise focus
				// stays on the last component.
				if (aComponent == compList.getLast()) {

					if (cycle)
						return compList.getFirst();
					else
						return aComponent;
				} else
					return compList.get(actIndex + 1);
			} else {

				return aComponent; // same as default method implementation
			}
		}

		@Override
		public Component getComponentBefore(final Container aContainer,
				final Component aComponent) {

			final int actIndex = compList.indexOf(aComponent);

			if (actIndex == -1) {

				return aComponent;
			}

			// Mirrors getComponentAfter: the first entry wraps to the last when cycling.
			if (aComponent == compList.getFirst()) {

				if (cycle)
					return compList.getLast();
				else
					return aComponent;
			} else
				return compList.get(actIndex - 1);
		}

		@Override
		public Component getFirstComponent(final Container aContainer) {

			// getFirst throws on an empty list; manageFocusTraversal only installs this policy
			// when the list has more than two entries.
			return compList.getFirst();
		}

		@Override
		public Component getLastComponent(final Container aContainer) {

			return compList.getLast();
		}

		@Override
		public Component getDefaultComponent(final Container aContainer) {

			return compList.getFirst();
		}
	}

	private void manageFocusTraversal() {

		// Example: a subclass registers two fields, getButtonsPanel appends three buttons for five
		// entries, and the policy is installed; with only one registered field no buttons are
		// added and the default traversal stays.
		if (fList != null && fList.size() > 2) {

			this.setFocusTraversalPolicyProvider(true);

			this.setFocusCycleRoot(true);

			this.setFocusTraversalKeysEnabled(true);

			this.setFocusTraversalPolicy(new ListFocusTraversalPolicy(fList,
					true));

			// "special-handlings"
			final Set<AWTKeyStroke> forwardKeystrokes = new HashSet<AWTKeyStroke>();

			// Enter, Tab and Down move forward; Up and Shift+Tab move backward.
			forwardKeystrokes.add(AWTKeyStroke.getAWTKeyStroke(
					KeyEvent.VK_ENTER, 0));

			forwardKeystrokes.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,
					0));

			forwardKeystrokes.add(AWTKeyStroke.getAWTKeyStroke(
					KeyEvent.VK_DOWN, 0));

			this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
					forwardKeystrokes);

			final Set<AWTKeyStroke> backKeystrokes = new HashSet<AWTKeyStroke>();

			backKeystrokes.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_UP,
					0));

			backKeystrokes.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,
					InputEvent.SHIFT_DOWN_MASK));

			this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					backKeystrokes);
		}
	}

	/**
	 * Panel-Aufbau.
	 * 
	 * @param scroll
	 *            wenn true, wird die Editier-Komponente in eine ScrollPane
	 *            gelegt
	 */
	public void init(boolean scroll) {

		this.setLayout(new BorderLayout());

		final String name = getEditorName();

		this.setName(name);

		if (scroll) {

			// The vertical unit increment of 15 makes each mouse-wheel or arrow step scroll 15
			// pixels.
			parentScroller = new JScrollPane(getEditComp());

			parentScroller.getVerticalScrollBar().setUnitIncrement(15);

			propMantel = parentScroller;

			parentScroller.setBorder(null);

			parentScroller.getViewport().setBorder(null);
		} else {

			propMantel = getEditComp();
		}

		this.add(propMantel, BorderLayout.CENTER);

		// getButtonsPanel runs after getEditComp, so components that getEditComp adds to fList
		// come before the buttons in the focus order.
		this.add(getButtonsPanel(), BorderLayout.SOUTH);

		// Must follow getButtonsPanel, because the size check needs the buttons already in fList.
		manageFocusTraversal();

		valCont.addValidationStateChangedListener(this);

		// Sets the initial button states, since no state-change event has fired yet.
		updateButtonEnabilities();
	}

	/**
	 * Bettet das Element bei Bedarf in eine ScrollPane bzw. ein Panel ein.
	 */
	public static JComponent encapsulate(final ValidatableElement ve) {

		JComponent c;

		// Text areas and panes go into scroll panes; a year chooser sits in the north of a
		// BorderLayout panel so it keeps its preferred height.
		if (ve instanceof JTextArea) {

			c = new JScrollPane((JTextArea) ve);
		} else if (ve instanceof JTextPane) {

			c = new JScrollPane((JTextPane) ve);
		} else if (ve instanceof JYearChooser) {

			c = new JPanel(new BorderLayout());

			c.add((JYearChooser) ve, BorderLayout.NORTH);
		} else {

			// Any other element must itself be a JComponent, or this cast throws
			// ClassCastException.
			c = (JComponent) ve;
		}

		return c;
	}

	/**
	 * Titel dieses Editors.
	 * 
	 * @return String
	 */
	protected String getEditorName() {

		// Falls back to the fixed name "BeanEditor" when neither an explicit nor a container
		// display name exists.
		if (getValidationDisplayName() == null) {

			return "BeanEditor";
		} else
			return getValidationDisplayName();
	}

	/**
	 * Liefert die Editier-Komponente.
	 */
	protected abstract JComponent getEditComp();

	/**
	 * Controller für die buttons bietet die undo-/save-/print-funktionalität.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {

		final String ac = e.getActionCommand();

		// Only events from buttons are handled; a command matching none of the three labels is
		// ignored.
		if (e.getSource() instanceof JButton) {

			if (ac.equals(UNDO_STR)) {

				undo();
			} else if (ac.equals(SAVE_STR)) {

				// Any Throwable from save is logged and shown to the user instead of propagating
				// into the event dispatch thread.
				try {

					save();
				} catch (Throwable t) {

					log.error(UNKNOWN_SAVE_ERROR.getTranslationLog(), t);

					UMH.error(UNKNOWN_SAVE_ERROR.getTranslation(), t);
				}
			} else if (ac.equals(PRINT_STR)) {

				print();
			}
		}
	}

	private void print() {

		final FormularPrinter f = new FormularPrinter(getPrintJobName(), true,
				false, this);

		f.printAll();
	}

	protected String getPrintJobName() {

		return getEditorName();
	}

	/**
	 * Speichert die Änderungen.
	 * 
	 * @return boolean
	 */
	public abstract boolean save();

	/**
	 * Delegates to the container, which decides what is restored.
	 */
	@Override
	public boolean undo() {

		return valCont.undo();
	}

	/**
	 * This method initializes buttonsPanel
	 */
	protected JPanel getButtonsPanel() {

		// Built once and cached; later calls return the same panel without adding buttons to fList
		// again.
		if (buttonsPanel == null) {

			buttonsPanel = new JPanel();

			// Buttons appear in the order createButtons returns them: save, print, undo by
			// default.
			for (JButton button : createButtons()) {

				buttonsPanel.add(button, null);

				button.setFocusable(true);
				if (fList.size() > 1)
					fList.add(button);
			}
		}

		return buttonsPanel;
	}

	/**
	 * Buttons
	 * 
	 * @return LinkedList
	 */
	protected LinkedList<JButton> createButtons() {

		final LinkedList<JButton> ll = new LinkedList<JButton>();

		ll.add(getSaveButton());
		ll.add(getPrintButton());
		ll.add(getBackButton());

		return ll;
	}

	protected JButton getPrintButton() {

		if (printButton == null) {

			printButton = new JButton();

			printButton.setText(PRINT_STR);

			printButton.setToolTipText(PRINT_EDIT_FORMULAR.getTranslation());

			printButton.setActionCommand(PRINT_STR);

			printButton.setMnemonic('D');

			printButton.addActionListener(this);
		}

		return printButton;
	}

	protected JButton getBackButton() {

		if (backButton == null) {

			backButton = new JButton();

			backButton.setText(UNDO_STR);

			backButton.setToolTipText(UNDO_STR);

			backButton.setActionCommand(UNDO_STR);

			backButton.setMnemonic('Z');

			backButton.addActionListener(this);
		}

		return backButton;
	}

	/**
	 * Getter für SaveButton.
	 */
	protected JButton getSaveButton() {

		if (saveButton == null) {

			saveButton = new JButton();

			saveButton.setText(SAVE_STR);

			saveButton.setToolTipText(SAVE_STR);

			saveButton.setActionCommand(SAVE_STR);

			saveButton.setMnemonic('S');

			// Clicks arriving within 1000 ms of the previous click are not turned into actions, so
			// a quick double click saves only once.
			saveButton.setMultiClickThreshhold(1000L);

			saveButton.addActionListener(this);
		}

		return saveButton;
	}

	@Override
	public void startValidating() {

		valCont.startValidating();
	}

	@Override
	public ValidationState getValidationState() {

		return valCont.getValidationState();
	}

	/**
	 * @return String mit Hinweise über die Gründe des invalidationess
	 */
	@Override
	public String getChangesInformationMessage() {
		// in DefaultValidatableContainer implementiert

		return valCont.getChangesInformationMessage();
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
	 * Aktualisiert den Button-Zustand.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		updateButtonEnabilities();
	}

	/**
	 * updateButtons
	 */
	protected void updateButtonEnabilities() {

		// Save is enabled only for ValidationState.ValidChange; undo is enabled in every state
		// except NothingChanged.
		final ValidationState vs = getValidationState();

		// When a subclass returns false here, this method leaves the save button's enabled state
		// unchanged.
		if (showNothingToSaveMessage()) {

			getSaveButton().setEnabled(ValidationState.ValidChange.equals(vs));
		}

		getSaveButton().setFocusable(true);

		getBackButton().setEnabled(!ValidationState.NothingChanged.equals(vs));

		getBackButton().setFocusable(true);
	}

	protected boolean showNothingToSaveMessage() {

		return true;
	}

	/**
	 * Erzeugt Strings für den Ausdruck mit dem Drucker.
	 * 
	 * @return List
	 */
	public abstract List<String> createPrintLines();

	/**
	 * @param list
	 *            List
	 * @return String[]
	 */
	protected String[] toArray(List<String> list) {

		// Copies the elements in list order; an empty list gives an empty array.
		final String[] arr = new String[list.size()];

		for (int i = 0; i < arr.length; i++) {

			arr[i] = list.get(i);
		}

		return arr;
	}

	/**
	 * Wird auch aufgerufen, wenn man aus einem anderen Listenelement-Editor
	 * raus will.
	 */
	@Override
	public boolean checkLeaveOk() {

		// Delegates the decision whether the editor may be left to the validation container.
		return valCont.checkLeaveOk();
	}

	@Override
	public String getValidationDisplayName() {
		
		// An explicitly set name takes precedence over the container's; setting null restores the
		// container's name.
		return validationDisplayName != null ?
				
				validationDisplayName : valCont.getValidationDisplayName();
	}

	public void setValidationDisplayName(String validationDisplayName) {
	
		this.validationDisplayName = validationDisplayName;
	}
}
