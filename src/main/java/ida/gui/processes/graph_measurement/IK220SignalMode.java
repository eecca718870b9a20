package ida.gui.processes.graph_measurement;

/**
 * The state of the signal mode. The signal mode defines the operation of the IK220 card for the
 * incoming signals.
 */
public enum IK220SignalMode {
    /**
     * Ampereage.
     */
    AMPEREAGE("11\u00b5Ass", 0),
    /**
     * Voltage.
     */
    VOLTAGE("1Vss", 1);

    /**
     * The name to display.
     */
    private final String displayName;

    /**
     * The value to set in parameter 2 on sending {@code IK220WritePar}.
     */
    private final int paramVal;

    /**
     * paramVal is the raw value AxPanel writes to IK220 parameter 2: 0 for AMPEREAGE, 1 for
     * VOLTAGE. displayName is what the signal combo box shows.
     */
    private IK220SignalMode(String displayName, int paramVal) {
        this.displayName = displayName;
        this.paramVal = paramVal;
    }

    /**
     * Returns the name of this mode to display for the customer.
     *
     * @return name to display
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the integer value for the parameter 2 on setting the parameter of the IK220.
     *
     * @return the value for parameter 2
     */
    public int getParamVal() {
        return paramVal;
    }

    @Override
    public String toString() {
        // Returns the display name because the combo box renders entries through toString.
        return displayName;
    }
}
