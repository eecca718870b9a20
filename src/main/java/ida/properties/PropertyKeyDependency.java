package ida.properties;

/**
 * This class allows to define dependencies between elements of the
 * CompositeProperty. A dependency exists for one property, if another property has
 * a specific value.
 */
public class PropertyKeyDependency<OT> {

	private OT otherValue;

	private PropertyKey<OT> otherKey;

	private PropertyKey<?> key;

	/**
	 * defines, if 'key' is enabled or disabled.
	 */
	private boolean thenEnabled = true;

	/**
	 * key is the property whose enabled state depends on otherKey having otherValue.
	 */
	public PropertyKeyDependency(PropertyKey<?> key, PropertyKey<OT> otherKey, OT otherValue) {
		this.otherKey = otherKey;
		this.key = key;
		this.otherValue = otherValue;
	}

	/**
	 * Leaves key null, so PropertyKey.addDependency binds this dependency to the key it is added
	 * to.
	 */
	public PropertyKeyDependency(PropertyKey<OT> otherKey, OT otherValue) {
		this.otherKey = otherKey;
		this.otherValue = otherValue;
	}

	public OT getExpectedOtherValue() {
		return otherValue;
	}

	public void setOtherValue(OT otherValue) {
		this.otherValue = otherValue;
	}

	public PropertyKey<OT> getOtherKey() {
		return otherKey;
	}

	public void setOtherKey(PropertyKey<OT> otherKey) {
		this.otherKey = otherKey;
	}

	public boolean isThenEnabled() {
		return thenEnabled;
	}

	public void setThenEnabled(boolean thenEnabled) {
		this.thenEnabled = thenEnabled;
	}

	public PropertyKey<?> getKey() {
		return key;
	}

	public void setKey(PropertyKey<?> key) {
		this.key = key;
	}

}
