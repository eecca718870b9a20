/*
 * Opens a property group editor over the application's main frame, where the edited bean is the
 * array of groups itself and saving writes each group to its file. The constructors chain down to
 * the widest one, which sets the icon, modality and size and, unless told otherwise, shows the
 * dialog right away.
 */
package ida.gui.base_components.editors;

import ida.base.gui.basement.WindowTools;
import ida.core.Application;
import ida.data.IDABean;
import ida.gui.basement.MainFrame;
import ida.properties.PropertyGroup;

import java.awt.Dimension;
import java.util.Set;

import javax.swing.ImageIcon;

public class DefaultPropertyGroupEditorDialog extends AbstractPropertyGroupEditorDialog<PropertyGroup[]> {

    private static final long serialVersionUID = 1L;

    public DefaultPropertyGroupEditorDialog(ImageIcon icon, String title, PropertyGroup... groups) {
        this(false, icon, title, groups);
    }

    public DefaultPropertyGroupEditorDialog(boolean modal, ImageIcon icon, String title, PropertyGroup... groups) {
        this(true, modal, icon, title, groups);
    }

    public DefaultPropertyGroupEditorDialog(boolean setVisible, boolean modal, ImageIcon icon, String title, PropertyGroup... groups) {
        // One group is laid out as a vertical box, and several groups as tasks.
        super(Application.getApp().getMainFrame(), groups, false, groups.length == 1 ? PropertyGroupsEditorPanel.PropertyGroupLayout.BoxY : PropertyGroupsEditorPanel.PropertyGroupLayout.Tasks, title);
        setBean(groups);
        if (icon != null) {
            setIconImage(icon.getImage());
        }
        setResizable(true);
        // Modality is set before the dialog is shown, because setVisible on a modal dialog blocks
        // until the dialog closes.
        setModal(modal);
        init();
        if (setVisible) {
            setVisible(true);
        }
    }

    private void init() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        pack();
        Dimension packedSize = getSize();
        MainFrame mainFrame = Application.getApp().getMainFrame();
        int mainWidth = mainFrame != null ? mainFrame.getWidth() : 1200;
        // The width is at least the packed width, widens to the main frame width minus 50, and is
        // capped at 1000. Example: packed 600 and main 1200 give max(600, 1150) = 1150, which is
        // capped to 1000; without a main frame, 1200 is assumed.
        int width = Math.min(1000, Math.max(packedSize.width, mainWidth - 50));
        Dimension newSize = new Dimension(width, packedSize.height);
        setPreferredSize(newSize);
        setSize(newSize);
        WindowTools.centerWindow(this, 0.5, 0.75);
    }

    @Override
    public Set<IDABean> saveToBeans() { return null; }

    @Override
    public boolean saveToPersistence(PropertyGroup[] beans) {
        boolean errors = false;
        // Every group is saved even after a failure, and the result is false if any group failed.
        for (PropertyGroup pg : beans) {
            if (!pg.saveToFile()) {
                errors = true;
            }
        }
        return !errors;
    }

}
