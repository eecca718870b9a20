/*
 * Declares the typed keys of the measurement settings group and, in a static initializer, attaches
 * to each key its default value, display position, translated name and description. Some keys also
 * get a validation type, a column count, an edit mode or a restart flag. Each key is a public
 * static constant, so the first code that touches MCKeys triggers all of this setup once.
 * MeasurementConfigDefinition names this class as its key definition class, and MeasurementConfig
 * reads values through these keys.
 */
package ida.config.measurement;

import ida.ApplicationArguments;
import ida.base.config.measurement.MeasurementConfigTranslationKeys;
import ida.base.gui.tools.valedit.ValidationType;
import ida.gui.tools.refl.AutoEditMode;
import ida.measurementObjects.CurveCorrectionSequence;
import ida.properties.PropertyKey;

public class MCKeys {
	public static final PropertyKey<Boolean> X_GROWS_TO_RIGHT=new PropertyKey<>(Boolean.class, "X_GROWS_TO_RIGHT");
	public static final PropertyKey<Integer> MEASUREMENT_FREQUENCY=new PropertyKey<>(Integer.class, "MEASUREMENT_FREQUENCY");
	public static final PropertyKey<Double> X_ERROR=new PropertyKey<>(Double.class, "X_ERROR");
	public static final PropertyKey<Float> BALL_RADIUS=new PropertyKey<>(Float.class, "BALL_RADIUS");
	public static final PropertyKey<Float[]> SMOOTHING_THRESHOLDS=new PropertyKey<>(Float[].class, "SMOOTHING_THRESHOLDS");
	public static final PropertyKey<Integer> NUMBER_OF_VALUES_TO_FIT=new PropertyKey<>(Integer.class, "NUMBER_OF_VALUES_TO_FIT");
	public static final PropertyKey<Integer> OFFSET=new PropertyKey<>(Integer.class, "OFFSET");
	public static final PropertyKey<CurveCorrectionSequence> CORRECTION_SEQUENCE=new PropertyKey<>(CurveCorrectionSequence.class, "CORRECTION_SEQUENCE");
	public static final PropertyKey<MeasurementHardware> MEASUREMENT_HARDWARE=new PropertyKey<>(MeasurementHardware.class, "MEASUREMENT_HARDWARE");
	/**
	 * The identifier string here is VIEW_PORT_EXTENSION_INTERVAL, not the field's name, so
	 * anything that looks this key up by string must use that text.
	 */
	public static final PropertyKey<Integer> CHART_AXIS_EXTENSION_INTERVAL=new PropertyKey<>(Integer.class, "VIEW_PORT_EXTENSION_INTERVAL");


	static {
		// Java initializes static members in text order, so the key fields above are already set
		// when this block runs; moving the block above them would make every init call hit a null
		// field.
		initDefaultValues();
		initPositions();
		initNames();
		initDescriptions();
		initOthers();

	}


	private static void initDefaultValues() {
		X_GROWS_TO_RIGHT.setDefaultValue(false);
		MEASUREMENT_FREQUENCY.setDefaultValue(100);
		X_ERROR.setDefaultValue(0.6);
		// Five thresholds, each a tenth of the one before, running from 1 down to 0.0001; the
		// array is created once and shared as the default.
		SMOOTHING_THRESHOLDS.setDefaultValue(new Float[]{1f, 0.1f, 0.01f, 0.001f,0.0001f});
		BALL_RADIUS.setDefaultValue(5f);
		NUMBER_OF_VALUES_TO_FIT.setDefaultValue(10);
		OFFSET.setDefaultValue(30);
		CORRECTION_SEQUENCE.setDefaultValue(CurveCorrectionSequence.ALL);
		// IK220 is the default; VIRTUAL is the only other constant of the enum.
		MEASUREMENT_HARDWARE.setDefaultValue(MeasurementHardware.IK220);
		CHART_AXIS_EXTENSION_INTERVAL.setDefaultValue(20);
	}

	private static void initPositions() {
		// Positions run from 1 to 10 with no gaps or repeats, in a different order from the
		// declarations; a new key needs a number not yet used, such as 11.
		X_GROWS_TO_RIGHT.setPosition(1);
		MEASUREMENT_FREQUENCY.setPosition(2);
		X_ERROR.setPosition(3);
		CORRECTION_SEQUENCE.setPosition(4);
		SMOOTHING_THRESHOLDS.setPosition(5);
		NUMBER_OF_VALUES_TO_FIT.setPosition(6);
		OFFSET.setPosition(7);
		BALL_RADIUS.setPosition(8);
		MEASUREMENT_HARDWARE.setPosition(9);
		CHART_AXIS_EXTENSION_INTERVAL.setPosition(10);
	}


