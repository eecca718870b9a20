/*
 * Label holding an integer count; setVal parses the string form of its value into the count, and
 * getVal returns the count as text. getChangesInformationMessage compares the count with the
 * validator's start value and reports how many entries were added or removed, using its own texts
 * for a change of one.
 */
package ida.gui.tools.valedit.editors;

import ida.gui.tools.valedit.ValidatableElement;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * a label, that changes between int and String and is used for counters
 * 
 * its changes information message reports ADDED/REMOVED if there has been an increase
 * or decrease to the start-value
 */
public class VJCounter extends VJLabel implements ValidatableElement {
	private static final long serialVersionUID = 1L;
	// i18n
	private static final Trans ADDED = new Trans("ADDED", "Es wurden %d Einträge hinzugefügt");
	private static final Trans REMOVED = new Trans("REMOVED", "Es wurden %d Einträge entfernt");
	private static final Trans ADDED_ONE = new Trans("ADDED_ONE", "Es wurde ein Eintrag hinzugefügt");
	private static final Trans REMOVED_ONE = new Trans("REMOVED_ONE", "Es wurde ein Eintrag entfernt");

	private final static Logger log = Logger.getLogger(VJCounter.class);

	private Integer count;

	public VJCounter() {
		this(0);
	}

	public VJCounter(Integer count) {
		this.count = count;
	}

	@Override
	public void setVal(Object o) {
		if (o == null) {
			// Null resets the count to zero.
			count = 0;
			super.setVal(o);
			return;
		}
		if (o instanceof Integer || o.getClass() == int.class) {
			count = (Integer) o;
		}
		String val = o.toString();
		// An unparseable string is logged and sets the count to zero, while the label still shows
		// the original value.
		try {
			count = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			log.error("", e);
			count = 0;
		}
		super.setVal(o);
	}

	@Override
	public String getVal() {
		return count.toString();
	}
	
	public Integer getCount() {
		return count;
	}

	@Override
	public String getChangesInformationMessage() {
		// A missing or unparseable start value counts as 0. Example: start "5" and count 3 give a
		// change of -2, so the REMOVED text is filled with 2.
		Object startObj = validator.getStartValue();
		Integer start = 0;
		if (startObj != null) {
			try {
				start = Integer.parseInt(startObj.toString());
			} catch (NumberFormatException e) {
				log.error("", e);
			}
		}

		int change = count - start;
		if (change == 0)
			return null;
		if (change > 0) {
			if (change == 1) {
				return ADDED_ONE.getTranslation();
			} else {
				return ADDED.getTranslation(change);
			}
		} else {
			if (change == -1) {
				return REMOVED_ONE.getTranslation();
			} else {
				return REMOVED.getTranslation(-1 * change);
			}
		}
	}
}
