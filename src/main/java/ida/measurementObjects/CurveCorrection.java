package ida.measurementObjects;

import ida.data.instrument.Graph;

import tf.base.Trans;

/**
 * Defines a correction of a measured curve.
 */
public enum CurveCorrection
{
    SMOOTH(AdjustmentCorrectionTranslations.SMOOTHING),

    FIX_GRADIENT_ERROR(AdjustmentCorrectionTranslations.FIX_GRADIENT_ERROR),

    ROTATION(AdjustmentCorrectionTranslations.ROTATION);

    /** internal name of the correction by default always in German */
    private final Trans name;

    CurveCorrection(Trans name)
    {
        this.name = name;
    }

    /**
     * @return the internal name of the correction by default always in German
     */
    public Trans getName()
    {
        return name;
    }

    /**
     * Reads the flag that CurveAdjustmentService sets after a successful correction. ROTATION
     * corresponds to isShifted.
     */
    public boolean isDone(Graph g)
    {
        switch (this)
        {
            case SMOOTH:
                return g.isSmoothed();
            case FIX_GRADIENT_ERROR:
                return g.isGradientErrorFixed();
            case ROTATION:
                return g.isShifted();
            // Every constant has its own case. The default only gives the compiler a return path.
            default:
                return false;
        }
    }

}
