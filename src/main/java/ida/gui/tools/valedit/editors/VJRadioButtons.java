package ida.gui.tools.valedit.editors;

import ida.base.gui.tools.valedit.ValidationType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * A container for a set of radio-buttons that is validation enabled.
 */
public class VJRadioButtons extends VJPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Value changes are reported through this support and fired from the shared button listener on
	 * each click.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	
	private final ButtonGroup buttonGroup;
	/**
	 * Keyed by the value objects, so two equal values keep only the last button in the map, while
	 * both buttons stay in the group and on screen.
	 */
	private final Map<Object, JRadioButton> valueMap = new HashMap<Object, JRadioButton>();
	
	/**
	 * A new validation radio button group.
	 * 
	 * @param vals the values for the buttons. Each object becomes the used value when the 
	 * 		corresponding button is selected. Objects in this set need to be different
	 * 		(hashcode and equal), otherwise the behaviour of this class is unclear.
	 * @param errMsg		The message to be delivered when the entered data is recognized as being invalid.
	 * 			Passing <code>null</code> here results in the use of a default message, an empty
	 * 			string results in no message to be delivered.
	 * @param emptyMsg		The message that is delivered when the field is empty and entry is not optional.
	 * 			Passing <code>null</code> here results in the use of the default <code>errMsg</code>,
	 * 			an empty emptyMsg results in no message delivery.
	 * @param optional what should happen if the user does not chose a value, <code>true</code> means,
	 * 			no value needed; an additional empty button is added then
	 * @param entryRecommended how to display the object if no value is chosen.
	 * <br/><strong>ATTENTION!:</strong>
	 * If you declare the value <code>optional</code> or not here, take care that the declaring Bean element 
	 * for this element has the same attribute, otherwise the information to be stored in the bean is ambiguous! 
	 * Choose a correct representation of this object meant for entries that are not chosen.
	 */
	public VJRadioButtons(
			final Object[] vals, 
			final String errMsg, 
			final String emptyMsg, 
			final boolean optional, 
			final boolean entryRecommended) {
		super(
				ValidationType.ALL, 
				errMsg, 
				emptyMsg, 
				optional, 
				entryRecommended);
		// The field initialisers have already run, so editable is false here and every button
		// starts disabled until setEditable(true) is called.
		buttonGroup = new ButtonGroup();
		final ButtonGroupListener listener = new ButtonGroupListener();
		// The optional empty choice is keyed by "" and added first, so it is shown first and
		// getVal returns "" rather than null when it is picked.
		if(optional) addButton(listener, "");
		for(final Object val : vals) addButton(listener, val);
	}
	
	private void addButton(final ButtonGroupListener listener, final Object obj){
		// The label comes from String.valueOf, so a null value is shown as "null".
		final JRadioButton button = new JRadioButton(String.valueOf(obj));
		button.setEnabled(editable);
		buttonGroup.add(button);
		valueMap.put(obj, button);
		button.addActionListener(listener);
		this.add(button);
	}
	
	private class ButtonGroupListener implements ActionListener {
		/**
		 * One listener instance serves all buttons, so lastVal holds the previous selection of the
		 * whole group.
		 */
		Object lastVal = null;
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Validation runs before listeners hear of the new value. PropertyChangeSupport fires
			// nothing when old and new are equal and non-null, e.g. when the selected button is
			// clicked again.
			getValidator().validateContent();
			changeSupport.firePropertyChange("value", lastVal, getVal());
			lastVal = getVal();
		}
	}
	
	@Override
	public void addValueChangeListener(PropertyChangeListener listener) {
		// Listeners added here receive the "value" events fired by the button listener.
		changeSupport.addPropertyChangeListener(listener);
	}
	
	/**
	 * A new validation radio button group.
	 * @param vals the values for the buttons. Each object becomes the used value when the 
	 * 		corresponding button is selected. Objects in this set need to be different
	 * 		(hashcode and equal), otherwise the behaviour of this class is unclear.
	 * @param errMsg		The message to be delivered when the entered data is recognized as being invalid.
	 * 			Passing <code>null</code> here results in the use of a default message, an empty
	 * 			string results in no message to be delivered.
	 * @param emptyMsg		The message that is delivered when the field is empty and entry is not optional.
	 * 			Passing <code>null</code> here results in the use of the default <code>errMsg</code>,
	 * 			an empty emptyMsg results in no message delivery.
	 * @param optional what should happen if the user does not chose a value, <code>true</code> means,
	 * 			no value needed
	 * <br/><strong>ATTENTION!:</strong>
	 * If you declare the value <code>optional</code> or not here, take care that the declaring Bean element 
	 * for this element has the same attribute, otherwise the information to be stored in the bean is ambiguous! 
	 * The display value of the bean representation for this element type should be
	 * correct retrievable when displaying the bean.
	 */
	public VJRadioButtons(
			final Object[] vals, 
			final String errMsg, 
			final String emptyMsg, 
			final boolean optional) {
		// Entry is not recommended with this constructor.
		this(vals, errMsg, emptyMsg, optional, false);
	}

	@Override
	public JComponent getMainComponent() {
		return this;
	}
	
	/**
	 * Selects the button whose value matches the given object as determined by
	 * {@link #getItem(Object)}. If nothing matches, the selection is left unchanged.
	 */
	@Override
	public void setVal(final Object o) {
		// For null, a null key is looked up. A non-null object that getItem cannot match leaves
		// the selection unchanged.
		Object item = getItem(o);
		if(item != null || o == null)
			setSelectedButton(item);
	}
	
	private void setSelectedButton(Object item) {
		JRadioButton b = valueMap.get(item);
		if(b!=null)
			b.setSelected(true);
	}
	
	/**
	 * Checks if the given object can be represented by a value of this button group.
	 * It returns a value if a value exists, that is equal to the given object
	 * or whose string is equal to the given object's string ignoring case, and if no such value exists
	 * if a value exists whose string starts with the given string and vice versa. The behaviour
	 * with the strings "be" and "ber" on the set {"Berlin", "Bern"} is unclear.
	 * @param s the object whose value is to be determined.
	 * @return the matching value in this button group, <code>null</code> if no such value exists.
	 */
	public Object getItem(Object s) {
		// Matching order is: exact key, then equals or case-insensitive string match, then a
		// prefix in either direction. HashMap order is unspecified, so when several values match
		// in one step, any of them may be returned.
		if(s == null) return null;
		
		// test for exact match
		if(valueMap.containsKey(s)) return s;
		
		// test for a string equal match
		for(Object a : valueMap.keySet())
			if(a == s || a.equals(s) || a.toString().equalsIgnoreCase(s.toString()))
				return a;
		
		// test for extensions
		String ss = s.toString();
		// Prefix matching needs both strings longer than one character. For example, "Ber" finds
		// "Berlin", "B" finds nothing, and the empty option "" is never matched at this step.
		if(ss.length() > 1)
			for(Object a : valueMap.keySet()) {
				String as = a.toString();
				if(as.length() > 1 && (as.startsWith(ss) || ss.startsWith(as)))
					return a;
			}
		
		// no item found
		return null;
	}

	@Override
	public Object getVal() {
		// ButtonGroup keeps at most one button selected; null means none is.
		for(Object key : valueMap.keySet()){
			JRadioButton b = valueMap.get(key);
			if(b!=null && b.isSelected()) return key;
		}
		return null;
	}
	
	private boolean editable = false;
	
	@Override
	public void setEditable(boolean editable) {
		// Stored so that the state also applies to buttons added afterwards.
		this.editable = editable;
		for(AbstractButton b : valueMap.values()){
			b.setEnabled(editable);
		}
	}

}
