package ida.gui.processes.graph_measurement;

import hp.IK220;

import ida.base.IDAIcons;
import ida.io.ik220.IK220Makros;
import ida.io.ik220.LedMode;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import tf.base.Trans;

/**
 * Panels which are showing the status of one axis of the IK220 card.
 */
public class AxPanel extends JPanel implements ActionListener {
    /**
     * {@code Trans: ledState} The label in front of the possible signal modes.
     */
    private static final Trans SIGNAL = new Trans("SIGNAL", "Signal: ");

    /**
     * The format to show the last measured value.
     */
    private static final DecimalFormat format = new DecimalFormat("#.###");

    /**
     * {@code Trans: ledState} The tool tip of this axis panel.
     */
    private static final Trans AXIS_TOOL_TIP = new Trans("ADDRESS", "%s auf Addresse %s");

    /**
     * {@code Trans: ledState} Tool tip of the text filed to show the last value of the service.
     */
    private static final Trans LAST_VALUE_OF = new Trans("LAST_VALUE_OF",
            "Letzter Wert von %s");

    private static final long serialVersionUID = 1L;

    /**
     * The action command to open the settings popup.
     */
    private static final String SETTINGS_ACTION_COMMAND = "settings";

    /**
     * The action command for the settings of signal mode.
     */
    private static final String SIGNAL_ACTION_COMMAND = "signal";

    /**
     * The text filed to show the last measured value.
     */
    private JTextField valueField;
    /**
     * The own lead label.
     */
    private final LedLabel ledLabel;
    /**
     * The label showing the name of the axis.
     */
    private JLabel nameLabel;

    /**
     * The settings panel to show in a popup.
     */
    private JPanel settingsPanel;

    /**
     * The name of the axis.
     */
    private final String name;

    /**
     * The settings button.
     */
    private final JButton settingsButton;

    /**
     * The reference to a IK220 object.
     */
    private final IK220 ik220;

    /**
     * The axis number
     */
    private final int axNumber;

    /**
     * The signal mode the axis currently is an.
     */
    private IK220SignalMode signalMode;
    /**
     * The opened popup if there is one. Otherwise null.
     */
    private Popup popup;

    /**
     * The check box to set the signal mode.
     */
    private JComboBox<IK220SignalMode> signalCheckbox;

    /**
     * Constructor.
     *
     * @param card the ik220 object
     * @param mode the signal mode to set
     * @param ax   the axis number
     * @param name the name of this axis
     */
    public AxPanel(IK220 card, IK220SignalMode mode, int ax, String name) {
        // name is assigned first because getValueField, called further down, reads it for the
        // value field's tool tip.
        this.name = name;
        this.ik220 = card;
        this.axNumber = ax;

        nameLabel = new JLabel(" " + name + " ");
        // Layout
        double[] cols = {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 20};
        // The first row is a fixed 20 pixels high and holds the LED, the name and the button. The
        // value field in the second row spans all four columns ("0,1,3,1").
        double[] rows = {20, TableLayout.PREFERRED};
        setLayout(new TableLayout(new double[][]{cols, rows}));

        // Components
        ledLabel = new LedLabel(name);

        settingsButton = new JButton(IDAIcons.getIconJLF("Preferences16"));
        settingsButton.setActionCommand(SETTINGS_ACTION_COMMAND);

        add(ledLabel, "0,0");
        add(nameLabel, "2,0");
        add(settingsButton, "3,0");
        add(getValueField(), "0,1,3,1");

        // The listener has to be registered before the first click. setSignalMode also builds the
        // combo box, which registers this panel as its own listener.
        settingsButton.addActionListener(this);

        // Writes the initial mode to the card, so every new panel configures its axis on the
        // hardware right away.
        setSignalMode(mode);
    }

    /**
     * The tool tip reuses the padded name label text. Only the bits in ADDRESS_MASK are shown, as
     * uppercase hex: a masked value of 6699 shows as "1A2B". A null address cannot be unboxed.
     */
    public void setAddress(Long address) {
        // Set the tool tip AXIS_TOOL_TIP
        nameLabel.setToolTipText(AXIS_TOOL_TIP.getTranslation(nameLabel.getText(),
                Long.toHexString(IK220Makros.ADDRESS_MASK.longValue() & address).toUpperCase()));
    }

    /**
     * Returns the text field to show the last measured value.
     *
     * @return the text field
     */
    private JTextField getValueField() {
        if (valueField == null) {
            valueField = new JTextField();
            valueField.setEditable(false);

            // Set to LAST_VALUE_OF
            valueField.setToolTipText(LAST_VALUE_OF.getTranslation(name));
        }

        return valueField;
    }

