/*
 * Base tile for the photo category view: fixed size, raised bevel border, a highlight while the
 * mouse is over it, and no value of its own for the editor framework.
 */
package ida.gui.open_beans.photo_album;

import ida.base.gui.ColorHelper;
import ida.gui.tools.valedit.editors.VJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;

public abstract class CategoryPanel extends VJPanel implements MouseListener {

    /**
     * Serialization-ID.
     *
     */
    private static final long serialVersionUID = 1L;

    public static final Color colorNone = ColorHelper.getBackground();

    /**
     * Background to restore when the mouse leaves; mouseEntered overwrites it each time.
     */
    protected Color colorUnselected = colorNone;

    public CategoryPanel(Dimension size) {
        super();
        setForeground(Color.black);
        // A null size falls back to 200 by 80, which is used as both the preferred and the minimum
        // size.
        if (size == null) {
            size = new Dimension(200, 80);
        }
        setPreferredSize(size);
        setMinimumSize(size);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        setBackground(colorNone);
        addMouseListener(this);
        setOpaque(true);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // The current background is captured on entry, so a colour a subclass set before hovering
        // comes back on exit.
        colorUnselected = getBackground();
        setBackground(ColorHelper.getSelectionBackground1());
    }

    @Override
    public void mouseExited(MouseEvent e) {
        setBackground(colorUnselected);
    }

    @Override
    public void setVal(Object o) {
        // No setting possible
    }

    @Override
    public Object getVal() {
        // No value possible
        return null;
    }

    @Override
    public JComponent getMainComponent() {
        return this;
    }
}
