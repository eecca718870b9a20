/*
 * Bean predicate: accept reports whether the given bean passes the filter.
 */
package ida.gui.base_components.filter;

import ida.data.IDABean;

public interface PropertyFilter<B extends IDABean> {
	public boolean accept(B ibean);
}
