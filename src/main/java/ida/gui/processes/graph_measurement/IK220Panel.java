package ida.gui.processes.graph_measurement;

import ida.io.ik220.LedMode;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import tf.base.Trans;

/**
 * panel for the IK220 card.
 */
public class IK220Panel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * {@code Trans:} Tool tip text for the panel with the graphic card for the IK 220 card.
     */
    protected static final Trans CARD_SHORT = new Trans("CARD_SHORT", "IK220");

    /**
     * {@code Trans:} Description of the LED of the IK220 card.
     */
    protected static final Trans CARD = new Trans("CARD",
            "Karte für Messgeräte Haidenhain IK220");

    private final LedLabel cardLedLabel;

    /**
     * The panels for the x and the y axis.
     */
    private final AxPanel xPanel, yPanel;

    /**
     * The label showing the number of measured points.
     */
    private JLabel countLabel;

    public IK220Panel() {
        // The middle column between two fill columns keeps the contents centred horizontally.
        setLayout(new TableLayout(new double[][]{{TableLayout.FILL, TableLayout.PREFERRED,
                TableLayout.FILL}, {TableLayout.PREFERRED}}));

        double[] cols = new double[]{TableLayout.FILL, TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, TableLayout.FILL};
        // Columns: fill, x panel, 10 pixel gap, y panel, fill. Rows: 5 gap, 10 for the card LED, 5
        // gap, axis panels, count label, 5 gap.
        double[] rows = new double[]{5, 10, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, 5};

        JPanel contents = new JPanel(new TableLayout(new double[][]{cols, rows}));

        add(contents, "1,0");

        // Set border
        String tt = CARD_SHORT.getTranslation();
        // The titled border goes on this panel, while the tool tip goes on the inner contents
        // panel.
        TitledBorder tb = BorderFactory.createTitledBorder(tt);
        contents.setToolTipText(tt);
        setBorder(tb);

        // Create the axis panels
        xPanel = new AxPanel(MeasurementController.getIK220(), IK220SignalMode.AMPEREAGE,
                MeasurementController.xAx, MeasurementPanel.X_AXIS.getTranslation());
        yPanel = new AxPanel(MeasurementController.getIK220(), IK220SignalMode.AMPEREAGE,
                MeasurementController.yAx, MeasurementPanel.Y_AXIS.getTranslation());
        cardLedLabel = new LedLabel(CARD.getTranslation());

        // Layout
        contents.add(cardLedLabel, "1,1,3,1");
        contents.add(xPanel, "1,3");
        contents.add(yPanel, "3,3");

        contents.add(getCountLabel(), "1,4,3,4");
    }

    /**
     * Sets the state of the LED for the whole card.
     *
     * @param state the state of the LED
     */
    public void setCardLedState(LedMode state) {
        cardLedLabel.setLedState(state);
    }

    /**
     * Sets the LED to the state.
     *
     * @param state the state of the LED
     */
    public void setXAxisLedState(LedMode state) {
        xPanel.setLedState(state);
    }

    /**
     * Sets the LED to the state.
     *
     * @param state the state of the LED
     */
    public void setYAxisLedState(LedMode state) {
        yPanel.setLedState(state);
    }

    /**
     * Sets the x value
     *
     * @param x the x value or null
     */
    public void setXValue(Double x) {
        xPanel.setValue(x);
    }

    /**
     * Sets the y value
     *
     * @param y the y value or null
     */
    public void setYValue(Double y) {
        yPanel.setValue(y);
    }

    /**
     * Returns the label which shows the number of measured values.
     *
     * @return the label to show the number of measured values
     */
    public JLabel getCountLabel() {
        if (countLabel == null) {
            countLabel = new JLabel();
        }

        return countLabel;
    }

    /**
     * Sets the signal mode to the IK220.
     */
    protected void updateSignalModes() {
        // Writes each axis's stored mode to the card again. The stored modes themselves do not
        // change.
        xPanel.setSignalMode(xPanel.getSignalMode());
        yPanel.setSignalMode(yPanel.getSignalMode());
    }
}
