/*
 * Holds one measured-value difference between an external and an internal instrument, keeping both
 * values so the external one can be copied into the internal instrument or the internal one
 * removed. Display strings come from each value with its remarks, or from the not-present text
 * when that side is missing.
 */
package ida.data.synchronizer;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.protocols.ProtocolEntry;

import tf.base.Trans;

public class MVDifference extends Difference {
	private final MeasuredValue externalValue;
	private final MeasuredValue internalValue;

	public MVDifference(String importName, ProtocolEntry entry, MeasuredValue internalValue, MeasuredValue externalValue) {
		// The entry supplies the displayed name as ID followed by the full name in brackets, e.g.
		// ID 7 and name X give "7(X)"; the entry must not be null.
		super(importName, entry.getID() + "(" + entry.getFullName(true) + ")", getValue(internalValue), getValue(externalValue));
		this.externalValue = externalValue;
		this.internalValue = internalValue;
	}

	private static String getValue(MeasuredValue mv) {
		return mv != null ? mv.getValueWithRemarks() : NOT_PRESENT.getTranslation();
	}

	@Override
	public <T extends IDABean> void overtakeToInternal(T external, T internal) {
		// Beans that are not both instruments are left unchanged.
		if (internal instanceof Instrument && external instanceof Instrument) {
			overtakeToInternal((Instrument) external, (Instrument) internal);
		}
	}

	public void overtakeToInternal(Instrument externalInstrument, Instrument internalInstrument) {
		// initMeasurement is called first when the internal instrument has no measured-value map,
		// so the map calls below have a map to work on.
		if (internalInstrument.getMeasuredValues() == null) {
			internalInstrument.initMeasurement();
		}
		// A present external value is stored under its own ID, replacing an internal value with
		// that ID; without one, the internal value's ID is removed.
		if (externalValue != null) {
			internalInstrument.getMeasuredValues().put(externalValue.getId(), externalValue);
		} else {
			internalInstrument.getMeasuredValues().remove(internalValue.getId());
		}
	}

	@Override
	public boolean getRecommendedOvertake() {
		// Copying is suggested only when the value exists externally and is missing internally.
		return externalValue != null && internalValue == null;
	}

	private static final Trans MEASURED_VALUE = new Trans("MEASURED_VALUE", "Messwert");

	@Override
	public String getCategoryName() {
		return MEASURED_VALUE.getTranslation();
	}

	@Override
	public BeanPart getBeanPart() {
		return BeanPart.MEASUREMENT_VALUES;
	}
}
