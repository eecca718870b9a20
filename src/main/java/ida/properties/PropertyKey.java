/*
 * Describes one named, typed entry of a property object: its value class, default value, display
 * texts, editor, validation and layout settings, dependencies and reflective accessors. Identity
 * rests on the property name alone: equals and hashCode use only it, and compareTo orders by it,
 * falling back to position only when this key has no name. toXMLString writes the key back as a
 * single Property element and leaves out attributes that still hold their default. Format masks
 * are parsed into name elements through a static cache that all instances share. The get and set
 * methods are checked against each other once both are present.
 */
package ida.properties;

import ida.base.data.links.ExternalLink;
import ida.base.gui.base_components.IDAAction;
import ida.base.gui.base_components.editors.EditorType;
import ida.base.gui.tools.valedit.ValidationType;
import ida.data.FormattedNamePart;
import ida.data.PropertyObjectDefinition;
import ida.data.links.BeanLink;
import ida.data.properties.CalendarInterval;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.DateLocation;
import ida.data.properties.IDADate;
import ida.expressions.Condition;
import ida.gui.tools.refl.AutoEditMode;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.editors.VJAddressEditor;
import ida.io.xml.podef.NameElementParser;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.swing.table.TableCellRenderer;

import tf.base.Trans;

@SuppressWarnings("serial")
public class PropertyKey<T> implements Comparable<PropertyKey<?>>, Serializable {

	/**
	 * Shared by every key and keyed only by the mask string, so the definition passed on the first
	 * parse of a mask decides the cached result for all later callers; entries are never removed
	 * here.
	 */
	public static Map<String, Object[]> nameElementsCache = new HashMap<String, Object[]>();

	private String propertyName;
	private String[] alternativeNames;

	private Class<T> propertyClass;
	private Object[] combinedParts;
	private T defaultValue;

	private boolean recommendRestart = false;
	/**
	 * Serves as the fallback answer of isMainInfo while mainInfo is null.
	 */
	private boolean predefined = false;

	private Object backlink;
	private boolean subKey = false;

	private Trans name = null;
	private Trans description = null;
	private ExternalLink link = null;
	/**
	 * Orders keys in compareTo only when the name is null; toXMLString leaves it out when it is
	 * Integer.MAX_VALUE.
	 */
	private Integer position = null;
	private Integer definitionIdx = null;

	private boolean initialTableCol = false;

	private boolean synchronizationAllowed = true;
	private AutoEditMode editMode = AutoEditMode.EDIT;

	/**
	 * Transient, so it is null again after deserialization and has to be set anew.
	 */
	private transient TableCellRenderer tableCellRenderer;

	private Integer columnWidth;

	private Integer orientation;

	/**
	 * When non-null this overrides the class-based answer of isNumberType.
	 */
	private Boolean sortAsNumber = null;

	// defaults to predefined value
	private Boolean mainInfo = null;

	private Boolean saveEncoded = false;

	private boolean titledBorder = false;

	private double[] horizontalLayout = null;

	private int[] sortOrder = null;

	private boolean sortIDBased = false;

	private Trans[] possibleValues = null; // only needed for enum(restriction)

	private Class<?> enumRestrictionClass = null;

	private String errorMessage = null;
	private String emptyMessage = null;
	private String validCharacters = null;
	private String formatMask = null;
	private boolean optional = true;

	private Integer columns = -1; // -1 means 'not set'
	/**
	 * toXMLString writes rows whenever the value is not 3, so this default of 1 appears in the
	 * output as rows='1'.
	 */
	private Integer rows = 1;

	private EditorType editorType = EditorType.SELF;

	private ValidationType validationType = ValidationType.ALL;

	/**
	 * Stays null until addDependency or setDependencies is called.
	 */
	private List<PropertyKeyDependency<?>> dependencies;

	private IDAAction specialAction;

	private Condition condition;

	private Method getMethod;
	private Method setMethod;

	private Boolean showForExternals = true;

	private Object[] nameElements;

	/**
	 * Filled lazily by getPossibleValuesStr; setPossibleValues does not clear it, so an array
	 * built earlier is kept until setPossibleValuesStr replaces it.
	 */
	private transient String[] possibleValuesStr;

