/*
 * Reports a BeanLink whose target could not be resolved, identified by its database id, with an
 * optional suggested bean. Automatic correction exists only with a suggestion: the link is pointed
 * at that bean, takes its display name as text, and the bean is saved unless Env.TEST_RUN is set.
 */
package ida.gui.processes.consistency;

import ida.base.Env;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.links.BeanLink;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.properties.PropertyKey;

import tf.base.Trans;

public class UnresolvedLinkInconsistency extends AbstractInconsistency
{
    private static final Trans UNRESOLVED_LINK = new Trans("UNRESOLVED_LINK", "Unaufgelöster Link nach %s");
    private static final Trans CORRECT_LINK_IS = new Trans("CORRECT_LINK_IS", " (wahrscheinlich gemeint: %s)");
    
    private final BeanLink<?>   bl;
    private final IDABean       correctLink;
    
    public UnresolvedLinkInconsistency(IDABean bean, PropertyKey<?> key, BeanLink<?> bl,
                                       IDABean correctLink)
    {
        super(bean, key);
        this.bl = bl;
        this.correctLink = correctLink;
    }
    
    @Override
    public String getDescription()
    {
        // The text is the unresolved id from bl, followed by the suggestion's id from
        // IDSeparator.getDBID when a suggestion exists.
        StringBuilder sb = new StringBuilder(UNRESOLVED_LINK.getTranslation(bl.getDBID()));
        if (correctLink != null)
            sb.append(CORRECT_LINK_IS.getTranslation(IDSeparator.getDBID(correctLink)));
        return sb.toString();
    }
    
    @Override
    public boolean performCorrection()
    {
        // Without a suggestion there is nothing to link to, so the correction fails.
        if (correctLink == null) return false;
        // The link object is changed in place, and no earlier corrected state is checked, so a
        // repeated call changes and saves it again.
        bl.setBean2(correctLink);
        bl.setText(correctLink.getDisplayName());
        // In a test run the change stays in memory and counts as corrected without being saved.
        if (!Env.TEST_RUN)
        {
            PersistenceMakros pm = PersistenceMakros.getInstance();
            corrected = pm.saveBean(bean, false, BeanPart.PROPERTIES);
        }
        else
            corrected = true;
        return corrected;
    }
    
    @Override
    public boolean isAutomaticCorrectionAvailable()
    {
        return correctLink != null;
    }
}
