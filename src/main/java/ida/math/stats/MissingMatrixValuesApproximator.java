package ida.math.stats;

/**
 * A strategy for filling nulls in a matrix. The enum holds one shared instance of each strategy.
 */
public interface MissingMatrixValuesApproximator
{
    /**
     * @return the name to display to the user
     */
    public String getUserName();

    /**
     * Returns a matrix in which the null values of the given matrix are replaced by approximated values.
     * @param matrix
     * @return
     */
    public Double[][] fillNullValues(Double[][] matrix);
}
