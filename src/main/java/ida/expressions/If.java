/*
 * Chooses between two values by a condition, evaluating a branch when it is itself an expression.
 * Beans set on it are passed to the condition and to every expression branch, so all parts read
 * the same objects.
 */
package ida.expressions;

import ida.data.IDABean;

public class If<T> implements Function<T> {

	private final Condition cond;

	private final T thenObj;

	private final T elseObj;

	public If(Condition cond, T thenObj, T elseObj) {
		this.cond = cond;
		// The condition must compare even when an operand is null; otherwise a null operand would
		// always select the then branch.
		cond.setOnlyNotNull(false);
		this.thenObj = thenObj;
		this.elseObj = elseObj;
	}

	@Override
	public T evaluate() {
		if (cond.evaluate())
			return resolve(thenObj);
		return resolve(elseObj);
	}

	private T resolve(T branch) {
		if (branch instanceof Expression<?>)
			return (T) ((Expression<?>) branch).evaluate();
		return branch;
	}
	
	@Override
	public void setSourceBean(IDABean bean) {
		cond.setSourceBean(bean);
		if (thenObj instanceof Expression<?>)
			((Expression<?>) thenObj).setSourceBean(bean);
		if (elseObj instanceof Expression<?>)
			((Expression<?>) elseObj).setSourceBean(bean);
	}

	@Override
	public void setTargetBean(IDABean targetBean) {
		cond.setTargetBean(targetBean);
		if (thenObj instanceof Expression<?>)
			((Expression<?>) thenObj).setTargetBean(targetBean);
		if (elseObj instanceof Expression<?>)
			((Expression<?>) elseObj).setTargetBean(targetBean);
	}

}
