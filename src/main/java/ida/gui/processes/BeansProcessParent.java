package ida.gui.processes;

import java.awt.Container;

import javax.swing.ImageIcon;

/**
 * Interface für alle übergeordneten Elemente für BeansProcess'. Ermöglicht einem BP den Zugriff auf Informationen
 * und Methodendurchfürungen auf die übergeordnete Komponente, in der der BP dargestellt wird.
 *
 */
public interface BeansProcessParent {
    /**
     * Setzt den "Ziel"-Container für den BeansProcess. Dieser selbst kann nun in dem Frame/Tab
     * dargestellt werden.
     * @param processPane, der "Ziel"-Container
     * @param icon Icon des BP
     * @param toolTipText TooltipText des BP
     * @param title Title des BP
     */
    void setProcessPane(Container processPane, ImageIcon icon, String toolTipText, String title);

    /**
     * Stellt diejenige Komponente dar, in der der BP dargestellt werden kann.
     * @return Container, in dem der BP dargestellt werden kann
     */
    public Container getProcessPane();
}
