/*
 * Holds one measurement as strings and interprets it through the ProtocolEntry that id points to.
 * The entry is looked up on demand and cached, and only entries of an enum type change how value
 * is read. getStringValue maps a numeric ID to its display text, and getDoubleValue maps display
 * text back to the ID, so both storage forms give the same results. Equality and hash use only id,
 * value and remarks, never the cached entry.
 */
package ida.data.instrument;

import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * A measured value of an instrument for one protocol entry: the raw value and a remark, both
 * nullable. Enum values are stored as ID (SDA files) or as display text (editor, table import).
 */
public class MeasuredValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String value;
	private String remarks;
	/**
	 * Transient cache: after deserialization it is null, and getProtocolEntry looks it up again by
	 * id.
	 */
	private transient ProtocolEntry protocolEntry;

	public MeasuredValue() {
	}

	public MeasuredValue(ProtocolEntry protocolEntry) {
		this.protocolEntry = protocolEntry;
		this.id = protocolEntry.getID();
	}

	/**
	 * The entry passed in or the one known under the ID; null for an unknown ID.
	 */
	public ProtocolEntry getProtocolEntry() {
		if (protocolEntry == null && id != null) {
			// A failed lookup leaves the field null, so each later call retries.
			protocolEntry = ProtocolConfigs.getInstance().getEntry(id);
		}
		return protocolEntry;
	}

	/**
	 * The value for display: for enum entries the text of a stored ID, otherwise the value.
	 */
	public String getStringValue() {
		Map<Integer, String> displayMap = getEnumDisplayMap();
		if (displayMap != null && value != null) {
			try {
				// Example: with display map {1: Rot}, "1" gives Rot; a value already stored as
				// text fails to parse and is returned as it is, and so is an unknown number such
				// as "7".
				String text = displayMap.get(Integer.valueOf(value.trim()));
				if (text != null) {
					return text;
				}
			} catch (NumberFormatException e) {
				// stored as display text
			}
		}
		return value;
	}

	/**
	 * The value as number, null if there is no value; for enum entries stored as display text the
	 * ID of that text.
	 * 
	 * @throws NumberFormatException
	 *             if the value is no number
	 */
	public Double getDoubleValue() {
		if (value == null) {
			return null;
		}
		Map<Integer, String> displayMap = getEnumDisplayMap();
		if (displayMap != null) {
			for (Map.Entry<Integer, String> e : displayMap.entrySet()) {
				// The text must match exactly, case included; with {2: Blau}, the value Blau gives
				// 2.0.
				if (e.getValue().equals(value)) {
					return e.getKey().doubleValue();
				}
			}
		}
		// Accepts a decimal comma and surrounding blanks: " 34,5 " gives 34.5.
		return Double.valueOf(value.trim().replace(',', '.'));
	}

	private Map<Integer, String> getEnumDisplayMap() {
		ProtocolEntry pe = getProtocolEntry();
		return (pe != null && pe.getType() != null && pe.getType().isEnumType()) ? pe.getDisplayMap() : null;
	}

	/**
	 * e.g. "34.5 (gemessen mit Lehre)"
	 */
	public String getValueWithRemarks() {
		String s = Objects.toString(getStringValue(), "");
		return remarks != null ? s + " (" + remarks + ")" : s;
	}

	public String toShortString() {
		return id + "=" + value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, value, remarks);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MeasuredValue)) {
			return false;
		}
		MeasuredValue other = (MeasuredValue) obj;
		return Objects.equals(id, other.id) && Objects.equals(value, other.value)
				&& Objects.equals(remarks, other.remarks);
	}
}
