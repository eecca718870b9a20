package ida.gui.tools.valedit.editors;

import ida.base.gui.tools.valedit.ValidationType;
import ida.data.IDABean;
import ida.expressions.Condition;
import ida.gui.base_components.editors.PropertyGroupEditorPanel;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;

import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JPanel;

/**
 * A validating composite form element.
 *
 */
public abstract class VJPanel extends JPanel implements ValidatableElement {

	private static final long serialVersionUID = 1L;

	/**
	 * The validator of this class. null if a validatable container is delegate.
	 */
	private final Validator validator;

	/**
	 * The delegate, either a validator or a DefaultValidatableContainer
	 */
	private final Validatable delegate;

	/** {@inheritDoc} */
	public Validator getValidator() {
		return validator;
	}

	/**
	 * Constructor using a DefaultValidatableContainer as delegate
	 * 
	 * @param v
	 *            The delegate container.
	 */
	public VJPanel(Validatable v) {
		// With a container delegate there is no own validator; getValidator then returns null.
		validator = null;
		if (v instanceof DefaultValidatableContainer) {
			DefaultValidatableContainer valCont = (DefaultValidatableContainer) v;
			// A DefaultValidatableContainer is bound to this panel before it is used as delegate;
			// other Validatable types are used as given.
			valCont.init(this);
		}
		delegate = v;
	}

	/**
	 * Default constructor using a type of highlighting and the message if an
	 * empty textfield occurs
	 * 
	 */
	public VJPanel() {
		// Validates everything, with default messages, and allows empty content.
		this(ValidationType.ALL, null, null, true);
	}

	/**
	 * Constructor using a type of highlighting and the message if an empty
	 * textfield occurs
	 * 
	 * 
	 * @param validationType
	 *            The validation type on content change or focus lost
	 * @param errMsg
	 *            The error message to show if the validation fails. If null and
	 *            if a ValidationType is set, the default message of this type is
	 *            automatically taken.
	 * @param emptyMsg
	 *            The error message shown if it is not optional but empty. If
	 *            null and no ValidationType is set, the errMsg is taken.
	 * @param optional
	 *            Is the content optional or must it be filled out?
	 */
	public VJPanel(ValidationType validationType, String errMsg, String emptyMsg, boolean optional) {
		this(validationType, errMsg, emptyMsg, optional, false);
	}

	/**
	 * Constructor using a type of highlighting and the message if an empty
	 * textfield occurs
	 * 
	 * 
	 * @param validationType
	 *            The validation type on content change or focus lost
	 * @param errMsg
	 *            The error message to show if the validation fails. If null and
	 *            if a ValidationType is set, the default message of this type is
	 *            automatically taken.
	 * @param emptyMsg
	 *            The error message shown if it is not optional but empty. If
	 *            null and no ValidationType is set, the errMsg is taken.
	 * @param optional
	 *            Is the content optional or must it be filled out?
	 * @param entryRecommended
	 *            Will show infoMessage if component is empty, where the
	 *            infoMessage is the validation message
	 */
	public VJPanel(ValidationType validationType, String errMsg, String emptyMsg, boolean optional, boolean entryRecommended) {
		validator = new Validator(this, validationType, errMsg, emptyMsg, optional, entryRecommended);
		// The validator is also the delegate, so all interface calls go to it.
		delegate = validator;
	}

	/** {@inheritDoc} */
	public void startValidating() {
		delegate.startValidating();
	}

	/** {@inheritDoc} */
	public ValidationState getValidationState() {
		return delegate.getValidationState();
	}

	/** {@inheritDoc} */
	public String getChangesInformationMessage() {
		return delegate.getChangesInformationMessage();
	}

	/** {@inheritDoc} */
	public boolean undo() {
		return delegate.undo();
	}

