package ida.gui.open_beans;

import ida.data.IDABean;

/**
 * 
 * Everything can become a Viewer
 *
 * @param <B>
 */
public interface BeanViewer<B extends IDABean> {

	/**
	 * Returns the viewed bean, or null when no bean is viewed
	 * 
	 * @return
	 */
	public B getBean();

	/**
	 * Sets the viewed bean, setting it to null is the same as setting it to
	 * nothing.
	 * 
	 * @param b
	 *            can be null
	 */
	public void setBean(B b);
}
