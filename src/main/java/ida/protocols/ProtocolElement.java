/*
 * Common contract for nodes of a protocol definition tree, such as groups and entries: ID, names,
 * parent group, uniqueness override and visibility per instrument type.
 */
package ida.protocols;

import ida.data.instrument.InstrumentType;

import java.io.Serializable;

public interface ProtocolElement extends Serializable, Comparable<ProtocolElement> {
	public String getName();

	public String getFullName(boolean withParents);

	public String getID();

	public boolean isUnique();

	void setUnique(Boolean uniqueOverride);

	public ProtocolElementGroup getParentGroup();
	
	public String relevantForObject();

	public boolean showForType(InstrumentType type);

	void setParentGroup(ProtocolElementGroup parentGroup);

}