	// defines, wether the trans of the combined elements were translated or not ...
	private boolean translatedCombined = false;

	public PropertyKey(Class<T> propertyClass, String propertyName) {
		this.propertyClass = propertyClass;
		this.propertyName = propertyName;
	}

	/**
	 * Parameterless constructor.
	 */
	public PropertyKey() {

	}

	/**
	 * Never returns null: without an explicit name a new Trans is built with the property name as
	 * both key and text.
	 */
	public Trans getName() {
		return name != null ? name : new Trans(propertyName, propertyName);
	}

	/**
	 * @return the synchronizationAllowed, always false if the edit mode is not EDIT
	 */
	public boolean isSynchronizationAllowed() {
		// A null edit mode is treated like EDIT, so only the stored flag decides.
		if (editMode != null) {
			if (AutoEditMode.EDIT != editMode)
				return false;
		}
		return synchronizationAllowed;
	}

	public static Object[] parseNameElements(String formatMask, PropertyObjectDefinition def) {
		// On a cache hit the given definition is not used at all.
		Object[] elems = nameElementsCache.get(formatMask);
		if (elems != null)
			return elems;

		PKNameElementParser parser = new PKNameElementParser(def);

		elems = parser.readNameElements(formatMask);
		nameElementsCache.put(formatMask, elems);

		return elems;
	}

	@Override
	public String toString() {
		return propertyName;
	}

	public String[] getPossibleValuesStr() {
		// Built once from the possibleValues; a null or empty possibleValues leaves the result
		// null, and each entry becomes the string form of its Trans.
		if (possibleValuesStr == null) {
			if (possibleValues != null && possibleValues.length > 0) {
				possibleValuesStr = new String[possibleValues.length];
				for (int i = 0; i < possibleValuesStr.length; i++) {
					possibleValuesStr[i] = String.valueOf(possibleValues[i]);
				}
			}
		}
		return possibleValuesStr;
	}

	/**
	 * Checks, wether this property represents an enumeration (i.e. has a set of pre-defined
	 * values to choose from)
	 */
	public boolean isManualEnumeration() {
		// A non-null but empty array still counts as an enumeration.
		return possibleValues != null;
	}

	public boolean isEnumeration() {
		return isManualEnumeration() || editorType == EditorType.ENUM
				|| editorType == EditorType.ENUM_RADIO || editorType == EditorType.CHOICE
				|| editorType == EditorType.CHOICE_EDITABLE
				|| editorType == EditorType.ENUM_EDITABLE;
	}

	@SuppressWarnings("rawtypes")
	private void checkSetGetTypeIdentity() {
		if (setMethod == null || getMethod == null) {
			return;
		} else {
			Class setType = setMethod.getParameterTypes()[0];
			Class getType = getMethod.getReturnType();
			if (!setType.equals(getType)) {
				throw new IllegalArgumentException(
						"getMethod and setMethod for property '"
								+ propertyName
								+ "' are not allowed to have different types: '"
								+ getMethod.getReturnType().getSimpleName()
								+ " "
								+ getMethod.getName()
								+ "() ; "
								+ setMethod.getName()
								+ "("
								+ setMethod.getParameterTypes()[0].getSimpleName()
								+ ")");
			}
		}
	}

	/**
	 * Allows to set the get-method for this property
	 * 
	 * @param getMethod
	 */
	public void setGetMethod(Method getMethod) {
		// The check runs only once both methods exist, and the new method is stored before it, so
		// it stays assigned even when the check throws.
		this.getMethod = getMethod;
		if (setMethod != null) {
			checkSetGetTypeIdentity();
		}
	}

	/**
	 * Allows to set the set-method for this property
	 * 
	 * @param setMethod
	 */
	public void setSetMethod(Method setMethod) {
		// Same rule as setGetMethod: whichever of the two methods is set second triggers the type
		// check.
		this.setMethod = setMethod;
		if (getMethod != null) {
			checkSetGetTypeIdentity();
		}
	}

