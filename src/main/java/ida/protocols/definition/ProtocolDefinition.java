/*
 * Represents a whole protocol definition as a group of protocol elements, adding its source
 * filename, a print-default flag, a sort string and a lazily built list of entry ids. Its display
 * name prefixes the group name with the translated names of its instrument types. The builder
 * tracks whether printDefault was set explicitly, so that an unset flag falls back to false.
 */
package ida.protocols.definition;

import ida.data.instrument.InstrumentType;
import ida.protocols.ProtocolElementGroup;
import ida.protocols.ProtocolEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import tf.base.Trans;

public class ProtocolDefinition extends ProtocolElementGroup {

	private static final long serialVersionUID = 1L;

	private String filename;
	/**
	 * Transient cache filled by getIDList, or supplied through the builder or the setter.
	 */
	private transient List<String> idList;
	private boolean printDefault;
	private String sortStr;

	/**
	 * Joins the translated instrument type names with commas, then adds " - " and the group name,
	 * e.g. types A and B with group name G give "A,B - G"; with an empty type list the result
	 * starts with " - ".
	 */
	@Override
	public String getName() {

		final StringBuilder sb = new StringBuilder();
		final String types = getInstrumentTypes().stream()
				.map(InstrumentType::getName)
				.map(Trans::getTranslation)
				.collect(Collectors.joining(","));
		sb.append(types);
		sb.append(" - ");
		sb.append(super.getName());
		return sb.toString();
	}

	public static Trans createTrans(final String key, final String def) {
		return new Trans(key, def);
	}

	/**
	 * Collects child entry ids in getAllChildEntrys order on first call and caches them; with no
	 * entries it returns null without caching, so later calls check again.
	 */
	public List<String> getIDList() {
		if (idList == null) {
			final List<ProtocolEntry> entryList = getAllChildEntrys();
			if (entryList == null || entryList.isEmpty()) {
				return null;
			}
			idList = new ArrayList<String>(entryList.size());
			for (final ProtocolEntry entry : entryList) {
				idList.add(entry.getID());
			}
		}

		return idList;
	}

	private static boolean defaultPrintDefault() {
		return false;
	}


	protected ProtocolDefinition(final ProtocolDefinitionBuilder<?, ?> b) {
		super(b);
		this.filename = b.filename;
		this.idList = b.idList;
		// printDefaultSet distinguishes an explicit false from never calling printDefault, in
		// which case the default comes from defaultPrintDefault.
		if (b.printDefaultSet) {
			this.printDefault = b.printDefaultValue;
		} else {
			this.printDefault = ProtocolDefinition.defaultPrintDefault();
		}
		this.sortStr = b.sortStr;
	}

	public static ProtocolDefinitionBuilder<?, ?> builder() {
		return new ProtocolDefinitionBuilderImpl();
	}


	public String getFilename() {
		return this.filename;
	}

	public boolean isPrintDefault() {
		return this.printDefault;
	}

	public String getSortStr() {
		return this.sortStr;
	}


	public void setFilename(final String filename) {
		this.filename = filename;
	}

	public void setIdList(final List<String> idList) {
		this.idList = idList;
	}

	public void setPrintDefault(final boolean printDefault) {
		this.printDefault = printDefault;
	}

	public void setSortStr(final String sortStr) {
		this.sortStr = sortStr;
	}


	public static abstract class ProtocolDefinitionBuilder<C extends ProtocolDefinition, B extends ProtocolDefinitionBuilder<C, B>> extends ProtocolElementGroup.ProtocolElementGroupBuilder<C, B> {
		private String filename;
		private List<String> idList;
		/**
		 * Set by printDefault(boolean) together with the value; the constructor reads both.
		 */
		private boolean printDefaultSet;
		private boolean printDefaultValue;
		private String sortStr;

		@Override
		protected abstract B self();

		@Override
		public abstract C build();

		public B filename(final String filename) {
			this.filename = filename;
			return self();
		}

		public B idList(final List<String> idList) {
			this.idList = idList;
			return self();
		}

		public B printDefault(final boolean printDefault) {
			this.printDefaultValue = printDefault;
			this.printDefaultSet = true;
			return self();
		}

		public B sortStr(final String sortStr) {
			this.sortStr = sortStr;
			return self();
		}

		@Override
		public String toString() {
			return "ProtocolDefinition.ProtocolDefinitionBuilder(super=" + super.toString() + ", filename=" + this.filename + ", idList=" + this.idList + ", printDefault$value=" + this.printDefaultValue + ", sortStr=" + this.sortStr + ")";
		}
	}

	/**
	 * Concrete builder returned by builder(), building ProtocolDefinition instances.
	 */
	private static final class ProtocolDefinitionBuilderImpl extends ProtocolDefinitionBuilder<ProtocolDefinition, ProtocolDefinitionBuilderImpl> {
		@Override
		protected ProtocolDefinitionBuilderImpl self() {
			return this;
		}

		@Override
		public ProtocolDefinition build() {
			return new ProtocolDefinition(this);
		}
	}
}
