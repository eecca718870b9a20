package ida.gui.tools.valedit.editors;

import ida.data.IDABean;

import java.beans.PropertyChangeEvent;

/**
 * Special PropertyChangeEvent which is used to inform about link changes by
 * a {@link VJBeanLinkEditor}. see {@link #PROPERTY_NAME}
 */
public class BeanLinkChangeEvent extends PropertyChangeEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * {@link #getPropertyName()} will always return this value
	 */
	public static final String PROPERTY_NAME = "beanLink"; //$NON-NLS-1$

	/**
	 * A listener sets this to mark the change as handled. VJArrayEditor sets it on cancel, on "new
	 * entry" and on closing its dialog.
	 */
	private boolean consumed = false;

	public BeanLinkChangeEvent(Object source, IDABean oldValue, IDABean newValue) {
		super(source, PROPERTY_NAME, oldValue, newValue);
	}
	
	public boolean isConsumed() {
		return consumed;
	}
	
	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}

}
