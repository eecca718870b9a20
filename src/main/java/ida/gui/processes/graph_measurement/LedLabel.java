package ida.gui.processes.graph_measurement;

import ida.io.ik220.LedMode;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import tf.base.Trans;

/**
 * The label showing a small LED. The color of the led is defined by {@link LedMode} class. The
 * bright green color represents {@code LedMode.ON}, a darker green represents {@code LedMode.OFF}
 * and the gray color represents an unknown state.
 */
public class LedLabel extends JLabel {

    /**
     * {@code Trans: ledState} In the tool tip. %s represents the led name.
     */
    private static final Trans LED_OF_COMPONENT = new Trans("LED_OF_COMPONENT", "LED von %s");

    /**
     * {@code Trans: ledState} Tool tip of the led label on the unknown state.
     */
    private static final Trans UNKNOWN = new Trans("UNKNOWN", "Unbekannt");

    private static final long serialVersionUID = 1L;

    /**
     * The color for the state of the led to show as ON.
     */
    private static final Color LED_ON = Color.green;

    /**
     * The color for the state of the led to show as OFF.
     */
    private static final Color LED_OFF = new Color(100, 200, 100);

    /**
     * The color for the unknown state.
     */
    private static final Color LED_UNKNOWN = Color.GRAY;

    /**
     * The name of this label.
     */
    private String name;

    /**
     * The state of the LED.
     */
    private LedMode ledState = null;

    /**
     * Creates an LEd label.
     *
     * @param name the name of this label
     */
    public LedLabel(String name) {
        // The name is then replaced by its LED_OF_COMPONENT translation, which starts every tool
        // tip.
        this.name = name;

        // Set to LED_OF_COMPONENT
        this.name = LED_OF_COMPONENT.getTranslation(name);
        setBorder(BorderFactory.createLineBorder(Color.black));
        // Fixed 15x15 size. The only text ever shown is the single letter "B".
        int w = 15;
        int h = 15;
        Dimension d = new Dimension(w, h);
        setPreferredSize(d);
        setOpaque(true);
        setBackground(LED_OFF);
        // The state is still null here, so update replaces the LED_OFF background with gray.
        update();
    }

    public void setLedState(LedMode state) {
        this.ledState = state;
        update();
    }

    /**
     * Updates the state
     */
    public void update() {
        String text = "";
        Color color = LED_UNKNOWN;
        // A null state keeps gray with no text. BLINK is not animated; it shows the ON color with
        // "B". Any LedMode not listed also stays gray.
        if (ledState != null) {
            switch (ledState) {
                case ON:
                    color = LED_ON;
                    break;
                case OFF:
                    color = LED_OFF;
                    break;
                case BLINK:
                    color = LED_ON;
                    text = "B";
                    break;
            }

        }
        setText(text);

        // Set to UNKNOWN
        String state = (ledState != null) ? ledState.toString() : UNKNOWN.getTranslation();
        // With the default texts this gives, for example, "LED von X:ON", or the UNKNOWN text
        // while no state is set.
        setToolTipText(name + ":" + state);

        setBackground(color);
    }
}
