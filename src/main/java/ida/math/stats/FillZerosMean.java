/*
 * Fills each null cell of a matrix with the arithmetic mean of the non-null values in its column,
 * and supplies a translated name for display. The matrix is transposed so that each column becomes
 * one row, which is filled in place, and the result is then transposed back to the input's shape.
 */
package ida.math.stats;

import ida.gui.base_components.protocol.MatrixOperations;

import tf.base.Trans;

public class FillZerosMean implements MissingMatrixValuesApproximator
{

    private static final Trans REPLACE_WITH_ARITMETHIC_MEAN = new Trans("REPLACE_WITH_ARITMETHIC_MEAN", "durch Mittelwert ersetzen");

    @Override
    public Double[][] fillNullValues(Double[][] matrix)
    {
        Double[][] matrixTransposed = MatrixOperations.transposeMatrix(matrix);
        for (int i = 0; i < matrixTransposed.length; i++)
        {
            Double[] spalte = matrixTransposed[i];
            // The mean skips nulls, so a column with no non-null values yields NaN (0 / 0), and
            // that NaN then fills all of the column's cells.
            double mean = StatisticHelper.getMean(spalte);
            for (int j = 0; j < matrixTransposed[0].length; j++)
            {
                Double val = matrixTransposed[i][j];
                if (val == null)
                {
                    val = mean;
                }
                matrixTransposed[i][j] = val;
            }
        }
        return MatrixOperations.transposeMatrix(matrixTransposed);
    }

    @Override
    public String getUserName()
    {
        return REPLACE_WITH_ARITMETHIC_MEAN.getTranslation();
    }

    @Override
    public String toString()
    {
        return getUserName();
    }
}
