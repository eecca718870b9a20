/*
 * Attaches a context menu to one text component: when a mouse release is the platform's popup
 * trigger, a menu with cut, copy and paste entries appears at the pointer. The menu is built once
 * on first use and then reused. Each entry's action calls the matching clipboard method of that
 * same text component.
 */
package ida.gui.base_components.editors;

import ida.base.IDAIcons;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import tf.base.Trans;

/**
 * This class implements a copy-n-paste context menu for JTextComponents. It pops up a context menu with items for cutting, copying and pasting text, when the user makes a rightclick.
 * 
 * 
 */
public class CopyAndPastePopupListener extends MouseAdapter {

    private final JTextComponent text;

    /**
     * Null until the first popup, then created by getJPopupMenu.
     */
    private JPopupMenu jPopupMenu;

    private final static Trans CUT = new Trans("CUT", "Ausschneiden");

    private final static Trans COPY = new Trans("COPY", "Kopieren");

    private final static Trans PASTE = new Trans("PASTE", "Einfügen");

    /**
     * Creates a new CopyAndPastePopupListener
     * 
     * @param text
     *            The JTextComponent to use with this listener
     */
    public CopyAndPastePopupListener(JTextComponent text) {
        this.text = text;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            JPopupMenu popup = getJPopupMenu();
            // The coordinates come from the event and are relative to its source, so the listener
            // must be added to the same text component for the menu to appear at the pointer.
            popup.show(text, e.getX(), e.getY());
        }
    }

    /**
     * Builds the menu lazily; later calls return the same instance, so text, icons and
     * accelerators are set only once.
     */
    private JPopupMenu getJPopupMenu() {
        if (jPopupMenu == null) {
            jPopupMenu = new JPopupMenu();

            // The actions have no name or icon of their own, so each item gets its translated text
            // and its icon afterwards.
            JMenuItem cut = new JMenuItem(new CutAction());
            cut.setText(CUT.getTranslation());
            cut.setIcon(IDAIcons.getIcon("cut.png"));
            cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
            jPopupMenu.add(cut);
            JMenuItem copy = new JMenuItem(new CopyAction());
            copy.setText(COPY.getTranslation());
            copy.setIcon(IDAIcons.getIcon("copy.png"));
            copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
            jPopupMenu.add(copy);
            JMenuItem paste = new JMenuItem(new PasteAction());
            paste.setText(PASTE.getTranslation());
            paste.setIcon(IDAIcons.getIcon("paste.png"));
            paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
            jPopupMenu.add(paste);
        }

        return jPopupMenu;
    }

    private class CopyAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            text.copy();
        }
    }

    private class CutAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            text.cut();
        }
    }

    private class PasteAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            text.paste();
        }
    }

}