	private static void initNames() {
		X_GROWS_TO_RIGHT.setName(MeasurementConfigTranslationKeys.X_GROWS_TO_RIGHT_NAME);
		MEASUREMENT_FREQUENCY.setName(MeasurementConfigTranslationKeys.MEASURE_FREQUENCY_NAME);
		X_ERROR.setName(MeasurementConfigTranslationKeys.XERROR_NAME);
		SMOOTHING_THRESHOLDS.setName(MeasurementConfigTranslationKeys.THRESHOLDS_NAME);
		BALL_RADIUS.setName(MeasurementConfigTranslationKeys.BALL_RADIUS_NAME);
		NUMBER_OF_VALUES_TO_FIT.setName(MeasurementConfigTranslationKeys.NUMBER_OF_VALUES_TO_FIT_NAME);
		OFFSET.setName(MeasurementConfigTranslationKeys.OFFSET_NAME);
		CORRECTION_SEQUENCE.setName(MeasurementConfigTranslationKeys.CORRECTION_SEQUENCE_NAME);
		MEASUREMENT_HARDWARE.setName(MeasurementConfigTranslationKeys.MEASUREMENT_HARDWARE_NAME);
		CHART_AXIS_EXTENSION_INTERVAL.setName(MeasurementConfigTranslationKeys.CHART_AXIS_EXTENSION_INTERVAL_NAME);
	}

	private static void initDescriptions() {
		X_GROWS_TO_RIGHT.setDescription(MeasurementConfigTranslationKeys.X_GROWS_TO_RIGHT_DESCRIPTION);
		MEASUREMENT_FREQUENCY.setDescription(MeasurementConfigTranslationKeys.MEASURE_FREQUENCY_DESCRIPTION);
		X_ERROR.setDescription(MeasurementConfigTranslationKeys.XERROR_DESCRIPTION);
		SMOOTHING_THRESHOLDS.setDescription(MeasurementConfigTranslationKeys.THRESHOLDS_DESCRIPTION);
		BALL_RADIUS.setDescription(MeasurementConfigTranslationKeys.BALL_RADIUS_DESCRIPTION);
		NUMBER_OF_VALUES_TO_FIT.setDescription(MeasurementConfigTranslationKeys.NUMBER_OF_VALUES_TO_FIT_DESCRIPTION);
		OFFSET.setDescription(MeasurementConfigTranslationKeys.OFFSET_DESCRIPTION);
		CORRECTION_SEQUENCE.setDescription(MeasurementConfigTranslationKeys.CORRECTION_SEQUENCE_DESCRIPTION);
		MEASUREMENT_HARDWARE.setDescription(MeasurementConfigTranslationKeys.MEASUREMENT_HARDWARE_DESCRIPTION);
		CHART_AXIS_EXTENSION_INTERVAL.setDescription(MeasurementConfigTranslationKeys.CHART_AXIS_EXTENSION_INTERVAL_DESCRIPTION);
	}

	private static void initOthers() {
		// Ball radius and x error accept single positive floats and the thresholds a list of them;
		// the column counts set here are 5, 4 and 20.
		BALL_RADIUS.setValidationType(ValidationType.POSITIVE_FLOAT);
		BALL_RADIUS.setColumns(5);

		X_ERROR.setValidationType(ValidationType.POSITIVE_FLOAT);
		X_ERROR.setColumns(4);

		SMOOTHING_THRESHOLDS.setValidationType(ValidationType.POSITIVE_FLOAT_LIST);
		SMOOTHING_THRESHOLDS.setColumns(20);

		// The option is checked only once, when the class is initialized, so arguments must be
		// parsed before MCKeys is first used; without corr the correction sequence gets
		// AutoEditMode.NEVER.
		if ( ! ApplicationArguments.hasOption("corr")) {
			CORRECTION_SEQUENCE.setEditMode(AutoEditMode.NEVER);
		}

		// Only the hardware key carries the restart recommendation flag.
		MEASUREMENT_HARDWARE.setRecommendRestart(true);
	}
}
