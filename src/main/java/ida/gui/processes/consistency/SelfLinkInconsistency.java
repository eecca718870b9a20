/*
 * Reports a bean property that links to the bean itself. checkSelfLink creates one when the linked
 * bean is the same instance as b. idx is the position in an array-valued property, or -1 for a
 * single link. Correction removes the offending array entry or clears the single value, then saves
 * the bean's properties.
 */
package ida.gui.processes.consistency;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.io.persistence.BacklinkSupport;
import ida.io.persistence.PersistenceMakros;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import tf.base.Trans;

public class SelfLinkInconsistency extends AbstractInconsistency
{
    public static final Trans SELF_LINK = new Trans("SELF_LINK", "Selbstverlinkung");
    
    /**
     * Position of the self-link in an array value; -1 marks a single-link property.
     */
    private final int         idx;
    
    public SelfLinkInconsistency(IDABean bean, PropertyKey<?> key, int idx)
    {
        super(bean, key);
        this.idx = idx;
    }
    
    @Override
    public String getDescription()
    {
        return SELF_LINK.getTranslation();
    }
    
    @Override
    public boolean isAutomaticCorrectionAvailable()
    {
        return true;
    }
    
    @Override
    public boolean performCorrection()
    {
        // A row that is already corrected reports success without reading or saving the bean
        // again.
        if (corrected) return true;
        Object val = bean.getPropertyValue(key, false);
        Object newVal = null;
        if (idx != -1)
        {
            Object[] valArr = (Object[]) val;
            int removeAt = idx;
            // If the entry at idx is out of range or no longer a self-link, the first entry that
            // still links to the bean is removed instead. Otherwise nothing changes.
            if (valArr.length <= idx || !containsSelflink(valArr[idx]))
            {
                // For example, with [X, self, Y] and a stale idx of 2, the scan finds index 1 and
                // removes that entry.
                removeAt = -1;
                for (int i = 0; i < valArr.length; i++)
                {
                    if (containsSelflink(valArr[i]))
                    {
                        removeAt = i;
                        break;
                    }
                }
                if (removeAt == -1) return false;
            }
            // newVal becomes the array returned by removeIdx for the chosen position.
            newVal = DataConsistencyCheck.removeIdx((Object[]) val, removeAt);
        }
        else
        {
            // For a single link, the value is cleared only while it still resolves to this bean;
            // newVal stays null.
            if (!containsSelflink(val)) return false;
        }
        // For a single link this writes null, which removes the link.
        bean.setPropertyValue(key, newVal);
        corrected = PersistenceMakros.getInstance().saveBean(bean, false, BeanPart.PROPERTIES);
        return corrected;
    }
    
    private boolean containsSelflink(Object object)
    {
        IDABean bean = BacklinkSupport.getBean(object);
        // Uses identity, not equals, so only the very same instance counts as a self-link.
        return bean == this.bean;
    }
    
    public static Inconsistency checkSelfLink(IDABean linkedBean, IDABean b, PropertyGroup g,
                                              PropertyKey<?> k, Object value, int idx)
    {
        // The check is by identity, so a distinct instance that is equal to b is not reported.
        if (linkedBean == b) return new SelfLinkInconsistency(b, k, idx);
        return null;
    }
    
}
