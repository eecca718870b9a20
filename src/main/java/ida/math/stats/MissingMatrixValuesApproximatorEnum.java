/*
 * Lists the available missing-value approximators. Each constant holds one implementation
 * instance, created with the enum and shared by every caller, and toString shows that
 * implementation's translated name.
 */
package ida.math.stats;

public enum MissingMatrixValuesApproximatorEnum
{

    MEAN(new FillZerosMean()),
    MEASURE_OF_LOCATION(new MeasureOfLocationMissingValuesApproximator()), ;

    private final MissingMatrixValuesApproximator impl;

    private MissingMatrixValuesApproximatorEnum(MissingMatrixValuesApproximator impl)
    {
        this.impl = impl;
    }

    @Override
    public String toString()
    {
        return impl.getUserName();
    }

    public MissingMatrixValuesApproximator getMissingMatrixValuesApproximator()
    {
        return impl;
    }
}
