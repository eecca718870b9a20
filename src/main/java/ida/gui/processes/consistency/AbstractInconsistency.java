/*
 * Holds the bean and property key shared by every inconsistency kind and tracks two flags: whether
 * the user chose automatic correction, and whether a correction already succeeded. Subclasses
 * supply the description, the correction itself and whether correction is possible, and that
 * availability also sets the initial choice.
 */
package ida.gui.processes.consistency;

import ida.data.BeanPartTranslationKeys;
import ida.data.IDABean;
import ida.properties.PropertyKey;

public abstract class AbstractInconsistency implements Inconsistency {
    protected final IDABean bean;
    protected final PropertyKey<?> key;
    protected boolean autoCorrectionChosen;
    protected boolean corrected = false;

    public AbstractInconsistency(IDABean bean, PropertyKey<?> key) {
        this.bean = bean;
        this.key = key;
        // Calls the subclass's availability check, so correctable problems start out chosen; it
        // runs before any subclass field initializer.
        this.autoCorrectionChosen = isAutomaticCorrectionAvailable();
    }

    @Override
    public IDABean getBean() {
        return bean;
    }

    @Override
    public PropertyKey<?> getKey() {
        return key;
    }

    @Override
    public void setAutomaticCorrectionChosen(boolean chosen) {
        this.autoCorrectionChosen = chosen;
    }

    @Override
    public boolean isAutomaticCorrectionChosen() {
        // A corrected problem never reports itself as chosen, so it is not corrected twice.
        return autoCorrectionChosen && !corrected;
    }

    @Override
    public boolean isCorrected() {
        return corrected;
    }

    @Override
    public String getPartName() {
        if (key != null) {
            return key.getNameStr();
        }
        return BeanPartTranslationKeys.PHOTOS_NAME.getTranslation();
    }
}
