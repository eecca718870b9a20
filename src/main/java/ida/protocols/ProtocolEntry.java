/*
 * Describes one entry of a protocol definition: its id, value type, default, enumeration values
 * and layout position, created through a self-typed builder whose fields the protected constructor
 * copies one to one. Equality and hashing use only the id, while ordering uses position and then
 * id, and places entries before groups. The display map is derived lazily from the enum map and,
 * being transient, is rebuilt on first access after deserialization.
 */
package ida.protocols;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import tf.base.Trans;

public class ProtocolEntry extends AbstractProtocolElement {

	private static final long serialVersionUID = 1L;

	private final String id;

	private Set<String> externalIds;
	private ProtocolEntryType type;
	private String defaultString;
	private Map<Trans, Integer> enumMap;
	/**
	 * Derived from enumMap by getDisplayMap; transient, so it is null after deserialization until
	 * it is next requested.
	 */
	private transient Map<Integer, String> displayMap;
	private final String defFile;
	private Integer amount;
	private String inherits;
	private Integer position;
	private Integer column;

	/**
	 * Builds the map once, only when none is held and enumMap exists, then keeps returning the
	 * same instance; later setEnumMap calls do not refresh it unless setDisplayMap(null) clears it
	 * first. Without an enum map it returns whatever displayMap holds, possibly null.
	 */
	public Map<Integer, String> getDisplayMap() {
		if (displayMap == null && enumMap != null) {
			// TreeMap keeps the numeric values sorted ascending; if two keys share a value, the
			// one iterated last wins. For example, translations "_x"→0, "yes"→1 and "no"→2 yield
			// {1="yes", 2="no"}.
			displayMap = new TreeMap<>();
			for (final Trans k : enumMap.keySet()) {

				final String key = k.getTranslation();

				// keys starting with an underscore are hidden from display
				if (key.startsWith("_")) {
					continue;
				}

				displayMap.put(enumMap.get(k), key);
			}
		}
		return displayMap;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String toString() {
		return getID() + ": " + getFullName(true);
	}

	public String getDefFile() {
		return defFile;
	}

	@Override
	public int compareTo(final ProtocolElement o) {
		if (o == null) {
			return 1;
		}
		if (o instanceof ProtocolElementGroup) {
			return -1;
		}
		if (!(o instanceof ProtocolEntry)) {
			return 1;
		}

		final ProtocolEntry po = (ProtocolEntry) o;
		final int comp = getPosition().compareTo(po.getPosition());
		if (comp == 0) {
			return id.compareTo(po.id);
		}
		return comp;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(final Integer position) {
		this.position = position;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ProtocolEntry other = (ProtocolEntry) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}


	/**
	 * Copies each builder field as is; sets and maps are shared by reference, not copied.
	 */
	protected ProtocolEntry(final ProtocolEntryBuilder<?, ?> b) {
		super(b);
		this.id = b.id;
		this.externalIds = b.externalIds;
		this.type = b.type;
		this.defaultString = b.defaultString;
		this.enumMap = b.enumMap;
		this.displayMap = b.displayMap;
		this.defFile = b.defFile;
		this.amount = b.amount;
		this.inherits = b.inherits;
		this.position = b.position;
		this.column = b.column;
	}

	/**
	 * Returns the concrete builder; call build() after setting fields, and any unset field stays
	 * null.
	 */
	public static ProtocolEntryBuilder<?, ?> builder() {
		return new ProtocolEntryBuilderImpl();
	}


	public Set<String> getExternalIds() {
		return this.externalIds;
	}

	public ProtocolEntryType getType() {
		return this.type;
	}

	public String getDefaultString() {
		return this.defaultString;
	}

	public Map<Trans, Integer> getEnumMap() {
		return this.enumMap;
	}

	public Integer getAmount() {
		return this.amount;
	}

	public String getInherits() {
		return this.inherits;
	}

	public Integer getColumn() {
		return this.column;
	}


	public void setExternalIds(final Set<String> externalIds) {
		this.externalIds = externalIds;
	}

	public void setType(final ProtocolEntryType type) {
		this.type = type;
	}

	public void setDefaultString(final String defaultString) {
		this.defaultString = defaultString;
	}

	public void setEnumMap(final Map<Trans, Integer> enumMap) {
		this.enumMap = enumMap;
	}

	public void setDisplayMap(final Map<Integer, String> displayMap) {
		this.displayMap = displayMap;
	}

	public void setAmount(final Integer amount) {
		this.amount = amount;
	}

	public void setInherits(final String inherits) {
		this.inherits = inherits;
	}

	public void setColumn(final Integer column) {
		this.column = column;
	}


	/**
	 * Self-typed builder: B is the concrete builder type, so setters inherited by subclass
	 * builders return that type and chaining keeps subclass methods available.
	 */
	public static abstract class ProtocolEntryBuilder<C extends ProtocolEntry, B extends ProtocolEntryBuilder<C, B>> extends AbstractProtocolElement.AbstractProtocolElementBuilder<C, B> {
		private String id;
		private Set<String> externalIds;
		private ProtocolEntryType type;
		private String defaultString;
		private Map<Trans, Integer> enumMap;
		private Map<Integer, String> displayMap;
		private String defFile;
		private Integer amount;
		private String inherits;
		private Integer position;
		private Integer column;

		@Override
		protected abstract B self();

		@Override
		public abstract C build();

		public B id(final String id) {
			this.id = id;
			return self();
		}

		public B externalIds(final Set<String> externalIds) {
			this.externalIds = externalIds;
			return self();
		}

		public B type(final ProtocolEntryType type) {
			this.type = type;
			return self();
		}

		public B defaultString(final String defaultString) {
			this.defaultString = defaultString;
			return self();
		}

		public B enumMap(final Map<Trans, Integer> enumMap) {
			this.enumMap = enumMap;
			return self();
		}

		public B displayMap(final Map<Integer, String> displayMap) {
			this.displayMap = displayMap;
			return self();
		}

		public B defFile(final String defFile) {
			this.defFile = defFile;
			return self();
		}

		public B amount(final Integer amount) {
			this.amount = amount;
			return self();
		}

		public B inherits(final String inherits) {
			this.inherits = inherits;
			return self();
		}

		public B position(final Integer position) {
			this.position = position;
			return self();
		}

		public B column(final Integer column) {
			this.column = column;
			return self();
		}

		@Override
		public String toString() {
			return "ProtocolEntry.ProtocolEntryBuilder(super=" + super.toString() + ", id=" + this.id + ", externalIds=" + this.externalIds + ", type=" + this.type + ", defaultString=" + this.defaultString + ", enumMap=" + this.enumMap + ", displayMap=" + this.displayMap + ", defFile=" + this.defFile
					+ ", amount=" + this.amount + ", inherits=" + this.inherits + ", position=" + this.position + ", column=" + this.column + ")";
		}
	}

	/**
	 * Concrete builder behind builder(), producing plain ProtocolEntry instances.
	 */
	private static final class ProtocolEntryBuilderImpl extends ProtocolEntryBuilder<ProtocolEntry, ProtocolEntryBuilderImpl> {
		@Override
		protected ProtocolEntryBuilderImpl self() {
			return this;
		}

		@Override
		public ProtocolEntry build() {
			return new ProtocolEntry(this);
		}
	}
}
