package ida.gui.tools;

import ida.data.IDABean;
import ida.data.synchronizer.Difference;

import java.util.List;

/**
 * Representation of a synchronisation step. It carries the target and source bean and their differences; the synchronising itself is done elsewhere.
 */
public interface BeanSynchronisationUnit<B extends IDABean> {
	
	/**
	 * The unit only carries the beans and their differences. It does not perform any
	 * synchronisation.
	 */
	public B getTargetBean();
	public B getSourceBean();
	public String getName();
	public List<Difference> getDifferences();
	
}
