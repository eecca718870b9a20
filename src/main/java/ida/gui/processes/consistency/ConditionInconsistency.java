/*
 * Reports a property value that breaks the condition attached to its key. For keys without a
 * condition, it reports a calendar interval whose begin lies after its end. checkConditions is the
 * entry point used per value and returns null when nothing is wrong. These problems have no
 * automatic correction, so the inherited choice flag starts false.
 */
package ida.gui.processes.consistency;

import ida.data.IDABean;
import ida.data.properties.CalendarInterval;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.IDADate;
import ida.expressions.Condition;
import ida.io.persistence.BacklinkSupport;
import ida.properties.PropertyKey;

import tf.base.Trans;

public class ConditionInconsistency extends AbstractInconsistency {
    private static final Trans CALENDAR_INTERVAL_CONDITION_ERROR = new Trans("CALENDAR_INTERVAL_CONDITION_ERROR", "In einem Zeitintervall liegt das Anfangsdatum %s später als das Enddatum %s");

    private final String description;

    public ConditionInconsistency(IDABean bean, PropertyKey<?> key, String description) {
        super(bean, key);
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean performCorrection() {
        // No auto correction.
        return false;
    }

    @Override
    public boolean isAutomaticCorrectionAvailable() {
        // No auto correction.
        return false;
    }

    /**
     * A key with a condition is judged only by that condition; the interval check runs only when
     * the key has none. The condition gets the checked bean as source and the bean the value links
     * to as target before evaluation, and its own error message becomes the description.
     */
    public static ConditionInconsistency checkConditions(IDABean bean, PropertyKey<?> key, Object value) {
        Condition condition = key.getCondition();
        if (condition == null) {
            return checkDateIntervalCondition(bean, key, value);
        }
        condition.setSourceBean(bean);
        condition.setTargetBean(BacklinkSupport.getBean(value));
        if (!condition.evaluate()) {
            return new ConditionInconsistency(bean, key, condition.getErrorMessage());
        }
        return null;
    }

    private static ConditionInconsistency checkDateIntervalCondition(IDABean bean, PropertyKey<?> key, Object value) {
        CalendarInterval interval = getCalendarInterval(value);
        if (interval == null) {
            return null;
        }

        IDADate begin = interval.getBegin();
        // An interval with a missing begin or end, or with an empty date inside, cannot be out of
        // order, so it is not reported.
        if (begin == null || begin.getDate() == null) {
            return null;
        }
        IDADate end = interval.getEnd();
        if (end == null || end.getDate() == null) {
            return null;
        }

        // Equal dates pass; only a begin strictly later than its end is reported, with both dates
        // shown in display form.
        if (begin.compareTo(end) > 0) {
            String desc = CALENDAR_INTERVAL_CONDITION_ERROR.getTranslation(begin.getDisplayString(false), end.getDisplayString(false));
            return new ConditionInconsistency(bean, key, desc);
        }
        return null;
    }

    private static CalendarInterval getCalendarInterval(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof CalendarInterval) {
            return (CalendarInterval) value;
        }
        // For a combined value only the first interval among its parts is checked.
        if (value instanceof CombinedIDAProperty) {
            CombinedIDAProperty combined = (CombinedIDAProperty) value;
            for (Object val : combined.getValues()) {
                if (val instanceof CalendarInterval) {
                    return (CalendarInterval) val;
                }
            }
        }
        return null;
    }
}
