package ida.gui.tools.valedit.editors;

import ida.data.IDABean;

/**
 * Simple Interface which is used to provide any IDABean to ValidatableElements.
 * That may enable these ValidatableElements to display Bean related Dialogs.
 */
public interface BeanKeeper {

	/**
	 * Implementations keep the given bean so getBean can hand it to bean related dialogs.
	 */
	public void setBean(IDABean bean);
	public IDABean getBean();
}
