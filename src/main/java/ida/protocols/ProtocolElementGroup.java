/*
 * Protocol tree node holding an ordered list of child elements, plus two lazily built flattened
 * caches of every entry and every group below it at any depth. The caches are built on the first
 * call to getAllChildEntrys or getAllSubGroups and then extended by addElement; both getters
 * return null while the group has no children. Groups are made through a builder hierarchy whose
 * private Impl calls the protected constructor, and children default to a new empty list.
 */
package ida.protocols;

import java.util.ArrayList;
import java.util.List;

public class ProtocolElementGroup extends AbstractProtocolElement {
	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Transient, so after deserialization both caches are null and are rebuilt from children on
	 * demand.
	 */
	private transient List<ProtocolEntry> childEntrys;
	private transient List<ProtocolElementGroup> subGroups;

	/**
	 * Could be a ProtocolElementGroup or a ProtocolEntry
	 */
	private final List<ProtocolElement> children;

	/**
	 * Appends the child and, only when a cache already exists, adds the child and its own
	 * descendants to it; finally sets this group as the child's parent.
	 */
	public void addElement(ProtocolElement child) {
		children.add(child);
		if (childEntrys != null) {
			addEntrys(child);
		}
		if (subGroups != null) {
			addSubGroups(child);
		}
		child.setParentGroup(this);
	}

	public List<ProtocolElement> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		// Each count prints as direct-total, e.g. "VPGroup:Pumps (sub groups:2-3, entrys:4-9)".
		// Calling it builds the caches.
		StringBuilder b = new StringBuilder("VPGroup:" + getName());
		if (!children.isEmpty()) {
			int childGroups = 0;
			int childEntrys = 0;
			for (ProtocolElement child : children) {
				if (child instanceof ProtocolEntry) {
					childEntrys++;
				} else if (child instanceof ProtocolElementGroup) {
					childGroups++;
				}
			}
			b.append(" (");
			if (childGroups > 0) {
				b.append("sub groups:")
					.append(childGroups)
					.append("-")
					.append(getAllSubGroups().size());
				if (childEntrys > 0) {
					b.append(", ");
				}
			}
			if (childEntrys > 0) {
				b.append("entrys:")
					.append(childEntrys)
					.append("-")
					.append(getAllChildEntrys().size());
			}
			b.append(")");
		}
		return b.toString();
	}

	/**
	 * Entries keep child order, with a subgroup's entries placed at that subgroup's position. A
	 * group whose only children are empty subgroups gets an empty list, not null.
	 */
	public List<ProtocolEntry> getAllChildEntrys() {
		if (childEntrys == null) {
			if (children.isEmpty()) {
				return null;
			}
			childEntrys = new ArrayList<>(10);
			for (ProtocolElement e : children) {
				addEntrys(e);
			}
		}
		return childEntrys;
	}

	public List<ProtocolElementGroup> getAllSubGroups() {
		if (subGroups == null) {
			if (children.isEmpty()) {
				return null;
			}
			subGroups = new ArrayList<>(10);
			for (ProtocolElement e : children) {
				addSubGroups(e);
			}
		}
		return subGroups;
	}

	private void addEntrys(ProtocolElement e) {
		if (e instanceof ProtocolEntry) {
			childEntrys.add((ProtocolEntry) e);
		} else if (e instanceof ProtocolElementGroup) {
			List<ProtocolEntry> peList = ((ProtocolElementGroup) e).getAllChildEntrys();
			if (peList != null) {
				childEntrys.addAll(peList);
			}
		}
	}

	/**
	 * Pre-order: a group is added before all of its descendant groups.
	 */
	private void addSubGroups(ProtocolElement e) {
		if (e instanceof ProtocolElementGroup) {
			subGroups.add((ProtocolElementGroup) e);
			List<ProtocolElementGroup> groupList = ((ProtocolElementGroup) e).getAllSubGroups();
			if (groupList != null) {
				subGroups.addAll(groupList);
			}
		}
	}

	@Override
	public String getID() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * A null or non-group argument returns 1; between groups, the IDs are compared, and a null ID
	 * on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(ProtocolElement o) {
		if (o == null) {
			return 1;
		}
		if (!(o instanceof ProtocolElementGroup)) {
			return 1;
		}
		ProtocolElementGroup otherGroup = (ProtocolElementGroup) o;
		return id.compareTo(otherGroup.id);
	}
	
	private static List<ProtocolElement> defaultChildren() { 
		return new ArrayList<>();
	} 

 	/**
 	 * childrenSet records whether children(...) was called, so an explicit list, even null,
 	 * replaces the default empty list.
 	 */
 	public static abstract class ProtocolElementGroupBuilder<C extends ProtocolElementGroup, B extends ProtocolElementGroupBuilder<C, B>> extends AbstractProtocolElementBuilder<C, B> {
 		private String id;
 		private List<ProtocolEntry> childEntrys;
 		private List<ProtocolElementGroup> subGroups;
 		private boolean childrenSet;
 		private List<ProtocolElement> childrenValue;
 		protected abstract B self();
 	    @Override
 		public abstract C build();
    	
 		public B id(String id) {
 			this.id = id;
 			return self();
 		}
 		public B childEntrys(List<ProtocolEntry> childEntrys) {
 			this.childEntrys = childEntrys;
 			return self();
 		}
 		public B subGroups(List<ProtocolElementGroup> subGroups) {
 			this.subGroups = subGroups;
 			return self();
 		}
 		public B children(List<ProtocolElement> children) {
 			this.childrenValue = children;
 			childrenSet = true;
 			return self();
 		}
 		@Override
 		public String toString() {
 			return "ProtocolElementGroup.ProtocolElementGroupBuilder(super=" + super.toString()
 					+ ", id=" + this.id + ", childEntrys=" + this.childEntrys + ", subGroups="
 					+ this.subGroups + ", children$value=" + this.childrenValue + ")";
 		}
     }
    	
 	private static final class ProtocolElementGroupBuilderImpl extends ProtocolElementGroupBuilder<ProtocolElementGroup, ProtocolElementGroupBuilderImpl> {
		@Override
		protected ProtocolElementGroupBuilderImpl self() {
			return this;
		}
 		@Override
 		public ProtocolElementGroup build() {
 			return new ProtocolElementGroup(this);
 		}
 	}
 	
 	/**
 	 * A list given to children(...) is kept as the same instance, and cache lists from the builder
 	 * are used as already built.
 	 */
 	protected ProtocolElementGroup(ProtocolElementGroupBuilder<?,?> b) {
		super(b);
		id = b.id;
		childEntrys = b.childEntrys;
		subGroups = b.subGroups;
		if (b.childrenSet) {
			children = b.childrenValue;
		} else {
			children = defaultChildren();
		}
	}
 	
 	public static ProtocolElementGroupBuilder<?,?> builder() {
 		return new ProtocolElementGroupBuilderImpl();
 	}
 	
}
