/*
 * Lists the two hardware choices for the MEASUREMENT_HARDWARE key.
 */
package ida.config.measurement;

public enum MeasurementHardware {
	IK220,VIRTUAL
}
