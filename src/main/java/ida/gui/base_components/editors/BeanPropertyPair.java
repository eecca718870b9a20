/*
 * Holds a label and its matching edit component together as two public final fields.
 */
package ida.gui.base_components.editors;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class BeanPropertyPair {
    public final JLabel		label;
    public final JComponent	editComp;

    public BeanPropertyPair(JLabel label, JComponent editComp) {
        this.label = label;
        this.editComp = editComp;
    }
}
