/*
 * Describes one mismatch found while synchronizing an internal bean with an external one. It keeps
 * display texts for both sides, the two beans, and the choice of whether the external side should
 * be copied over. Subclasses decide how to copy, which choice to recommend by default, the
 * category label and which bean part is affected. The no-argument overtakeToInternal works on the
 * stored beans, so setIdaBean and setExternalBean must be called first.
 */
package ida.data.synchronizer;

import ida.data.BeanPart;
import ida.data.IDABean;

import tf.base.Trans;

public abstract class Difference {
	
	/**
	 * Subclasses use this translated text as the state of a side that has no matching entry.
	 */
	protected static final Trans NOT_PRESENT = new Trans("NOT_PRESENT", "nicht vorhanden");
	protected IDABean idaBean;
	protected IDABean externalBean;
	protected String importName;
	private String name;
	private String idaState;
	private String externalState;
	//null until set or until the recommended overtake is asked for
	private Boolean overtakeThis = null;
	
	/**
	 * The internalState argument is stored as the IDA side's state text.
	 */
	public Difference(String importName, String name, String internalState, String externalState) {
		this.importName = importName;
		this.name = name;
		this.idaState = internalState;
		this.externalState = externalState;
	}

	public IDABean getIdaBean() {
		return idaBean;
	}

	public void setIdaBean(IDABean idaBean) {
		this.idaBean = idaBean;
	}

	public IDABean getExternalBean() {
		return externalBean;
	}

	public void setExternalBean(IDABean externalBean) {
		this.externalBean = externalBean;
	}

	public Difference(){
		
	}

	public String getImportName() {
		return importName;
	}

	public void setImportName(String importName) {
		this.importName = importName;
	}
	
	protected void setName(String name) {
		this.name = name;
	}

	protected void setIDAState(String iDAState) {
		idaState = iDAState;
	}

	protected void setExternalState(String externalState) {
		this.externalState = externalState;
	}

	public String getName() {
		return name;
	}

	public String getInternalState() {
		return idaState;
	}

	public String getExternalState() {
		return externalState;
	}
	
	public abstract <T extends IDABean> void overtakeToInternal(T external, T internal);
	
	public abstract boolean getRecommendedOvertake();
	
	public abstract String getCategoryName();
	
	@Override
	public String toString() {
		// Output looks like "name;sda:<external>;ida:<internal>", with the external state labelled
		// sda.
		return name +";sda:"+externalState+ ";ida:" +idaState;
	}

	public <T extends IDABean> void overtakeToInternal() {
		overtakeToInternal(externalBean, idaBean);
	}
	
	public Boolean isOvertakeThis() {
		// The first call stores the subclass recommendation, and later calls return that stored
		// value. After setOvertakeThis(null) the next call asks for the recommendation again.
		if(overtakeThis == null) {
			overtakeThis = getRecommendedOvertake();
		}
		return overtakeThis;
	}

	public void setOvertakeThis(Boolean overtakeThis) {
		this.overtakeThis = overtakeThis;
	}

	public abstract BeanPart getBeanPart();

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((externalBean == null) ? 0 : externalBean.hashCode());
		result = prime * result + ((externalState == null) ? 0 : externalState.hashCode());
		result = prime * result + ((idaBean == null) ? 0 : idaBean.hashCode());
		result = prime * result + ((idaState == null) ? 0 : idaState.hashCode());
		result = prime * result + ((importName == null) ? 0 : importName.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// overtakeThis is part of the hash and of equals, so the hash of a Difference changes when
		// isOvertakeThis first fills it in or when setOvertakeThis is called.
		result = prime * result + ((overtakeThis == null) ? 0 : overtakeThis.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Difference other = (Difference) obj;
		if (externalBean == null) {
			if (other.externalBean != null)
				return false;
		} else if (!externalBean.equals(other.externalBean))
			return false;
		if (externalState == null) {
			if (other.externalState != null)
				return false;
		} else if (!externalState.equals(other.externalState))
			return false;
		if (idaBean == null) {
			if (other.idaBean != null)
				return false;
		} else if (!idaBean.equals(other.idaBean))
			return false;
		if (idaState == null) {
			if (other.idaState != null)
				return false;
		} else if (!idaState.equals(other.idaState))
			return false;
		if (importName == null) {
			if (other.importName != null)
				return false;
		} else if (!importName.equals(other.importName))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (overtakeThis == null) {
			if (other.overtakeThis != null)
				return false;
		} else if (!overtakeThis.equals(other.overtakeThis))
			return false;
		return true;
	}

}