    /**
     * Sets the led of this label.
     *
     * @param state the state of the led
     */
    public void setLedState(LedMode state) {
        ledLabel.setLedState(state);
    }

    /**
     * Sets the value of this panel.
     *
     * @param value value to set or null.
     */
    public void setValue(Double value) {
        // A null value shows "-". Otherwise at most three decimals, without trailing zeros:
        // 1.23456 shows as "1.235" and 2.0 as "2".
        getValueField().setText((value != null) ? format.format(value) : "-");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String ac = e.getActionCommand();
        // The button toggles the popup. Hiding it also drops the reference, so the next click
        // builds a new popup at the button's current screen position.
        if (ac.equals(SETTINGS_ACTION_COMMAND)) {
            if (popup != null) {
                popup.hide();
                popup = null;
            } else {
                getPopup().show();
            }

            return;
        }

        if (ac.equals(SIGNAL_ACTION_COMMAND)) {
            Object selected = signalCheckbox.getSelectedItem();
            // An empty selection leaves the current mode unchanged.
            if (selected == null) {
                return;
            }

            IK220SignalMode m = (IK220SignalMode) selected;
            setSignalMode(m);
        }

    }

    public IK220SignalMode getSignalMode() {
        return signalMode;
    }

    public void setSignalMode(IK220SignalMode signalMode) {
        this.signalMode = signalMode;
        // Selecting the item fires the combo box's action event. That reaches actionPerformed,
        // which calls this method again with the same mode.
        getSignalCheckBox().setSelectedItem(signalMode);
        try {
            // Writes the mode's value to parameter 2 of this axis. If the native IK220 library is
            // not loaded, the call throws UnsatisfiedLinkError. The mode then stays stored and
            // selected without reaching the card.
            ik220.IK220WritePar(axNumber, 2, signalMode.getParamVal());
        } catch (UnsatisfiedLinkError e) {
        }
    }

    /**
     * Returns the popup to show settings. The popup is created if necessary.
     *
     * @return the popup to show
     */
    private Popup getPopup() {
        if (popup == null) {
            Dimension ps = getSettingsPanel().getPreferredSize();
            // getLocationOnScreen only works while the button is showing on screen.
            Point buttonLoc = settingsButton.getLocationOnScreen();
            // Aligns the popup's right edge with the button's right edge and its bottom with the
            // button's top. Example: a button at (500,300), 20 wide, with a 120x40 panel gives
            // x=400, y=260.
            int x = (int) buttonLoc.getX() - ps.width + settingsButton.getWidth();
            int y = (int) buttonLoc.getY() - ps.height;
            popup = PopupFactory.getSharedInstance().getPopup(getWindowAcestor(),
                    getSettingsPanel(), x, y);
        }

        return popup;
    }

    /**
     * Returns the first window ancestor of this component.
     *
     * @return first window of this component
     */
    private Window getWindowAcestor() {
        // Walks up the parent chain. Returns null if the panel is not inside a window.
        Component c = this;
        while (c != null) {
            if (c instanceof Window) {
                return (Window) c;
            }

            c = c.getParent();
        }
        return null;
    }

    /**
     * Returns the panel which contains the settings for signal.
     *
     * @return the settings panel
     */
    private JPanel getSettingsPanel() {
        if (settingsPanel == null) {
            settingsPanel = new JPanel();
            settingsPanel.setOpaque(true);
            settingsPanel.setBackground(Color.white);
            settingsPanel.setBorder(BorderFactory.createLineBorder(Color.black));

            // Layout
            double[] cols = {TableLayout.PREFERRED, TableLayout.PREFERRED};
            double[] rows = {TableLayout.PREFERRED};
            settingsPanel.setLayout(new TableLayout(new double[][]{cols, rows}));

            JLabel signalLabel = new JLabel(SIGNAL.getTranslation());
            settingsPanel.add(signalLabel, "0,0");
            settingsPanel.add(getSignalCheckBox(), "1,0");
        }

        return settingsPanel;
    }

    /**
     * Returns a check box to set the signal. This check box contains all available signal modes
     * defined by {@link IK220SignalMode}.
     *
     * @return the signal check box
     */
    private JComboBox<IK220SignalMode> getSignalCheckBox() {
        if (signalCheckbox == null) {
            // Lists every IK220SignalMode constant. The entries show their display name through
            // toString.
            signalCheckbox = new JComboBox<>(IK220SignalMode.values());
            signalCheckbox.setActionCommand(SIGNAL_ACTION_COMMAND);
            signalCheckbox.addActionListener(this);
        }

        return signalCheckbox;
    }
}