	/** {@inheritDoc} */
	public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		delegate.addValidationStateChangedListener(validationStateChangedListener);
	}

	/** {@inheritDoc} */
	public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		return delegate.removeValidationStateChangedListener(validationStateChangedListener);
	}

	protected String validationDisplayName;

	/** {@inheritDoc} */
	public String getValidationDisplayName() {
		if (validationDisplayName != null)
			return validationDisplayName;
		// A ValidatableElement delegate supplies the name when none is set here; otherwise the
		// component name is used.
		if (delegate instanceof ValidatableElement) {
			return delegate.getValidationDisplayName();
		}
		return getName();
	}

	/** {@inheritDoc} */
	@Override
	public void setValidationDisplayName(String validationDisplayName) {
		this.validationDisplayName = validationDisplayName;
		// Stored locally and also forwarded, so a ValidatableElement delegate reports the same
		// name.
		if (delegate != null && delegate instanceof ValidatableElement) {
			((ValidatableElement) delegate).setValidationDisplayName(validationDisplayName);
			return;
		}
	}

	/** {@inheritDoc} */
	public Set<IDABean> saveToBeans() {
		return delegate.saveToBeans();
	}

	/** {@inheritDoc} */
	public boolean checkLeaveOk() {
		return delegate.checkLeaveOk();
	}

	/** {@inheritDoc} */
	@Override
	public void addValueChangeListener(PropertyChangeListener vc) {
		// ValidatableElement is checked before Validator; a delegate that is neither, or null,
		// ends in IllegalStateException.
		if (delegate != null && delegate instanceof ValidatableElement) {
			((ValidatableElement) delegate).addValueChangeListener(vc);
			return;
		}
		if (delegate != null && delegate instanceof Validator) {
			((Validator) delegate).addValueChangeListener(vc);
			return;
		}
		throw new IllegalStateException("cannot add value changed listener because delegate object is not an instance of ValidatableElement nor Validator");
	}

	/** {@inheritDoc} */
	@Override
	public void setValidationCondition(Condition condition) {
		if (delegate != null && delegate instanceof ValidatableElement) {
			((ValidatableElement) delegate).setValidationCondition(condition);
			return;
		}
		if (delegate != null && delegate instanceof Validator) {
			((Validator) delegate).setValidationCondition(condition);
			return;
		}
		throw new IllegalStateException("cannot addValidationCondition because delegate object is not an instance of ValidatableElement nor Validator");
	}

	public Validatable getDelegate() {
		return delegate;
	}

	/**
	 * Revalidates and repaints the outermost container affected by a layout change. It climbs
	 * through parent VJPanels that have an explicit layout parent or are property group editors,
	 * and stops at the first parent that is neither.
	 */
	public void validateLayoutParent() {
		Container parent = getLayoutParent();
		if (parent instanceof VJPanel) {
			VJPanel pvj = (VJPanel) parent;
			if (pvj.layoutParent != null || pvj instanceof PropertyGroupEditorPanel<?>) {
				pvj.validateLayoutParent();
				return;
			}
		}
		if (parent != null) {
			parent.validate();
			parent.repaint();
		}
	}

	protected Container layoutParent;

	public void setLayoutParent(Container parent) {
		layoutParent = parent;
	}

	/**
	 * An explicitly set layout parent always wins over the search.
	 */
	protected Container getLayoutParent() {
		if (layoutParent != null)
			return layoutParent;
		return getHighestParent();
	}

	/**
	 * Walks up the parents and returns the first of: the top-level ancestor, a VJPanel with its
	 * own layout parent, or a property group editor panel. Returns null when this panel has no
	 * parent.
	 */
	protected Container getHighestParent() {
		Container parent;
		for (parent = this.getParent(); parent != null; parent = parent.getParent()) {
			// Checked first, so a top-level ancestor is returned even if it is a VJPanel or
			// property group editor.
			if (parent.getParent() == null)
				return parent;
			if (parent instanceof VJPanel) {
				VJPanel pvj = (VJPanel) parent;
				if (pvj.layoutParent != null) {
					// Cached, so later calls skip the search, and children of this panel see it as
					// having a layout parent.
					layoutParent = pvj;
					return layoutParent;
				}
			}
			if (parent instanceof PropertyGroupEditorPanel<?>) {
				return parent;
			}
		}
		return parent;
	}

}
