package ida.gui.base_components.editors;

import ida.base.gui.ColorHelper;

import javax.swing.JPanel;

/**
 * This class creates an opaque panel whose background is in a slightly different color than the neighbouring interface elements
 * 
 * 
 */
class BorderedPropertyEditPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public BorderedPropertyEditPanel() {
        setOpaque(true);
        // The offset of 20 from the common background sets the panel apart from its neighbouring
        // elements.
        setBackground(ColorHelper.changeRGB(ColorHelper.getBackground(), 20));
        setName("borderedPropertyEditPanel");
    }

}
