/*
 * Fills each null cell of a matrix with the midpoint between the largest and smallest non-null
 * value of its column, and supplies a translated name for display. Results go into a new array of
 * the input's size, so the input's cells are only read.
 */
package ida.math.stats;

import ida.gui.base_components.protocol.MatrixOperations;

import tf.base.Trans;

public class MeasureOfLocationMissingValuesApproximator implements MissingMatrixValuesApproximator
{

    private static final Trans REPLACE_WITH_MEASURE_OF_LOCATION = new Trans("REPLACE_WITH_MEASURE_OF_LOCATION", "duch Lagemaß ersetzen");

    @Override
    public Double[][] fillNullValues(Double[][] matrix)
    {
        Double[][] values = new Double[matrix.length][matrix[0].length];
        Double[][] matrixTransposed = MatrixOperations.transposeMatrix(matrix);

        for (int i = 0; i < matrix[0].length; i++)
        {
            Double[] spalte = matrixTransposed[i];
            // Example: the column [1, null, 5] gives (5 + 1) / 2 = 3, so the null becomes 3.0.
            double cv = StatisticHelper.getCentralValue(spalte);
            for (int j = 0; j < matrix.length; j++)
            {
                Double val = matrix[j][i];
                if (val == null)
                {
                    val = cv;
                }
                values[j][i] = val;
            }
        }
        return values;
    }

    @Override
    public String getUserName()
    {
        return REPLACE_WITH_MEASURE_OF_LOCATION.getTranslation();
    }

    @Override
    public String toString()
    {
        return getUserName();
    }
}
