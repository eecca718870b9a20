package ida.gui.tools;

import ida.data.IDABean;
import ida.data.synchronizer.Difference;

import java.util.List;

/**
 * A implementation of a BeanSynchronisationUnit, this implementation is a very simple one carrying just some Beans and the List of Differences of a synchronisation step.
 */
public class BeanSynchro<B extends IDABean> implements BeanSynchronisationUnit<B>{
	/**
	 * With the no-argument constructor, all fields stay null until the setters are called.
	 */
	private B targetBean;
	private B sourceBean;
	private String name;
	private List<Difference> diffs;
	
	public BeanSynchro() {
	}
	
	public BeanSynchro( B targetBean, B sourceBean, String name, List<Difference> diffs ) {
		this.targetBean = targetBean;
		this.sourceBean = sourceBean;
		this.name = name;
		// The list is stored as passed, not copied, so later changes by the caller show through
		// getDiffs and getDifferences.
		this.diffs = diffs;
	}
	
	public List<Difference> getDiffs() {
		return diffs;
	}

	public void setDiffs( List<Difference> diffs ) {
		this.diffs = diffs;
	}

	public void setTargetBean(B targetBean) {
		this.targetBean = targetBean;
	}
	
	public void setSourceBean(B sourceBean) {
		this.sourceBean = sourceBean;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public B getTargetBean() {
		return targetBean;
	}

	@Override
	public B getSourceBean() {
		return sourceBean;
	}

	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * @return Diff, List. Die Liste aller Unterschiede zwischen target- und sourceBean.
	 */		
	@Override
	public List<Difference> getDifferences() {
		// Returns the same list as getDiffs.
		return diffs;
	}
	
}
