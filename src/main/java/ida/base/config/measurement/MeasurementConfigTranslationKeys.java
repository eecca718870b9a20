/*
 * Declares the translatable texts of the arching measurement settings group as Trans constants,
 * each built from a key and a German text. There is a group title, a shortcut (Strg+4), a mnemonic
 * (W), and then a NAME and a DESCRIPTION for each setting, with keys equal to their field names.
 * The settings cover the X axis counting direction, the sampling rate, the minimum X distance
 * between accepted points, the order of curve corrections, the smoothing thresholds, window and
 * offset, the probe ball radius, the measurement hardware and the step by which chart axes grow.
 */
package ida.base.config.measurement;

import tf.base.Trans;

/**
 * Texts of the arching measurement settings group (MeasurementConfig, MCKeys).
 */
public class MeasurementConfigTranslationKeys {

	public static final Trans ARCHING_MEASUREMENT_GROUP = new Trans("ARCHING_MEASUREMENT_GROUP", "Wölbungsmessung");
	/** shortcut of the settings menu item */
	public static final Trans ACCELERATOR = new Trans("MEASUREMENT_CONFIG_ACCELERATOR", "Strg+4");
	/** mnemonic of the settings menu item */
	public static final Trans MNEMONIC = new Trans("MEASUREMENT_CONFIG_MNEMONIC", "W");

	public static final Trans X_GROWS_TO_RIGHT_NAME = new Trans("X_GROWS_TO_RIGHT_NAME", "X wächst nach rechts");
	public static final Trans X_GROWS_TO_RIGHT_DESCRIPTION = new Trans("X_GROWS_TO_RIGHT_DESCRIPTION",
			"Zählrichtung der X-Achse des Messgeräts: wachsende Werte nach rechts");

	public static final Trans MEASURE_FREQUENCY_NAME = new Trans("MEASURE_FREQUENCY_NAME", "Messfrequenz");
	public static final Trans MEASURE_FREQUENCY_DESCRIPTION = new Trans("MEASURE_FREQUENCY_DESCRIPTION",
			"Messwerte pro Sekunde");

	/**
	 * The description defines the X error as the minimum X distance between two accepted
	 * measurement points.
	 */
	public static final Trans XERROR_NAME = new Trans("XERROR_NAME", "X-Fehler");
	public static final Trans XERROR_DESCRIPTION = new Trans("XERROR_DESCRIPTION",
			"Minimaler X-Abstand zweier übernommener Messpunkte");

	public static final Trans CORRECTION_SEQUENCE_NAME = new Trans("CORRECTION_SEQUENCE_NAME", "Korrekturfolge");
	public static final Trans CORRECTION_SEQUENCE_DESCRIPTION = new Trans("CORRECTION_SEQUENCE_DESCRIPTION",
			"Reihenfolge der Kurvenkorrekturen");

	/**
	 * The thresholds are entered as one text separated by ';'.
	 */
	public static final Trans THRESHOLDS_NAME = new Trans("THRESHOLDS_NAME", "Glättungsschwellen");
	public static final Trans THRESHOLDS_DESCRIPTION = new Trans("THRESHOLDS_DESCRIPTION",
			"Schwellwerte der Kurvenglättung, getrennt durch ';'");

	/**
	 * The description gives this as the number of neighbouring values used in smoothing; the
	 * offset below is also counted in values.
	 */
	public static final Trans NUMBER_OF_VALUES_TO_FIT_NAME = new Trans("NUMBER_OF_VALUES_TO_FIT_NAME",
			"Anzahl Werte für die Anpassung");
	public static final Trans NUMBER_OF_VALUES_TO_FIT_DESCRIPTION = new Trans("NUMBER_OF_VALUES_TO_FIT_DESCRIPTION",
			"Anzahl benachbarter Werte beim Glätten");

	public static final Trans OFFSET_NAME = new Trans("OFFSET_NAME", "Versatz");
	public static final Trans OFFSET_DESCRIPTION = new Trans("OFFSET_DESCRIPTION", "Versatz (Anzahl Werte) beim Glätten");

	/**
	 * The text says the ball radius is used to correct the slope error.
	 */
	public static final Trans BALL_RADIUS_NAME = new Trans("BALL_RADIUS_NAME", "Kugelradius");
	public static final Trans BALL_RADIUS_DESCRIPTION = new Trans("BALL_RADIUS_DESCRIPTION",
			"Radius der Tastkugel für die Korrektur des Steigungsfehlers");

	/**
	 * The description offers a counter card or a virtual measurement, taking effect after a
	 * restart.
	 */
	public static final Trans MEASUREMENT_HARDWARE_NAME = new Trans("MEASUREMENT_HARDWARE_NAME", "Messhardware");
	public static final Trans MEASUREMENT_HARDWARE_DESCRIPTION = new Trans("MEASUREMENT_HARDWARE_DESCRIPTION",
			"IK220-Zählerkarte oder virtuelle Messung (wirksam nach einem Neustart)");

	public static final Trans CHART_AXIS_EXTENSION_INTERVAL_NAME = new Trans("CHART_AXIS_EXTENSION_INTERVAL_NAME",
			"Erweiterung der Diagrammachsen");
	public static final Trans CHART_AXIS_EXTENSION_INTERVAL_DESCRIPTION = new Trans(
			"CHART_AXIS_EXTENSION_INTERVAL_DESCRIPTION", "Schrittweite, um die die Achsen im Messdiagramm erweitert werden");
}
