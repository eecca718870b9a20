/*
 * Holds one row of an import or synchronize listing: the import operation, the bean's class, name
 * and ID, and four counters for properties, graphs, measured values and photos. The counters can
 * be changed after construction. Instances sort by the operation's order first, then by ID when
 * both entries have one, and otherwise by name.
 */
package ida.gui.tools;

import ida.data.IDABean;
import ida.gui.persistent_objects.instruments.ImportOperation;

public class SynchronizeInformation implements Comparable<SynchronizeInformation>{

	private final ImportOperation operation;
	
	private final Class<? extends IDABean> beanClass;
	private final String beanName;
	private final String beanID;
	
	/**
	 * The four counters are mutable, and the short constructor starts all of them at 0.
	 */
	private int propertiesCount;
	private int graphsCount;
	private int measuredValuesCount;
	private int photosCount;
	
	public SynchronizeInformation(ImportOperation operation, String beanName, Class<? extends IDABean> beanClass, String beanID, int propertiesCount, int graphsCount, int measuredValuesCount, int photosCount) {
		this.operation = operation;
		this.beanName = beanName;
		this.beanID = beanID;
		this.propertiesCount = propertiesCount;
		this.graphsCount = graphsCount;
		this.measuredValuesCount = measuredValuesCount;
		this.photosCount = photosCount;
		this.beanClass = beanClass;
	}
	
	/**
	 * Starts all four counters at zero so they can be filled in later through the setters.
	 */
	public SynchronizeInformation(ImportOperation operation, String beanName, Class<? extends IDABean> beanClass, String beanID) {
		this(operation, beanName, beanClass, beanID, 0, 0, 0, 0);
	}

	
	public Class<? extends IDABean> getBeanClass() {
		return beanClass;
	}
	
	public String getBeanName() {
		return beanName;
	}

	public int getGraphsCount() {
		return graphsCount;
	}

	public int getMeasuredValuesCount() {
		return measuredValuesCount;
	}

	public int getPhotosCount() {
		return photosCount;
	}

	public ImportOperation getOperation() {
		return operation;
	}

	public int getPropertiesCount() {
		return propertiesCount;
	}
	
	
	public void setPropertiesCount(int propertiesCount) {
		this.propertiesCount = propertiesCount;
	}
	
	public void setGraphsCount(int graphsCount) {
		this.graphsCount = graphsCount;
	}
	
	public void setMeasuredValuesCount(int measuredValuesCount) {
		this.measuredValuesCount = measuredValuesCount;
	}
	
	public void setPhotosCount(int photosCount) {
		this.photosCount = photosCount;
	}

	@Override
	public int compareTo(SynchronizeInformation o) {
		// Returning 1 makes this entry compare greater than a null argument, so null sorts first.
		if(o == null){
			return 1;	// todo: null? -> -1 oder 1 ?
		}
		// Entries of different operations are ordered by the operation's order value alone, and
		// name and ID are not consulted.
		if(!getOperation().equals(o.getOperation())){
			return getOperation().order.compareTo(o.getOperation().order);
		}
		// The ID decides only when both entries have one; otherwise the name is compared.
		if(beanID != null && o.beanID != null){
			return beanID.compareTo(o.beanID);
		}
		// With a name on this side, plain string order applies: "Alpha" against "Beta" gives a
		// negative value.
		if(beanName != null){
			return beanName.compareTo(o.beanName);
		}
		
		// When this entry has no name, it equals another nameless entry and sorts before any named
		// one.
		return o.beanName == null ? 0 : -1;
	}
	
	
}
