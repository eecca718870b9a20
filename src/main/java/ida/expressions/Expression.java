/*
 * Contract for evaluable expressions that read values from source and target beans.
 */
package ida.expressions;

import ida.data.IDABean;

public interface Expression<T> {

	public T evaluate();

	public void setSourceBean(IDABean bean);

	public void setTargetBean(IDABean bean);

}
