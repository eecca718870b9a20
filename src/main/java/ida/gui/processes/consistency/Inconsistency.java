package ida.gui.processes.consistency;

import ida.data.IDABean;
import ida.properties.PropertyKey;

/**
 * One problem found by the consistency check, along with whether the user chose it for automatic
 * correction and whether it has been corrected.
 */
public interface Inconsistency {

    /**
     * @return The Bean containing the problem.
     */
    IDABean getBean();

    /**
     * @return The key which field contains the inconsistency.
     */
    PropertyKey<?> getKey();

    /**
     * @return A short description of the problem.
     */
    String getDescription();

    /**
     * Perform automatic correction of this problem, if any.
     *
     * @return True if successful.
     */
    boolean performCorrection();

    /**
     * @return True if this problem can be corrected automatically.
     */
    boolean isAutomaticCorrectionAvailable();

    /**
     * Marks or unmarks this problem for automatic correction.
     */
    void setAutomaticCorrectionChosen(boolean chosen);

    boolean isAutomaticCorrectionChosen();

    boolean isCorrected();

    /**
     * Display name of the affected part.
     */
    String getPartName();
}
