/*
 * Edits an array-valued property as a vertical list of child editors, one per element, each in a
 * wrapper row with a remove button, with an add button underneath. Each child is registered in an
 * internal validatable container next to a counter whose value follows the number of editors. A
 * change of that counter repacks the enclosing dialog. setVal sorts or copies the incoming array,
 * adds or removes editors until the count matches, and fills them in order; getVal collects the
 * child values in list order. Children that contain a bean link editor report link changes to
 * propertyChange, which asks whether to replace the link or add a new entry.
 */
package ida.gui.tools.valedit.editors;

import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.base.data.properties.IDAProperty;
import ida.base.gui.basement.WindowTools;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.base_components.editors.EditorSupport;
import ida.gui.tools.valedit.ExpandableVJPanel;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.properties.PropertyKey;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import tf.base.Trans;

public class VJArrayEditor extends VJPanel implements PropertyChangeListener, BeanKeeper {

	private static final long serialVersionUID = 1L;
	
	//trans
	private static final Trans REALLY_DELETE = new Trans("REALLY_DELETE", "Wollen Sie den Eintrag\n\n<i>%s</i>\n\nwirklich entfernen?");
	private static final Trans REALLY_DELETE_TITLE = new Trans("REALLY_DELETE_TITLE", "Wirklich entfernen?");
	private static final Trans REMOTE_TOOLTIP = new Trans("REMOTE_TOOLTIP", "Eintrag entfernen");
	private static final Trans ADD_TOOLTIP =  new Trans("ADD_TOOLTIP", "Eintrag hinzufügen");
	private static final Trans ENTRY = new Trans("ENTRY", "Eintrag %d");

	/**
	 * Describes the array property; it is null when the editor is built from a component class,
	 * and then componentType alone drives editor creation.
	 */
	private final PropertyKey<?> pk;
	
	private Class<?> componentType;
	
	private static final Icon addIcon = IDAIcons.getIcon("green_plus16.png"); //$NON-NLS-1$
	private static final Icon removeIcon = IDAIcons.getIcon("orange_minus16.png"); //$NON-NLS-1$
	
	private final ValidatableContainer valCont;
	
	/**
	 * Maps each child editor to its wrapper row so removal can take the whole row out of
	 * editorPanel. valElements, editorList, valCont, removeButtonMap and counter are all updated
	 * together on each add.
	 */
	private final Map<ValidatableElement, JPanel> valElements = new HashMap<>();
	
	/**
	 * The order of this list is the element order used by both getVal and setVal.
	 */
	private final List<ValidatableElement> editorList = new ArrayList<>(1);
	
	private final JPanel editorPanel = new JPanel();
	
	private final VJCounter counter;
	
	private JButton addButton;

	private boolean sortValues = true;
	
	public VJArrayEditor(Class<?> componentClass) {
		// Delegates with a null key, which leaves componentType unset, and then sets it from the
		// given class.
		this((PropertyKey<?>) null);
		componentType = componentClass;
	}
	
	
	public boolean isSortValues() {
		return sortValues;
	}
	
	public void setSortValues(boolean sortValues) {
		this.sortValues = sortValues;
	}
	
	public VJCounter getCounter() {
		return counter;
	}

	public VJArrayEditor(PropertyKey<?> pk) {
		super(new DefaultValidatableContainer(null, BeanPart.PROPERTIES));
		// A key whose class is not an array type is rejected with IllegalArgumentException.
		if (pk != null && !pk.getPropertyClass().isArray()) {
			throw new IllegalArgumentException();
		}
		this.pk = pk;
		if (pk != null) {
			componentType = pk.getPropertyClass().getComponentType();
			// Arrays of PropertyKey keep the order they are given, because sorting is switched off
			// for them.
			if (componentType == PropertyKey.class) {
				setSortValues(false);
			}
		}
		// Casts the container handed to super back so entries can be added to and removed from it.
		valCont = (DefaultValidatableContainer) super.getDelegate();
		counter = new VJCounter();
		valCont.addValidatable(counter);
		init(this);
		// Each add or remove changes the counter, so this listener repacks the dialog after every
		// change in the number of rows.
		counter.addValueChangeListener(evt->{
			updateParentLayout();
		});
	}
	
