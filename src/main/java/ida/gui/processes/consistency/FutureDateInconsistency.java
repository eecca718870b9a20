/*
 * Reports a date value that lies after the current time. For the last-change and creation-date
 * properties it also corrects the value by setting it to now and saving the bean's properties.
 * checkFutureDate is the per-value entry point, and getDateFrom extracts a date from the several
 * value types the check accepts.
 */
package ida.gui.processes.consistency;

import ida.core.IDADateFormats;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.IDADate;
import ida.io.persistence.PersistenceMakros;
import ida.properties.PropertyKey;

import java.util.Calendar;
import java.util.Date;

import tf.base.Trans;

public class FutureDateInconsistency extends AbstractInconsistency {

    public static final Trans DATE_IN_FUTURE = new Trans("DATE_IN_FUTURE", "Datum %s liegt in der Zukunft");
    private final Date date;

    public FutureDateInconsistency(IDABean bean, PropertyKey<?> key, Date d) {
        super(bean, key);
        this.date = d;
    }

    private String desc = null;

    @Override
    public String getDescription() {
        if (desc == null) {
            // Built on first use from the user's date format and then cached.
            desc = DATE_IN_FUTURE.getTranslation(IDADateFormats.getUserDateFormat().format(date));
        }
        return desc;
    }

    @Override
    public boolean performCorrection() {
        if (corrected) {
            return true;
        }
        // Only a value stored as IDADate can be rewritten; other types report failure. The
        // corrected flag takes the save result, so a failed save can be retried and a successful
        // one makes later calls return true at once.
        Object val = bean.getPropertyValue(key, false);
        if (!(val instanceof IDADate)) {
            return false;
        }
        IDADate dateValue = (IDADate) val;
        dateValue.setDate(new Date());
        bean.setPropertyValue(key, dateValue);
        return corrected = PersistenceMakros.getInstance().saveBean(bean, false, new BeanPart[]{BeanPart.PROPERTIES});
    }

    /**
     * These initializers run after the superclass constructor, which already calls
     * isAutomaticCorrectionAvailable, so the value cached there is reset to null and computed
     * again on the next call.
     */
    private Boolean autoCorrectionAvailable = null;

    @Override
    public boolean isAutomaticCorrectionAvailable() {
        if (autoCorrectionAvailable == null) {
            String pn = key.getPropertyName();
            autoCorrectionAvailable = pn.equals("LAST_CHANGE") || pn.equals("CREATION_DATE");
        }
        return autoCorrectionAvailable;
    }

    public static Inconsistency checkFutureDate(IDABean bean, PropertyKey<?> key, Object value) {
        Date date = getDateFrom(value);
        if (date == null) {
            return null;
        }
        Date now = new Date();
        // Only a date strictly after the moment of the check counts.
        if (date != null && date.compareTo(now) > 0) {
            return new FutureDateInconsistency(bean, key, date);
        }
        return null;
    }

    public static Date getDateFrom(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        if (value instanceof IDADate) {
            Calendar calendar = ((IDADate) value).getDate();
            if (calendar == null) {
                return null;
            }
            return calendar.getTime();
        }

        // Combined values yield the first date found among their parts, searched recursively.
        if (value instanceof CombinedIDAProperty) {
            CombinedIDAProperty combined = (CombinedIDAProperty) value;
            for (Object val : combined.getValues()) {
                Date f = getDateFrom(val);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
