/*
 * Represents one node in a tree of instrument types. The parent is fixed in the constructor, and
 * children are added through addSubType. Equality and hash use the id alone, ordering uses sortNr,
 * and isAssignableFrom tests whether a type is this node or lies anywhere below it.
 */
package ida.data.instrument;

import java.util.ArrayList;
import java.util.List;

import tf.base.Trans;

public class InstrumentType implements Comparable<InstrumentType>{
	private final InstrumentType parentGroup;
	private String id;
	private Integer sortNr;
	private Trans name;
	private List<InstrumentType> subTypes;
	private transient String fullID;
	
	public InstrumentType(InstrumentType parentGroup) {
		this.parentGroup = parentGroup;
	}
	
	public InstrumentType getParentGroup() {
		return parentGroup;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public Trans getName() {
		return name;
	}
	
	public void setName(Trans name) {
		this.name = name;
	}
	
	public List<InstrumentType> getSubTypes() {
		return subTypes;
	}
	
	/**
	 * The list is created on the first add, so a leaf returns null from getSubTypes rather than an
	 * empty list.
	 */
	public void addSubType(InstrumentType subType) {
		if (subTypes==null)
			subTypes = new ArrayList<>(5);
		this.subTypes.add(subType);
	}
	
	@Override
	public String toString() {
		return id+"-"+name.getDefaultTranslation()+(subTypes!=null?"("+subTypes.size()+" childs)":"");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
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
		InstrumentType other = (InstrumentType) obj;
		if (id == null) {
			return other.id == null;
		} else
			return id.equals(other.id);
	}
	
	
	/**
	 * Depth-first search through the children: with A above B above C, A.isAssignableFrom(C) is
	 * true, while C.isAssignableFrom(A) is false.
	 */
	public boolean isAssignableFrom(InstrumentType type) {
		if (type.equals(this))
			return true;
		if (this.subTypes !=null)
			for (InstrumentType s : subTypes)
				if (s.isAssignableFrom(type))
					return true;
		return false;
	}

	/**
	 * Returns the full ID: the IDs of all ancestors from the top down, followed by this ID, separated by "-"
	 */
	@Deprecated
	public String getFullID() {
		// Built once and cached; later setId calls on this node or its ancestors do not change it.
		// For ids a, b, c from the root down, node c gives a-b-c.
		if (fullID == null) {
			StringBuilder sb = new StringBuilder();
			List<InstrumentType> ancestors = new ArrayList<InstrumentType>(3);
			for (InstrumentType parent = getParentGroup(); parent != null; parent = parent.getParentGroup())
				ancestors.add(parent);
			for (int i = ancestors.size()-1; i >= 0; i--) {
				sb.append(ancestors.get(i).getId());
				sb.append("-");
			}
			sb.append(id);
			this.fullID = sb.toString();
		}
		return fullID;
	}

	public int getSortNr() {
		return sortNr;
	}

	public void setSortNr(int sortNr) {
		this.sortNr = sortNr;
	}

	@Override
	public int compareTo(InstrumentType o) {
			// Subtracts the two sort numbers, so both must be set, because unboxing a null sortNr
			// throws a NullPointerException.
			return sortNr - o.sortNr;
	}
	
	
	
}