	@Override
	public int compareTo(PropertyKey<?> other) {
		if (other == null) {
			return 1;
		} else {
			if (getPropertyName() != null) {
				return getPropertyName().compareTo(other.getPropertyName());
			} else {
				if (getPosition() != null) {
					if (other.getPosition() != null) {
						return getPosition() - other.getPosition();
					} else {
						return -1;
					}
				} else {
					if (other.getPosition() != null) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		}
	}

	/**
	 * The list starts with capacity 1; a dependency made with the two-argument constructor has no
	 * key yet and gets this key filled in.
	 */
	public void addDependency(PropertyKeyDependency<?> d) {
		if (dependencies == null) {
			dependencies = new ArrayList<PropertyKeyDependency<?>>(1);
		}
		dependencies.add(d);
		if (d.getKey() == null) {
			d.setKey(this);
		}
	}

	/**
	 * Attributes are single-quoted and separated by spaces; values that still equal their defaults
	 * (String class, EDIT, SELF, ALL, optional, columns -1, rows 3) are left out.
	 */
	public String toXMLString() {
		StringBuilder sb = new StringBuilder("<Property ");
		sb.append("key='").append(propertyName).append("' ");
		if (getPosition() != null) {
			// suppressed when Integer.MAX_VALUE
			if (getPosition().intValue() != Integer.MAX_VALUE) {
				sb.append("position='").append(getPosition()).append("' ");
			}
		}

		Class<?> pc = getPropertyClass();
		if (pc != null) {
			// String is the implied class and is not written; other classes use their shortcut
			// from the map or else the full class name.
			if (pc != String.class) {
				String clXMLName = PropertyXMLKeys.CLASS_SHORTCUT_MAP.get(pc);
				if (clXMLName == null) {
					clXMLName = pc.getName();
				}
				sb.append("class='").append(clXMLName).append("' ");
			}
		}
		// Tests the field rather than getName, so the name attribute appears only for an
		// explicitly set name, not for the fallback built from the property name.
		if (name != null) {
			sb.append("name='").append(getName().getDefaultTranslation()).append("' ");
		}
		if (getDescription() != null) {
			String desc = getDescription().getDefaultTranslation();
			// The description is left out when its default text repeats the name's text.
			if (getName() == null
					|| !desc.equals(getName().getDefaultTranslation())) {
				sb.append("description='").append(desc).append("' ");
			}
		}
		if (getLink() != null) {
			sb.append("link='").append(getLink()).append("' ");
		}
		if (isRecommendRestart()) {
			sb.append("restartRecommended='true' ");
		}
		// This also writes synchronize='false' for any edit mode other than EDIT, because
		// isSynchronizationAllowed returns false then.
		if (!isSynchronizationAllowed()) {
			sb.append("synchronize='false' ");
		}
		Object defaultValue = getDefaultValue();
		if (defaultValue != null) {
			String defaultValueStr = TypeConverter.convertToString(defaultValue);
			if (defaultValueStr != null)
				sb.append("defaultValue='").append(defaultValueStr).append("' ");
		}
		String errMsg = getErrorMessage();
		if (errMsg != null) {
			sb.append("errorMsg='").append(errMsg).append("' ");
		}
		String emptyMsg = getEmptyMessage();
		if (emptyMsg != null) {
			sb.append("emptyMsg='").append(emptyMsg).append("' ");
		}

		if (getEditMode() != null) {
			if (getEditMode() != AutoEditMode.EDIT) {
				sb.append("editMode='").append(getEditMode().toString()).append("' ");
			}
		}

		if (getEditorType() != null) {
			if (getEditorType() != EditorType.SELF) {
				sb.append("editType='").append(getEditorType().toString()).append("' ");
			}
		}

		// Values are joined with commas, and commas inside a value become semicolons: the values
		// "a,b" and "c" give possibleValues='a;b,c'.
		Trans[] pv = getPossibleValues();

		if (pv != null) {
			if (pv.length > 0) {
				StringBuilder pvStr = new StringBuilder();
				for (int i = 0; i < pv.length; i++) {
					// only the default-translation is used (instead of all translations)
					String defTrans = pv[i].getDefaultTranslation();
					if (defTrans.contains(",")) {
						// a ',' inside a value would break reading the list back
						defTrans = defTrans.replace(",", ";");
					}
					pvStr.append(defTrans);
					if (i < pv.length - 1) {
						pvStr.append(",");
					}
				}
				sb.append("possibleValues='").append(pvStr.toString()).append("' ");
			}
		}
		if (getEnumRestrictionClass() != null) {
			sb.append("enumRestrictionClass='")
					.append(getEnumRestrictionClass().getName()).append("' ");
		}
		if (getValidCharacters() != null) {
			sb.append("validCharacters='").append(getValidCharacters()).append("' ");
		}
		if (getFormatMask() != null) {
			sb.append("formatMask='").append(getFormatMask()).append("' ");
		}
		if (!isOptional()) {
			sb.append("optional='false' ");
		}

		if (getColumns() != null) {
			if (getColumns().intValue() != -1) {
				sb.append("columns='").append(getColumns()).append("' ");
			}
		}

		if (getRows() != null) {
			if (getRows().intValue() != 3) {
				sb.append("rows='").append(getRows()).append("' ");
			}
		}

		if (getValidationType() != null) {
			if (getValidationType() != ValidationType.ALL) {
				sb.append("validationType='").append(getValidationType().toString())
						.append("' ");
			}
		}

		sb.append("/>");

		return sb.toString();
	}

	/**
	 * Without an override, Number subclasses and numeric primitives count, so int.class and
	 * Double.class give true while char.class and boolean.class give false.
	 */
	public boolean isNumberType() {
		if (sortAsNumber != null) {
			return sortAsNumber;
		} else {
			if (propertyClass != null) {
				if (Number.class.isAssignableFrom(propertyClass)) {
					return true;
				}
				// i.e. if it is a number-based primitive ...
				return propertyClass.isPrimitive() && propertyClass != char.class
						&& propertyClass != boolean.class;
			} else {
				return false;
			}
		}
	}

	/**
	 * A number type is never a string type, so a String-class key with sortAsNumber set to true
	 * returns false.
	 */
	public boolean isStringType() {
		if (isNumberType())
			return false;

		if (propertyClass != null) {
			return String.class.isAssignableFrom(propertyClass);
		} else {
			return false;
		}
	}

	public void setShowForExternals(boolean showForExternals) {
		this.showForExternals = showForExternals;
	}

	/**
	 * Returns the same Boolean as getShowForExternals.
	 */
	public Boolean showForExternals() {
		return showForExternals;
	}

	/**
	 * An explicit setting wins; otherwise predefined keys count as main info.
	 */
	public boolean isMainInfo() {
		if (mainInfo != null) {
			return mainInfo.booleanValue();
		} else {
			return isPredefined();
		}
	}

	/**
	 * @return the combinedParts as Object-Array, Trans parts replaced by their translation
	 */
	public Object[] getCombinedParts() {
		// Translates in place: each Trans element is replaced by its translation string, so after
		// the first call no Trans is left and the text obtained then is kept; the
		// translatedCombined flag is only read here, never set.
		if (combinedParts != null && !translatedCombined) {
			for (int i = 0; i < combinedParts.length; i++) {
				Object part = combinedParts[i];
				if (part instanceof Trans) {
					combinedParts[i] = ((Trans) part).getTranslation();
				}
			}
		}
		return combinedParts;
	}

	public boolean hasCombinedParts() {
		return combinedParts != null;
	}

	public boolean hasTitledBorder() {
		return titledBorder;
	}

	public boolean isDateType() {
		Class<?> c = getPropertyClass();
		// Array classes never count as dates, even arrays of the date classes.
		if (c.isArray()) {
			return false;
		} else {
			if (IDADate.class.isAssignableFrom(c)) {
				return true;
			} else if (DateLocation.class.isAssignableFrom(c)) {
				return true;
			} else {
				return CalendarInterval.class.isAssignableFrom(c);
			}
		}
	}

	public String getNameStr() {
		// The name's translation is used, and the address editor's label replaces it only when
		// that translation is null or empty and the class is Address.
		String name = getName() != null ? getName().getTranslation() : null;
		if (name == null || name.isEmpty()) {
			if (getPropertyClass() == Address.class) {
				name = VJAddressEditor.ADDRESS.getTranslation();
			}
		}
		return name;
	}

	/**
	 * True for the combined property class itself or for an array whose component type is that
	 * class.
	 */
	public boolean isCombined() {
		return propertyClass == CombinedIDAProperty.class
				|| (propertyClass.isArray() && propertyClass.getComponentType() == CombinedIDAProperty.class);
	}

	public boolean isBeanType() {
		return BeanLink.class.isAssignableFrom(propertyClass);
	}

	/*****************************************************************************************************************
	 ** Lombok code ............................................
	 ****************************************************************************************************************/

	public String getPropertyName() {
		return this.propertyName;
	}

	public String[] getAlternativeNames() {
		return this.alternativeNames;
	}

	public Class<T> getPropertyClass() {
		return this.propertyClass;
	}

	public T getDefaultValue() {
		return this.defaultValue;
	}

	public boolean isRecommendRestart() {
		return this.recommendRestart;
	}

	public boolean isPredefined() {
		return this.predefined;
	}

	public Object getBacklink() {
		return this.backlink;
	}

	public boolean isSubKey() {
		return this.subKey;
	}

	public Trans getDescription() {
		return this.description;
	}

	public ExternalLink getLink() {
		return this.link;
	}

	public Integer getPosition() {
		return this.position;
	}

	public Integer getDefinitionIdx() {
		return this.definitionIdx;
	}

	public boolean isInitialTableCol() {
		return this.initialTableCol;
	}

	public AutoEditMode getEditMode() {
		return this.editMode;
	}

	public TableCellRenderer getTableCellRenderer() {
		return this.tableCellRenderer;
	}

	public Integer getColumnWidth() {
		return this.columnWidth;
	}

	public Integer getOrientation() {
		return this.orientation;
	}

	public Boolean getSortAsNumber() {
		return this.sortAsNumber;
	}

	public Boolean getMainInfo() {
		return this.mainInfo;
	}

	public Boolean getSaveEncoded() {
		return this.saveEncoded;
	}

	public boolean isTitledBorder() {
		return this.titledBorder;
	}

	public double[] getHorizontalLayout() {
		return this.horizontalLayout;
	}

	public int[] getSortOrder() {
		return this.sortOrder;
	}

	public boolean isSortIDBased() {
		return this.sortIDBased;
	}

	public Trans[] getPossibleValues() {
		return this.possibleValues;
	}

	public Class<?> getEnumRestrictionClass() {
		return this.enumRestrictionClass;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public String getEmptyMessage() {
		return this.emptyMessage;
	}

	public String getValidCharacters() {
		return this.validCharacters;
	}

	public String getFormatMask() {
		return this.formatMask;
	}

	public boolean isOptional() {
		return this.optional;
	}

	public Integer getColumns() {
		return this.columns;
	}

	public Integer getRows() {
		return this.rows;
	}

	public EditorType getEditorType() {
		return this.editorType;
	}

	public ValidationType getValidationType() {
		return this.validationType;
	}

	public List<PropertyKeyDependency<?>> getDependencies() {
		return this.dependencies;
	}

	public IDAAction getSpecialAction() {
		return this.specialAction;
	}

	public Condition getCondition() {
		return this.condition;
	}

	public Method getGetMethod() {
		return this.getMethod;
	}

	public Method getSetMethod() {
		return this.setMethod;
	}

	public Boolean getShowForExternals() {
		return this.showForExternals;
	}

	public Object[] getNameElements() {
		return this.nameElements;
	}

	public boolean isTranslatedCombined() {
		return this.translatedCombined;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setAlternativeNames(String[] alternativeNames) {
		this.alternativeNames = alternativeNames;
	}

	public void setPropertyClass(Class<T> propertyClass) {
		this.propertyClass = propertyClass;
	}

	public void setCombinedParts(Object[] combinedParts) {
		this.combinedParts = combinedParts;
	}

	public void setDefaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setRecommendRestart(boolean recommendRestart) {
		this.recommendRestart = recommendRestart;
	}

	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}

	public void setBacklink(Object backlink) {
		this.backlink = backlink;
	}

	public void setSubKey(boolean subKey) {
		this.subKey = subKey;
	}

	public void setName(Trans name) {
		this.name = name;
	}

	public void setDescription(Trans description) {
		this.description = description;
	}

	public void setLink(ExternalLink link) {
		this.link = link;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public void setDefinitionIdx(Integer definitionIdx) {
		this.definitionIdx = definitionIdx;
	}

	public void setInitialTableCol(boolean initialTableCol) {
		this.initialTableCol = initialTableCol;
	}

	public void setSynchronizationAllowed(boolean synchronizationAllowed) {
		this.synchronizationAllowed = synchronizationAllowed;
	}

	public void setEditMode(AutoEditMode editMode) {
		this.editMode = editMode;
	}

	public void setTableCellRenderer(TableCellRenderer tableCellRenderer) {
		this.tableCellRenderer = tableCellRenderer;
	}

	public void setColumnWidth(Integer columnWidth) {
		this.columnWidth = columnWidth;
	}

	public void setOrientation(Integer orientation) {
		this.orientation = orientation;
	}

	public void setSortAsNumber(Boolean sortAsNumber) {
		this.sortAsNumber = sortAsNumber;
	}

	public void setMainInfo(Boolean mainInfo) {
		this.mainInfo = mainInfo;
	}

	public void setSaveEncoded(Boolean saveEncoded) {
		this.saveEncoded = saveEncoded;
	}

	public void setTitledBorder(boolean titledBorder) {
		this.titledBorder = titledBorder;
	}

	public void setHorizontalLayout(double[] horizontalLayout) {
		this.horizontalLayout = horizontalLayout;
	}

	public void setSortOrder(int[] sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setSortIDBased(boolean sortIDBased) {
		this.sortIDBased = sortIDBased;
	}

	public void setPossibleValues(Trans[] possibleValues) {
		this.possibleValues = possibleValues;
	}

	public void setEnumRestrictionClass(Class<?> enumRestrictionClass) {
		this.enumRestrictionClass = enumRestrictionClass;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setEmptyMessage(String emptyMessage) {
		this.emptyMessage = emptyMessage;
	}

	public void setValidCharacters(String validCharacters) {
		this.validCharacters = validCharacters;
	}

	public void setFormatMask(String formatMask) {
		this.formatMask = formatMask;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public void setColumns(Integer columns) {
		this.columns = columns;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

	public void setEditorType(EditorType editorType) {
		this.editorType = editorType;
	}

	public void setValidationType(ValidationType validationType) {
		this.validationType = validationType;
	}

	public void setDependencies(List<PropertyKeyDependency<?>> dependencies) {
		this.dependencies = dependencies;
	}

	public void setSpecialAction(IDAAction specialAction) {
		this.specialAction = specialAction;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void setNameElements(Object[] nameElements) {
		this.nameElements = nameElements;
	}

	public void setPossibleValuesStr(String[] possibleValuesStr) {
		this.possibleValuesStr = possibleValuesStr;
	}

	public void setTranslatedCombined(boolean translatedCombined) {
		this.translatedCombined = translatedCombined;
	}

	/**
	 * Compares the property name only, so two keys with the same name but different classes or
	 * settings are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof PropertyKey))
			return false;
		final PropertyKey<?> other = (PropertyKey<?>) o;
		// canEqual lets a subclass refuse equality with plain keys and keeps the test symmetric.
		if (!other.canEqual(this))
			return false;
		final Object this$propertyName = this.getPropertyName();
		final Object other$propertyName = other.getPropertyName();
		if (this$propertyName == null ? other$propertyName != null : !this$propertyName
				.equals(other$propertyName))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof PropertyKey;
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals; a null name hashes to 1 * 59 + 43 = 102.
		final int PRIME = 59;
		int result = 1;
		final Object $propertyName = this.getPropertyName();
		result = result * PRIME + ($propertyName == null ? 43 : $propertyName.hashCode());
		return result;
	}

	/**
	 * Used by parseNameElements so that masks can refer to the display name, which the base parser
	 * would not resolve.
	 */
	static class PKNameElementParser extends NameElementParser {
		public PKNameElementParser(PropertyObjectDefinition def) {
			super(def);
		}

		@Override
		protected Object resolveKey(String id) {
			// Only the exact identifier DISPLAY_NAME is mapped to the shared display name object;
			// every other identifier goes to the base resolution.
			if (id.equals("DISPLAY_NAME")) {
				return FormattedNamePart.DISPLAY_NAME_OBJECT;
			} else
				return super.resolveKey(id);
		}
	}

}
