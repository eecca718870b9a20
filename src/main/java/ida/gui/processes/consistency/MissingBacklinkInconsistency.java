/*
 * Describes a link on a bean whose target lacks the matching reverse link. checkMissingBacklink
 * builds a Backlinker for the key and bean and lets it search for changes between the current
 * value and a value derived from idx. It yields an inconsistency only when changes are found and
 * checkRelevantInconsistency keeps the result. Correction passes that single Backlinker to
 * BacklinkSupport.performBacklinks, and the description, built from the first target bean, is
 * cached.
 */
package ida.gui.processes.consistency;

import ida.data.IDABean;
import ida.io.persistence.BacklinkSupport;
import ida.io.persistence.Backlinker;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import java.util.ArrayList;
import java.util.List;

import tf.base.Trans;

public class MissingBacklinkInconsistency extends AbstractInconsistency
{
    public static final Trans MISSING_BACKLINK = new Trans("MISSING_BACKLINK", "Fehlende Rückverlinkung/einseitiger Link nach %s (Feld:%s)");
    
    private final Backlinker bl;
    
    /**
     * Cached description, null until the first call to getDescription.
     */
    private String           desc;
    
    public MissingBacklinkInconsistency(IDABean bean, PropertyKey<?> key, Backlinker bl)
    {
        super(bean, key);
        this.bl = bl;
    }
    
    @Override
    public String getDescription()
    {
        if (desc == null)
        {
            // Only the first target bean is used; with no targets, next() throws
            // NoSuchElementException.
            IDABean target = bl.getTargetBeans().iterator().next();
            desc = MISSING_BACKLINK.getTranslation(target.getDisplayName(),
                                                           bl.getTargetKey(target).getName()
                                                             .getTranslation());
        }
        return desc;
    }
    
    @Override
    public boolean isAutomaticCorrectionAvailable()
    {
        return true;
    }
    
    @Override
    public boolean performCorrection()
    {
        // A row that is already corrected reports success without running the backlinks again.
        if (isCorrected()) return true;
        List<Backlinker> blList = new ArrayList<Backlinker>(1);
        blList.add(bl);
        // The result of performBacklinks becomes the corrected flag and the return value.
        corrected = BacklinkSupport.performBacklinks(blList, false);
        return corrected;
    }
    
    public Backlinker getBacklinker()
    {
        return this.bl;
    }
    
    public static Inconsistency checkMissingBacklink(IDABean linkedBean, IDABean b,
                                                     PropertyGroup g, PropertyKey<?> k,
                                                     Object value, int idx)
    {
        // A key with no backlink definition can't have a missing backlink, so no inconsistency is
        // reported.
        if (k.getBacklink() == null) return null;
        Backlinker bl = new Backlinker(k, b);
        // The value is read from b itself rather than taken from the value parameter. The
        // signature matches SelfLinkInconsistency.checkSelfLink.
        Object nv = b.getPropertyValue(k, false);
        Object ov = null;
        // Only for an array value with a real index is ov set, to the result of
        // DataConsistencyCheck.removeIdx for idx. Otherwise ov stays null and searchChanges
        // compares the whole value against null.
        if (nv.getClass().isArray() && idx != -1)
            ov = DataConsistencyCheck.removeIdx((Object[]) nv, idx);
        bl.searchChanges(nv, ov);
        if (bl != null && bl.containsChanges())
        {
            MissingBacklinkInconsistency mbl = new MissingBacklinkInconsistency(b, k, bl);
            if (checkRelevantInconsistency(mbl)) return mbl;
        }
        return null;
    }
    
    private static boolean checkRelevantInconsistency(MissingBacklinkInconsistency mbl)
    {
        // An inconsistency is irrelevant if this key is a link list,
        // its backlink is a single link and that single link already
        // points to a bean.
        if (!mbl.getKey().getPropertyClass().isArray()) return true;
        // Like getDescription, this checks only the first target bean and its key.
        Backlinker bl = mbl.getBacklinker();
        IDABean target = bl.getTargetBeans().iterator().next();
        PropertyKey<?> tkey = bl.getTargetKey(target);
        if (tkey.getPropertyClass().isArray()) return true;
        Object targetVal = target.getPropertyValue(tkey, false);
        // An empty single link on the target still counts as relevant. Only a target value that
        // BacklinkSupport.getBean resolves to a bean makes the inconsistency irrelevant.
        if (targetVal == null) return true;
        return null == BacklinkSupport.getBean(targetVal);
    }
}
