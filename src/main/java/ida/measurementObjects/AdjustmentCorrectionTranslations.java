package ida.measurementObjects;

import tf.base.Trans;

/**
 * One place to handle various translations that might include the name
 * of a correction.
 */
public class AdjustmentCorrectionTranslations
{
    /**
     * CurveCorrection takes its names from these constants, so each correction has a single
     * translation key.
     */
    public static final Trans SMOOTHING = new Trans("SMOOTHING", "Glättung");
    public static final Trans FIX_GRADIENT_ERROR = new Trans("FIX_GRADIENT_ERROR", "Anstiegsfehlerausgleich");
    public static final Trans ROTATION = new Trans("ROTATION", "Drehung");
}
