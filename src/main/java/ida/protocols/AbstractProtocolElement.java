/*
 * Holds the state shared by entries and groups of a protocol definition: a translatable name and
 * description, an optional uniqueness flag, an object-relevance string and a set of instrument
 * types. Translated texts are fetched lazily from the Trans objects and cached in transient
 * fields, so they are fetched again on first access after deserialization. Uniqueness and
 * instrument types fall back on the parent group, and full names join the parent group's full
 * name. Instances come from a self-typed builder whose subclasses supply self() and build().
 */
package ida.protocols;

import ida.data.instrument.InstrumentType;
import ida.data.instrument.InstrumentTypes;

import java.util.HashSet;
import java.util.Set;

import tf.base.Trans;

/**
 * Abstract class corresponding to an entry in a protocol definition file.
 */
public abstract class AbstractProtocolElement implements ProtocolElement {

	private static final long serialVersionUID = 1L;
	private ProtocolElementGroup parentGroup;
	private Trans name;
	private Trans description;
	/**
	 * A null value means the element takes its uniqueness from the parent group; see isUnique.
	 */
	private Boolean unique; // -> may be null if not defined
	private transient String nameTranslated; // -> may be null if not defined
	private transient String descTranslated; // -> may be null if not defined
	private String relevantForObject; // -> may be null if not defined
	private Set<InstrumentType> instrumentTypes; // -> may be null if not defined

	/**
	 * Returns the cached text if one is present, possibly preset by the builder. Otherwise it asks
	 * the Trans object once and caches the result; with no description it returns null.
	 */
	public String getDescription() {
		if (descTranslated == null && description != null) {
			descTranslated = this.description.getTranslation();
		}
		return descTranslated;
	}

	@Override
	public ProtocolElementGroup getParentGroup() {
		return parentGroup;
	}

	@Override
	public String getName() {
		if (nameTranslated == null && name != null) {
			nameTranslated = this.name.getTranslation();
		}
		return nameTranslated;
	}

	public Trans getNameTransObj() {
		return name;
	}

	public Trans getDescriptionTransObj() {
		return description;
	}

	public void setDescription(Trans description) {
		this.description = description;
	}

	/**
	 * With a parent group named "Optics" and name "Focus", true gives "Optics - Focus" and false
	 * gives "Focus - Optics". The group part is the parent's own full name, built in the same
	 * direction.
	 */
	@Override
	public String getFullName(boolean fromRootAscending) {
		StringBuilder fullName = new StringBuilder();
		String groupName = getParentGroupName(fromRootAscending);
		String name = getName();
		if (groupName != null) {
			fullName.append(fromRootAscending ? groupName : name);
			fullName.append(" - ");
			fullName.append(fromRootAscending ? name : groupName);
		} else {
			fullName.append(name);
		}
		return fullName.toString();
	}

	/**
	 * Yields null both without a parent and when the parent has ID "ROOT". Top-level elements
	 * therefore show only their own name.
	 */
	public String getParentGroupName(boolean fromRootAscending) {
		if (parentGroup != null && !parentGroup.getID().equals("ROOT")) {// not root node
			return parentGroup.getFullName(fromRootAscending);
		}
		return null;
	}

	/**
	 * The parent must not be null, since its types are read right away. The parent's types are
	 * copied only when this element's set is null or empty. For example, a parent {A,B} and a null
	 * child set give the child a new set {A,B}, while a child set {C} stays {C}.
	 */
	@Override
	public void setParentGroup(ProtocolElementGroup parentGroup) {
		this.parentGroup = parentGroup;
		Set<InstrumentType> pTypes = parentGroup.getInstrumentTypes();
		if (pTypes != null && !pTypes.isEmpty()) {
			Set<InstrumentType> cTypes = getInstrumentTypes();
			if (cTypes == null) {
				cTypes = new HashSet<>();
				setInstrumentTypes(cTypes);
			} else if (!cTypes.isEmpty()) { // if already defined we keep that definition as it was read from file
				return;
			}
			cTypes.addAll(pTypes);
		}
	}

	public void setName(Trans name) {
		this.name = name;
	}

	/**
	 * The order is: own flag, then the parent's answer, then true when there is no parent.
	 */
	@Override
	public boolean isUnique() {
		if (unique != null) {
			return unique;
		}
		if (parentGroup != null) {
			return parentGroup.isUnique();
		}
		return true;
	}

	@Override
	public void setUnique(Boolean unique) {
		this.unique = unique;
	}

	@Override
	public String relevantForObject() {
		return relevantForObject;
	}

	public void setRelevantForObject(String relevantForObject) {
		this.relevantForObject = relevantForObject;
	}

	public Set<InstrumentType> getInstrumentTypes() {
		return instrumentTypes;
	}

	public void setInstrumentTypes(Set<InstrumentType> instrumentTypes) {
		this.instrumentTypes = instrumentTypes;
	}

	@Override
	public boolean showForType(InstrumentType type) {
		return InstrumentTypes.showForType(getInstrumentTypes(), type);
	}

	/**
	 * Fields are taken from the builder as they are, so the instrument type set is the same object
	 * the builder was given.
	 */
	protected AbstractProtocolElement(AbstractProtocolElementBuilder<?, ?> b) {
		this.parentGroup = b.parentGroup;
		this.name = b.name;
		this.description = b.description;
		this.unique = b.unique;
		this.nameTranslated = b.nameTranslated;
		this.descTranslated = b.descTranslated;
		this.relevantForObject = b.relevantForObject;
		this.instrumentTypes = b.instrumentTypes;
	}

	/**
	 * B is the concrete builder type, so chained calls such as builder().name(...).id(...) keep
	 * the subclass methods in reach.
	 */
	public static abstract class AbstractProtocolElementBuilder<C extends AbstractProtocolElement, B extends AbstractProtocolElementBuilder<C, B>> {
		private ProtocolElementGroup parentGroup;
		private Trans name;
		private Trans description;
		private Boolean unique;
		private String nameTranslated;
		private String descTranslated;
		private String relevantForObject;
		private Set<InstrumentType> instrumentTypes;

		protected abstract B self();

		public abstract C build();

		public B parentGroup(ProtocolElementGroup parentGroup) {
			this.parentGroup = parentGroup;
			return self();
		}

		public B name(Trans name) {
			this.name = name;
			return self();
		}

		public B description(Trans description) {
			this.description = description;
			return self();
		}

		public B unique(Boolean unique) {
			this.unique = unique;
			return self();
		}

		/**
		 * A preset value is returned by getName without consulting the Trans object.
		 */
		public B nameTranslated(String nameTranslated) {
			this.nameTranslated = nameTranslated;
			return self();
		}

		public B descTranslated(String descTranslated) {
			this.descTranslated = descTranslated;
			return self();
		}

		public B relevantForObject(String relevantForObject) {
			this.relevantForObject = relevantForObject;
			return self();
		}

		public B instrumentTypes(Set<InstrumentType> instrumentTypes) {
			this.instrumentTypes = instrumentTypes;
			return self();
		}

		@Override
		public String toString() {
			return "AbstractProtocolElement.AbstractProtocolElementBuilder(parentGroup=" + this.parentGroup
					+ ", name=" + this.name + ", description=" + this.description + ", unique=" + this.unique
					+ ", nameTranslated=" + this.nameTranslated + ", descTranslated=" + this.descTranslated
					+ ", relevantForObject=" + this.relevantForObject + ", instrumentTypes=" + this.instrumentTypes
					+ ")";
		}
	}
}
