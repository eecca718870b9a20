package ida.gui.processes;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.tools.valedit.ValidatableContainer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Ein Prozess, der auf IDABeans ausgeführt werden kann.
 * Z.B. Vergleich zweier Instrumente, Ansicht der Geschichte einer Messreihe, Daten-Export, etc.
 */
public interface BeansProcess<B extends IDABean> {
    /**
     * Starten des Process.
     * Läuft asynchron und öffnet ein JFrame meistens.
     * Kann aber auch schon vorher abgeschlossen sein und gar nichts tun, da nicht passende
     * Instrumente oder Vorbedingungen nicht erfüllt sind.
     * Soll entweder Container oder Null zurückgeben.
     * Wird event. im parent-Container gebraucht.
     * @param beans die Beans, auf denen der Process ausgeführt werden soll
     * @return event. Container, von dem aus der BP interagiert
     */
    JComponent callProcess(B[] beans);

    /**
     * Mit diesem Methodenkall wird der BP darauf hingewiesen, welches Interface vor ihm steht und somit
     * der Zugriff ermöglicht.
     * @param parent
     */
    void setParent(BeansProcessParent parent);

    /**
     * @return Icon, das zum darstellen des BeansProcesses genutzt wird
     */
    ImageIcon getImageIcon();

    /**
     * @return Beschreibung der Funktion dieses BeansProcesses
     */
    String getToolTipText();

    /**
     * @return Titel des Processes
     */
    String getTitle();
    
    /**
     * @return Container, in dem der BeansProcess gehalten wird
     */
    public ValidatableContainer getParentValidatableContainer();

    /**
     * The bean parts this process relies on, e.g. photos for the photo comparison or measured
     * values for the protocol export.
     */
    public BeanPart[] getNecessaryBeanParts();

}