	/**
	 * Starting from the root pane, climbs at most eleven parents and stops at the first Window.
	 * Only a JDialog is packed, so it resizes to fit the rows; with no root pane yet, nothing
	 * happens.
	 */
	protected void updateParentLayout() { //walk up to the enclosing window and repack it if it is a dialog
		Container parent = getRootPane();
		if (parent == null) return;
		for (int i = 0; i <= 10; i++) {
			parent = parent.getParent();
			if (parent instanceof Window) break;
		}
		if(parent instanceof JDialog) {
			JDialog d = (JDialog)parent;
			d.pack();
		}
	}
	
	private void init(Container c) {
		c.setLayout(new BorderLayout());
		editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.Y_AXIS));
		c.add(editorPanel, BorderLayout.CENTER);
		c.add(getPlusButton(), BorderLayout.SOUTH);
	}

	private JButton getPlusButton() {
		if (addButton == null) {
			addButton = new JButton(addIcon);
			// An entry added by the user opens expanded, whereas entries filled by setVal are
			// collapsed.
			addButton.addActionListener(e->{
				ValidatableElement ve = addEditor();
				if(ve instanceof ExpandableVJPanel) {
					((ExpandableVJPanel) ve).setExpanded(true);
				}
			});
			addButton.setToolTipText(getAddTooltip().getTranslation());
		}
		return addButton;
	}
	
	protected Trans getAddTooltip() {
		return ADD_TOOLTIP;
	}
	
	private final Map<ValidatableElement, JButton> removeButtonMap = new HashMap<>();

	private ValidatableElement addEditor() {

		JPanel wrapperPanel = new JPanel(new BorderLayout()); 
		ValidatableElement ve = createEditorElement();
		VJBeanLinkEditor<?,?> linkEditor = getLinkEditor(ve);
		if (linkEditor != null) {
			linkEditor.setLinkChangeListener(this);
		}
		// Numbers come from the current list size, so with two editors the new one is entry 3;
		// existing entries are not renumbered after a removal.
		ve.setValidationDisplayName(ENTRY.getTranslation(editorList.size() + 1));
		valElements.put(ve, wrapperPanel);
		editorList.add(ve);
		Component c = (Component) ve;
		if(ve instanceof VJTextArea || ve instanceof VJTextPane)
			c = new JScrollPane(c);
		wrapperPanel.add(c, BorderLayout.CENTER);
		JButton rem = createRemoveButton(ve);
		// Entries added while the editor is read-only are disabled at once, matching what
		// setEditable did to the existing ones.
		if (!editable) {
			rem.setEnabled(editable);
			ve.setEditable(editable);
		}
		removeButtonMap.put(ve, rem);
		boolean added = false;
		// If the expandable panel takes the remove button into its own header, the east column is
		// not built.
		if(ve instanceof ExpandableVJPanel) {
			added = ((ExpandableVJPanel)ve).addExtraButton(rem);
		}
		if(!added) {
			JPanel eastPanel = new JPanel(new BorderLayout());
			eastPanel.add(rem, BorderLayout.NORTH);
			wrapperPanel.add(eastPanel, BorderLayout.EAST);
		}
		valCont.addValidatable(ve);
		Border border = createBorder();
		if (border != null) {
			wrapperPanel.setBorder(border);
		}
		editorPanel.add(wrapperPanel);
		// Raising the counter also fires its listener, which repacks the dialog.
		counter.setVal(counter.getCount().intValue() + 1);
		validateLayoutParent();
		return ve;
	}

	private void removeEditor(ValidatableElement toRemove, boolean ask) {
		Object val = toRemove.getVal(); 
		// A confirmation is shown only when asking is enabled and the value is non-null and not an
		// empty IDAProperty; any answer other than Yes, including closing the dialog, leaves the
		// entry in place.
		if(ask && val != null && (!(val instanceof IDAProperty) || !((IDAProperty) val).isEmpty())) {
			//option enabled and not empty -> ask
			Window parentComponent = WindowTools.getAppWindow();
			String message = REALLY_DELETE.getTranslation(val instanceof IDAProperty?((IDAProperty)val).getDisplayString(true):val.toString());
			message = IDAStringOperations.toHTML(message);
			String title = REALLY_DELETE_TITLE.getTranslation();
			int messageType = JOptionPane.QUESTION_MESSAGE;
			int optionType = JOptionPane.YES_NO_OPTION;
			int option = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
			if(option != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// Removing from valElements returns the wrapper row, which is what editorPanel holds.
		editorPanel.remove(valElements.remove(toRemove));
		editorList.remove(toRemove);
		valCont.removeValidatable(toRemove);
		counter.setVal(counter.getCount().intValue() - 1);
		validateLayoutParent();
	}

	protected Border createBorder() {
		return null;
	}

	public ValidatableElement createEditorElement() {
		// Uses the property key when present, otherwise the component type; editors are created
		// read-only while this editor is not editable.
		return EditorSupport.createEditComponent(pk, componentType, !editable);
	}
	
	/**
	 * Finds the link editor either as the element itself or inside a combined editor; other
	 * elements give null.
	 */
	private VJBeanLinkEditor<?,?> getLinkEditor(ValidatableElement ve) {
		if (ve instanceof VJBeanLinkEditor) {
			return (VJBeanLinkEditor<?, ?>) ve;
		} else if (ve instanceof VJCombinedEditor) {
			return  ((VJCombinedEditor<?>)ve).getLinkEditor();
		} else {
			return null;
		}
	}

	private JButton createRemoveButton(ValidatableElement toRemove) {
		JButton b = new JButton(removeIcon);
		b.addActionListener(e->{
			// askEditorRemove is read at click time, so later changes to it affect existing
			// buttons.
			removeEditor(toRemove, askEditorRemove);
		});
		b.setToolTipText(REMOTE_TOOLTIP.getTranslation());
		b.setPreferredSize(new Dimension(18, 26));
		b.setVerticalAlignment(SwingConstants.TOP);
		return b;
	}
	
	private boolean askEditorRemove = true;

	public boolean isAskEditorRemove() {
		return askEditorRemove;
	}
	
	public void setAskEditorRemove(boolean askEditorRemove) {
		this.askEditorRemove = askEditorRemove;
	}
	
	@Override
	public JComponent getMainComponent() {
		return editorPanel;
	}
	
	@Override
	public void setVal(Object objectValue) {
		// A null value keeps only the last editor and clears it. Example: with three editors the
		// first two are removed without asking and the third is set to null; with no editors
		// nothing changes.
		if(objectValue == null) {
			//keep only the last editor and clear it
			List<ValidatableElement> editors = new ArrayList<>(editorList);
			int i = 0;
			for(ValidatableElement e : editors) {
				if(i == editors.size()-1)
					e.setVal(null);
				else
					removeEditor(e, false);
				i++;
			}
			return;
		}
		Object[] values;
		if (sortValues) {
			values = VJArrayHelper.getSortedCopy(objectValue, pk);
		} else {
			values = VJArrayHelper.getCopy(objectValue);
		}
		
		//Ensure right number of editors
		int currentSize = editorList.size();
		// Example: five values and two editors adds three editors; one value and three editors
		// removes the last two from the end, without asking.
		int missingEditors = values.length - currentSize;
		if (missingEditors > 0) { //too few editors 
			for (int i = 0; i < missingEditors; i++) {
				addEditor();
			}
		} else if (missingEditors < 0) { //to many do NOT ask
			for (int i = editorList.size(); i > values.length; i--) {
				removeEditor(editorList.get(i -1 ), false);
			}
		}
		
		int vi = 0;
		// Values go to the editors by position, and every expandable entry is collapsed.
		for(ValidatableElement e : editorList) {
			e.setVal(values[vi]);
			if(e instanceof ExpandableVJPanel) {
				((ExpandableVJPanel) e).setExpanded(false);
			}
			vi++;
		}
		
	}

	public void expandAllEditors() {
		for (ValidatableElement e : editorList) {
			if (e instanceof ExpandableVJPanel) {
				((ExpandableVJPanel)e).setExpanded(true);
			}
		}
	}
	
	@Override
	public Object getVal() {
		// Builds a new array on each call; it is empty when there are no editors and is never
		// null.
		Object [] vals = new Object[editorList.size()];
		int i = 0;
		for(ValidatableElement e : editorList) {
			vals[i] = e.getVal();
			i++;
		}
		return vals;
	}
	
	//trans for on PropertyChange
	private static final Trans OPTION_NEW = new Trans("OPTION_NEW", "Neuer Eintrag");
	private static final Trans OPTION_REPLACE = new Trans("OPTION_REPLACE", "Ersetzen");
	private static final Trans OPTION_CANCEL = new Trans("OPTION_CANCEL", "Abbruch");
	private static final Trans NEWENTRY_OR_LINKRELACE = new Trans("NEWENTRY_OR_LINKRELACE", "Soll die Verlinkung des vorhandenen Eintrages auf '%s' mit '%s' ersetzt oder ein neuer Eintrag hinzugefügt werden?");
	private static final Trans NEWENTRY_OR_LINKRELACE_TITLE = new Trans("NEWENTRY_OR_LINKRELACE_TITLE", "Ersetzen oder neuer Eintrag?");

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only link change events are handled, and events with a missing old or new bean pass
		// through without a question.
		if (!(evt instanceof BeanLinkChangeEvent)) {
			return;
		}
		BeanLinkChangeEvent blEvt = (BeanLinkChangeEvent) evt;
		IDABean newBean = (IDABean) blEvt.getNewValue();
		IDABean oldBean = (IDABean) blEvt.getOldValue();
		if (newBean == null || oldBean == null) {
			return;
		}
		Window parentComponent = Application.getApp().getMainFrame();
		String message = NEWENTRY_OR_LINKRELACE.getTranslation(oldBean.getDisplayName(), newBean.getDisplayName());
		String title = NEWENTRY_OR_LINKRELACE_TITLE.getTranslation();
		int optionType = JOptionPane.YES_NO_OPTION;
		int messageType = JOptionPane.QUESTION_MESSAGE;
		Icon icon = null;
		String[] options = new String[] {OPTION_REPLACE.getTranslation(), OPTION_NEW.getTranslation(), OPTION_CANCEL.getTranslation()};
		
		// The returned index follows the options array: 0 replace, 1 new entry, 2 cancel, or
		// CLOSED_OPTION when the dialog is closed.
		int option = JOptionPane.showOptionDialog(parentComponent, message, title, optionType, messageType, icon, options, options[0]);
		// Every answer except Replace marks the event consumed; Replace leaves it unconsumed.
		if (option == JOptionPane.CLOSED_OPTION || option == 1 || option == 2) { //Abbruch, "new", oder PopUp oben rechts x
			blEvt.setConsumed(true);
		}
		// For a new entry the existing link is left as is and the new bean goes into a freshly
		// added editor.
		if (option == 1) {
			//"new"
			createNewEntry(newBean);
		}
	}
	
	/**
	 * Adds an entry, expands it and sets the bean on that entry's link editor, as found by
	 * getLinkEditor.
	 */
	public void createNewEntry(IDABean newBean) {
		ValidatableElement ve = addEditor();
		if(ve instanceof ExpandableVJPanel) {
			((ExpandableVJPanel) ve).setExpanded(true);
		}
		getLinkEditor(ve).setVal(newBean);
	}
	
	public boolean overtakeState(VJArrayEditor other) {
		return overtakeValue(other.getVal());
	}
	
	/**
	 * Returns true only when the given values differ element by element from the current ones and
	 * were applied through setVal. Equal arrays, for example the same values in the same order,
	 * change nothing. The given value must be an Object array.
	 */
	public boolean overtakeValue(Object oval) {
		Object val = getVal(); //use getter because it returns Objects
		if(val == null && oval == null)
			return false;
		Object[] vals = (Object[]) val;
		Object[] ovals = (Object[]) oval;
		if(Arrays.equals(vals, ovals)) {
			return false;
		}
		setVal(ovals);
		return true;
	}
	
	public static int getSouthPanelWidth() {
		return addIcon.getIconWidth();
	}
	

	/**
	 * Returns the live list, so changes made by the caller bypass the counter and container
	 * bookkeeping.
	 */
	public List<ValidatableElement> getEditorList() {
		return editorList;
	}

	private boolean editable = true;
	
	@Override
	public void setEditable(boolean editable) {
		// The flag also governs editors added later, since addEditor and createEditorElement read
		// it.
		this.editable = editable;
		for(ValidatableElement ve : editorList) {
			ve.setEditable(editable);
		}
		for(JButton b : removeButtonMap.values())
			b.setEnabled(editable);
		addButton.setEnabled(editable);
	}
	
	/**
	 * Held only to satisfy BeanKeeper; this class stores and returns it without using it.
	 */
	private IDABean bean;
	
	@Override
	public void setBean(IDABean bean) {
		this.bean = bean;
	}
	
	@Override
	public IDABean getBean() {
		return bean;
	}
}
