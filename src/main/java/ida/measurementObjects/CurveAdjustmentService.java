/*
 * Applies the three curve corrections, rotation, gradient error fixing and smoothing, to a Graph
 * through one CurveAdjusterImpl instance held for the service's lifetime. Each method first checks
 * the graph's matching done flag and returns at once if it is set, so repeated calls do nothing.
 * The adjuster always works on a copy of the curve, and only when it returns true does the graph
 * receive the new map and its flag. A false result or a caught exception leaves the graph's map
 * and flag as they were and is reported twice: in the log language through log4j and in the UI
 * language through UMH.
 */
package ida.measurementObjects;

import ida.base.gui.basement.UMH;
import ida.config.measurement.MCKeys;
import ida.config.measurement.MeasurementConfig;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.math.CurveAdjuster;
import ida.math.CurveAdjusterImpl;

import java.util.TreeMap;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class CurveAdjustmentService
{
    private static final Logger log = Logger.getLogger(CurveAdjustmentService.class);

    /**
     * Format arguments: the arching's full name and the side pair, for example left/bottom.
     */
    private static final Trans SHIFTING_ABORTED = new Trans("SHIFTING_ABORTED", "Rotation abgebrochen: Es ist undefinitiert, welcher Messwert für die Wölbung '%s' die Randstärke %s markiert");

    private static final Trans LEFT = new Trans("LEFT", "links");

    private static final Trans RIGHT = new Trans("RIGHT", "rechts");

    private static final Trans BOTTOM = new Trans("BOTTOM", "unten");

    private static final Trans TOP = new Trans("TOP", "oben");

    /**
     * Format arguments: the side and the missing measured value's ID.
     */
    private static final Trans VALUE_FOR_FRAME_THICKNESS_MISSING = new Trans("VALUE_FOR_FRAME_THICKNESS_MISSING", "Rotation abgebrochen: Wert für Randstärke %s fehlt (%s)");

    private static final Trans ERROR_WHEN_TRYING_TO_SHIFT_GRAPH = new Trans("ERROR_WHEN_TRYING_TO_SHIFT_GRAPH", "Beim Versuch die Wölbungslinie '%s' zu rotieren trat ein Fehler auf");

    private static final Trans ERROR_WHEN_TRYING_TO_FIX_GRADIENT_ERROR = new Trans("ERROR_WHEN_TRYING_TO_FIX_GRADIENT_ERROR",
            "Beim Versuch den Anstiegsfehler/Kugelfehler der Wölbungslinie '%s' zu korrigieren trat ein Fehler auf");

    private static final Trans ERROR_WHEN_TRYING_TO_SMOOTH_GRAPH = new Trans("ERROR_WHEN_TRYING_TO_SMOOTH_GRAPH", "Beim Versuch die Wölbungslinie '%s' zu glätten trat ein Fehler auf");

    private final CurveAdjuster ca;

    public CurveAdjustmentService()
    {
        ca = new CurveAdjusterImpl();
    }

    public Graph rotate(Instrument instrument, Graph toShift)
    {
        // Already rotated: returns the same graph unchanged, so rotation is never applied twice.
        if (toShift.isShifted())
        {
            return toShift;
        }
        MeasurementObjectDefinition mod = toShift.getMeasurementObjectDefinition();
        String egdeThicknessLeftID = mod.getEdgeThicknessLeft();
        String egdeThicknessRightID = mod.getEdgeThicknessRight();
        String archingID = mod.getID();
        // A null left edge thickness ID means the definition names no measured value for that
        // side; the message names the side as left/bottom, in English for the log and translated
        // for the user.
        if (egdeThicknessLeftID == null)
        {
            String left_en = LEFT.getTranslationLog();
            String bottom_en = BOTTOM.getTranslationLog();
            String left = LEFT.getTranslation(); // UI language
            String bottom = BOTTOM.getTranslation();
            log.info(SHIFTING_ABORTED.getTranslationLog(mod.getFullName(), left_en + "/" + bottom_en));
            UMH.info(SHIFTING_ABORTED.getTranslation(mod.getFullName(), left + "/" + bottom));
            return toShift;
        }
        if (egdeThicknessRightID == null)
        {
            String right_en = RIGHT.getTranslationLog();
            String top_en = TOP.getTranslationLog();
            String right = RIGHT.getTranslation();
            String top = TOP.getTranslation();
            log.info(SHIFTING_ABORTED.getTranslationLog(mod.getFullName(), right_en + "/" + top_en));
            UMH.info(SHIFTING_ABORTED.getTranslation(mod.getFullName(), right + "/" + top));
            return toShift;
        }
        // Both IDs are keys into the instrument's measured values; a missing entry aborts, and the
        // message gives the side and the ID.
        MeasuredValue lM = instrument.getMeasuredValues().get(egdeThicknessLeftID);
        MeasuredValue rM = instrument.getMeasuredValues().get(egdeThicknessRightID);

        if (lM == null)
        {
            log.info(VALUE_FOR_FRAME_THICKNESS_MISSING.getTranslationLog(LEFT.getTranslationLog(), egdeThicknessLeftID));
            UMH.info(VALUE_FOR_FRAME_THICKNESS_MISSING.getTranslation(LEFT.getTranslation(), egdeThicknessLeftID));
            return toShift;
        }
        if (rM == null)
        {
            log.info(VALUE_FOR_FRAME_THICKNESS_MISSING.getTranslationLog(RIGHT.getTranslationLog(), egdeThicknessRightID));
            UMH.info(VALUE_FOR_FRAME_THICKNESS_MISSING.getTranslation(RIGHT.getTranslation(), egdeThicknessRightID));
            return toShift;
        }

        // Edge thickness values are passed to the adjuster as floats, together with the
        // definition's three extremum counts.
        Double randLinks = lM.getDoubleValue();
        Double randRechts = rM.getDoubleValue();

        // Rotation runs on gCopy; toShift takes the copy's map and the shifted flag only when
        // rotateCurve returns true.
        Graph gCopy = toShift.copy();
        boolean success = false;
        Exception e1 = null;
        try
        {
            success = ca.rotateCurve(instrument, gCopy, randLinks.floatValue(), randRechts.floatValue(), mod.getExtremumLeft(), mod.getExtremumRight(), mod.getExtremumTotal());
        }
        catch (Exception e)
        {
            e1 = e;
        }
        if (success)
        {
            toShift.setShifted(true);
            toShift.setMap(gCopy.getMap());
        }
        else
        {
            String errEn = ERROR_WHEN_TRYING_TO_SHIFT_GRAPH.getTranslationLog(archingID);
            String err = ERROR_WHEN_TRYING_TO_SHIFT_GRAPH.getTranslation(archingID);
            // A plain false result is logged at info level, and a thrown exception at warn level
            // with its stack trace. The user message names the arching ID rather than the full
            // name used in the other methods.
            if (e1 == null)
            {
                log.info(errEn);
                UMH.info(err);
            }
            else
            {
                log.warn(errEn, e1);
                UMH.warn(err);
            }
        }
        // Returned on every path, whether rotated or not; callers tell the cases apart by
        // isShifted().
        return toShift;
    }

    public void fixGradientError(Graph toFix)
    {
        if (toFix.isGradientErrorFixed())
        {
            return;
        }
        MeasurementObjectDefinition mod = toFix.getMeasurementObjectDefinition();
        TreeMap<Float, Float> origLine = toFix.getMap();
        // Entry-by-entry copy of the curve, so the adjuster can change adjustedLine in place
        // without touching the graph's map until it succeeds.
        TreeMap<Float, Float> adjustedLine = new TreeMap<>();
        for (Float x : origLine.keySet())
        {
            Float y = origLine.get(x);
            adjustedLine.put(x, y);
        }
        boolean success = false;
        Exception e1 = null;
        try
        {
            // The ball radius comes from the measurement configuration; exceptions are caught so
            // that a failure is reported instead of propagating to the caller.
            success = ca.fixGradientError(adjustedLine, MeasurementConfig.get(MCKeys.BALL_RADIUS).floatValue());
        }
        catch (Exception e)
        {
            e1 = e;
        }
        if (success)
        {
            toFix.setGradientErrorFixed(true);
            toFix.setMap(adjustedLine);
        }
        else
        {
            String errEn = ERROR_WHEN_TRYING_TO_FIX_GRADIENT_ERROR.getTranslationLog(mod.getFullName());
            String err = ERROR_WHEN_TRYING_TO_FIX_GRADIENT_ERROR.getTranslation(mod.getFullName());
            if (e1 == null)
            {
                log.warn(errEn);
                UMH.warn(err);
            }
            else
            {
                log.warn(errEn, e1);
                UMH.warn(err, e1);
            }
        }
    }

    public void smooth(Graph toSmooth)
    {
        if (toSmooth.isSmoothed())
        {
            return;
        }
        MeasurementObjectDefinition mod = toSmooth.getMeasurementObjectDefinition();
        // get smoothing thresholds
        Float[] thresholds = MeasurementConfig.get(MCKeys.SMOOTHING_THRESHOLDS);
        // The number of values to fit and the offset, like the thresholds above, are read from the
        // measurement configuration on each call, so configuration changes apply to the next
        // smoothing.
        int noOfValuesToFit = MeasurementConfig.get(MCKeys.NUMBER_OF_VALUES_TO_FIT).intValue();
        int offset = MeasurementConfig.get(MCKeys.OFFSET).intValue();

        TreeMap<Float, Float> origLine = toSmooth.getMap();
        // Same separate copy as in fixGradientError.
        TreeMap<Float, Float> adjustedLine = new TreeMap<>();
        for (Float x : origLine.keySet())
        {
            Float y = origLine.get(x);
            adjustedLine.put(x, y);
        }
        boolean success = false;
        Exception e1 = null;
        try
        {
            success = ca.smoothCurve(adjustedLine, thresholds, noOfValuesToFit, offset);
        }
        catch (Exception e)
        {
            e1 = e;
        }

        if (success)
        {
            toSmooth.setSmoothed(true);
            toSmooth.setMap(adjustedLine);
        }
        else
        {
            String errEn = ERROR_WHEN_TRYING_TO_SMOOTH_GRAPH.getTranslationLog(mod.getFullName());
            String errTranslated = ERROR_WHEN_TRYING_TO_SMOOTH_GRAPH.getTranslation(mod.getFullName());
            // Unlike rotate, a plain false result here is logged at warn level, and a caught
            // exception is also passed to UMH.
            if (e1 == null)
            {
                log.warn(errEn);
                UMH.warn(errTranslated);
            }
            else
            {
                log.warn(errEn, e1);
                UMH.warn(errTranslated, e1);
            }
        }
    }
}
