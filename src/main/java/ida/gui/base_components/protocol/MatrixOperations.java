/*
 * Static helpers for double and Double matrices: slicing, column filtering, transposition,
 * multiplication, boxing conversion, element-wise arithmetic, formatting and sorting. Most methods
 * take the row length from matrix[0] and assume every inner array is at least that long. The
 * primitive and vector products all go through the boxed Double[][] product via toWrapperArray and
 * toPrimitiveArray. The filter and sort helpers transpose, work on whole outer arrays, then
 * transpose back. Some results share inner arrays with their input instead of copying them, as
 * noted per method.
 */
package ida.gui.base_components.protocol;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MatrixOperations {

	/**
	 * Returns the last count values. When the array has no more than count values, the same array
	 * object is returned, not a copy. Example: length 5 and count 2 give start 3, so indices 3 and
	 * 4 are copied into a new array of length 2.
	 */
	public static double[] getLast(final double[] array, final int count) {
		if (array.length <= count)
			return array;

		final double[] result = new double[count];
		final int start = array.length - count;
		if (array.length - start >= 0)
			System.arraycopy(array, start, result, start - start, array.length - start);

		return result;
	}

	/**
	 * Sums every entry, reading each row up to the first row's length. An empty outer array yields
	 * 0 because the loop body never reads matrix[0].
	 */
	public static double getSum(final double[][] matrix) {
		double sum = 0;
		for (final double[] doubles : matrix)
			for (int j = 0; j < matrix[0].length; j++)
				sum += doubles[j];

		return sum;
	}

	/**
	 * Adds the elements of toAdd that are not yet contained in init.
	 *
	 * @param cl
	 *            element type of the resulting array
	 * @param init
	 *            initial elements
	 * @param toAdd
	 *            elements to add (to start or end); duplicates are set to null
	 *            in this array
	 * @param toEnd
	 *            if true, add to end
	 * @return the new element array
	 */
	public static <T> T[] addMissingElements(final Class<T> cl, final T[] init, final T[] toAdd, final boolean toEnd) {
		// Both early returns hand back the caller's own array, and in those cases toAdd is left
		// unmodified.
		if ((toAdd == null) || (toAdd.length == 0)) return init;
		if ((init == null) || (init.length == 0)) return toAdd;

		// check for duplicated elements and set the element in toAdd to null if found
		for (int i = 0; i < toAdd.length; i++) {
			final T addO = toAdd[i];
			for (final T initO : init) {
				// Identity is tested before equals, so identical references match without calling
				// equals. Entries repeated inside toAdd but absent from init are all kept.
				if (initO == addO || initO.equals(addO)) {
					toAdd[i] = null;
					break;
				}
			}
		}
		// Example: init [a,b] and toAdd [b,c] with toEnd true give [a,b,c] and leave toAdd as
		// [null,c]; with toEnd false the result is [c,a,b].
		final List<T> res = new ArrayList<T>(init.length + toAdd.length);
		if (toEnd) res.addAll(Arrays.asList(init));
		for (final T addO : toAdd)
			if (addO != null) res.add(addO);
		if (!toEnd) res.addAll(Arrays.asList(init));

		// Array.newInstance creates an array whose runtime element type is cl, so the result
		// really is a T[].
		return res.toArray((T[])Array.newInstance(cl, res.size()));
	}

	/**
	 * Keeps the last colCount outer arrays, treating the outer index as the column as
	 * transposeMatrix does. The copied entries are references, so the result shares its inner
	 * arrays with matrix. Example: 4 outer arrays with colCount 1 give start 3 and a result
	 * holding matrix[3]. An equal count returns matrix itself.
	 */
	public static double[][] getLastCols(final double[][] matrix, final int colCount) {
		if (matrix.length < colCount) throw new IllegalArgumentException("matrix must be bigger or equals to colCount");
		if (matrix.length == colCount) return matrix;

		// The inner arrays allocated here are replaced by the reference copy below; only the outer
		// length colCount matters.
		final double[][] result = new double[colCount][matrix[0].length];
		final int start = matrix.length - colCount;
		if (matrix.length - start >= 0)
			System.arraycopy(matrix, start, result, start - start, matrix.length - start);

		return result;
	}

	/**
	 * Selects inner positions by transposing, picking whole outer arrays of the transposed matrix
	 * and transposing back. The output order therefore follows cols, and an index may repeat.
	 * Example: [[1,2,3],[4,5,6]] with cols 2,0 transposes to [[1,4],[2,5],[3,6]], picks
	 * [[3,6],[1,4]] and returns [[3,1],[6,4]].
	 */
	public static double[][] filterCols(final double[][] orig, final int...cols) {
		final double[][] origFilt = new double[cols.length][orig.length];
		final double[][] origTr = transposeMatrix(orig);
		for (int i = 0; i < cols.length; i++)
			origFilt[i] = origTr[cols[i]];

		return transposeMatrix(origFilt);
	}


	/**
	 * Swaps outer and inner indices, so a 2x3 input becomes a new 3x2 array with matrix2[r][c] =
	 * matrix[c][r]. A zero-length input is returned as is.
	 */
	public static Double[][] transposeMatrix(final Double[][] matrix) {
		final int cols = matrix.length;
		if (cols == 0) return matrix;
		final int rows = matrix[0].length;
		final Double[][] matrix2 = new Double[rows][cols];

		for (int col = 0; col < cols; col++)
			for (int row = 0; row < rows; row++)
				matrix2[row][col] = matrix[col][row];

		return matrix2;
	}

	/**
	 * Same swap for primitives but without the empty-input shortcut, so matrix needs at least one
	 * outer array.
	 */
	public static double[][] transposeMatrix(final double[][] matrix) {
		final int cols = matrix.length;
		final int rows = matrix[0].length;
		final double[][] matrix2 = new double[rows][cols];

		for (int col = 0; col < cols; col++)
			for (int row = 0; row < rows; row++)
				matrix2[row][col] = matrix[col][row];

		return matrix2;
	}

	/**
	 * Each result cell accumulates m1[i][k]*m2[k][j] over the shared dimension, so an n x k times
	 * k x p product yields n x p. Null entries throw NullPointerException when unboxed.
	 */
	public static Double[][] multiplyMatrices(final Double[][] m1, final Double[][] m2) {
		if (m1[0].length != m2.length)
			throw new IllegalArgumentException(
					"The column count of matrix m1 (="
					+ m1[0].length
					+ ") does not match the row count of matrix m2 (="
					+ m2.length + ")");
		final int zeilenm1 = m1.length;
		final int spaltenm1 = m1[0].length;
		final int spalenm2 = m2[0].length;

		final Double[][] ergebnismatrix = new Double[zeilenm1][spalenm2];

		for (int i = 0; i < zeilenm1; i++)
			for (int j = 0; j < spalenm2; j++) {
				// New Double cells start as null, and += on null would fail on unboxing, so each
				// cell is set to 0.0 first.
				ergebnismatrix[i][j] = 0.0;

				for (int k = 0; k < spaltenm1; k++)
					ergebnismatrix[i][j] += m1[i][k] * m2[k][j];
			}

		return ergebnismatrix;
	}

	public static double[][] multiplyMatrices(final double[][] m1, final double[][] m2) {
		// Boxes both operands, multiplies with the Double overload and unboxes the result, so the
		// product loop exists only once.
		final Double[][] result = multiplyMatrices(toWrapperArray(m1), toWrapperArray(m2));
		return toPrimitiveArray(result);
	}

	public static Double[][] multiplyMatrices(final Double[][] m1, final double[][] m2) {
		return multiplyMatrices(m1, toWrapperArray(m2));
	}


	/**
	 * Boxes each entry like toWrapperArray but is an instance method, and it sizes every row by
	 * prim[0].length.
	 */
	public Double[][] toWrapperType(final double[][] prim) {
		final Double[][] values = new Double[prim.length][prim[0].length];
		for (int i=0; i<prim.length; i++)
			for (int j=0; j<prim[0].length; j++)
				values[i][j] = prim[i][j]; // Autoboxing
		return values;
	}

	public static double[] multiplyMatrices(final double[][] m, final double[] v) {
		if (v.length != m[0].length)
			throw new IllegalArgumentException("The column count of matrix m[][] (="
					+ m[0].length
					+ ") does not match the length of vector v (="
					+ v.length + ")");

		// v becomes a one-row matrix and is transposed into a v.length x 1 column. The m.length x
		// 1 product is transposed back, and row 0 is returned. Example: a 2x3 m and v of length 3
		// give a vector of length 2.
		final double[][] m2 = transposeMatrix(new double[][] { v});
		final double[][] result = multiplyMatrices(m, m2);
		return transposeMatrix(result)[0];
	}

	public static double[] multiplyMatrices(final double[] v, final double[][] m) {
		if (v.length != m.length)
			throw new IllegalArgumentException("The row count of matrix m[][] (="
					+ m.length
					+ ") does not match the length of vector v (="
					+ v.length + ")");

		// v is wrapped as a 1 x v.length matrix, and the single product row of length m[0].length
		// is returned.
		return multiplyMatrices(new double[][] { v}, m)[0];
	}

	public static double[][] multiplyMatrices(final double[] v1, final double[] v2) {
		// Outer product: v1 as an n x 1 column times v2 as a 1 x m row gives n x m with [i][j] =
		// v1[i]*v2[j]. The inner dimension is 1, so no length check is needed. Example: [1,2] and
		// [3,4,5] give [[3,4,5],[6,8,10]].
		final double[][] m1 = transposeMatrix(new double[][] { v1});
		final double[][] m2 = new double[][] { v2};
		return multiplyMatrices(m1, m2);
	}

	public static Double[][] toWrapperArray(final double[][] arr) {
		if (arr == null) return null;

		// Each row is boxed separately and replaces the allocated row, so rows keep their own
		// lengths.
		final Double[][] wArr = new Double[arr.length][arr[0].length];
		for (int i = 0; i < arr.length; i++)
			wArr[i] = toWrapperArray(arr[i]);

		return wArr;
	}

	public static Double[] toWrapperArray(final double[] arr) {
		final Double[] wArr = new Double[arr.length];
		for (int i = 0; i < arr.length; i++)
			wArr[i] = arr[i];
		return wArr;
	}

	public static double[][] toPrimitiveArray(final Double[][] arr) {
		if (arr == null) return null;

		// Mirrors toWrapperArray: each row is unboxed by the one-dimensional overload, which
		// rejects null entries.
		final double[][] pArr = new double[arr.length][arr[0].length];
		for (int i = 0; i < arr.length; i++)
			pArr[i] = toPrimitiveArray(arr[i]);

		return pArr;
	}

	public static double[] toPrimitiveArray(final Double[] arr) {
		final double[] pArr = new double[arr.length];
		for (int i = 0; i < arr.length; i++) {
			final Double s = arr[i];
			// A null cannot be unboxed; the explicit exception tells callers to run
			// filterNullValues first.
			if (s == null) throw new NullPointerException("Pleace filter NULL values");
			pArr[i] = s;
		}
		return pArr;
	}

	/**
	 * remove all elements with null value in the given array.
	 * @param arr
	 * @return new array with all values except the null values
	 */
	public static Double[] filterNullValues(final Double[] arr) {
		final List<Double> list = new ArrayList<Double>(arr.length);
		for (final Double ev : arr) {
			if (ev != null) list.add(ev);
		}
		// Remaining values keep their order; an input of only nulls gives an empty array.
		return list.toArray(new Double[0]);
	}

	public static String matrixToString(final Double[][] a) {
		final StringBuilder sb = new StringBuilder();
		for (final Double[] doubles : a) {
			sb.append(Arrays.toString(doubles));
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Renders the matrix as Java source for a double[][] literal named result, with commas between
	 * cells and rows but none after the last. Null cells become the text NULL, and NaN becomes
	 * Double.NaN. Example: [[1.0, NaN]] gives the row {1.0,Double.NaN} followed by };.
	 */
	public static String createJavaCode(final Double[][] origMatrix) {
		final StringBuilder sb = new StringBuilder(
				"double[][] result = new double[][]{\n");

		final int rowCount = origMatrix.length;
		for (int row = 0; row < rowCount; row++) {
			sb.append("{");
			final int colCount = origMatrix[0].length;
			for (int col = 0; col < colCount; col++) {
				final Double val = origMatrix[row][col];
				if (val == null)
					sb.append("NULL");
				else if (!Double.isNaN(val))
					sb.append(val);
				else
					sb.append("Double.NaN");

				if (col < colCount - 1)
					sb.append(',');
			}
			sb.append("}");
			if (row < rowCount - 1)
				sb.append(",");
			sb.append("\n");
		}
		sb.append("};");

		return sb.toString();
	}

	public static String createJavaCode(final double[][] matrix) {
		return MatrixOperations.createJavaCode(toWrapperArray(matrix));
	}

	public static boolean containsNullValues(final Double[][] m) {
		// Null or empty input counts as containing no nulls. Otherwise each row is scanned up to
		// m[0].length, and the first null ends the search.
		if ((m == null) || (m.length == 0)) return false;

		for (final Double[] doubles : m)
			for (int c = 0; c < m[0].length; c++)
				if (doubles[c] == null)
					return true;
		return false;
	}

	public static String toString(final double[][] matrix) {
		final StringBuilder sb = new StringBuilder();
		for (final double[] doubles : matrix)
			sb.append(Arrays.toString(doubles)).append("\n");

		return sb.toString();
	}

	public static String toString(final Double[][] matrix) {
		final StringBuilder sb = new StringBuilder();
		for (final Double[] doubles : matrix)
			sb.append(Arrays.toString(doubles)).append("\n");

		return sb.toString();
	}

	public static double[][] substractMatrizes(final Double[][] m1, final Double[][] m2) {
		// Both matrices are unboxed before the size check, so a null entry throws before
		// dimensions are compared.
		return substractMatrizes(toPrimitiveArray(m1), toPrimitiveArray(m2));
	}

	public static double[][] substractMatrizes(final double[][] m1, final double[][] m2) {
		// Only the outer lengths and the first rows' lengths are compared; the loop then reads
		// every row up to m1[0].length.
		if ((m1.length != m2.length) || (m1[0].length != m2[0].length))
			throw new IllegalArgumentException("Matrices for substraction have different dimensions: m1 is "
					+ m1.length + "x" + m1[0].length + ", m2 is " + m2.length + "x" + m2[0].length);

		final double[][] res = new double[m1.length][m1[0].length];
		for (int i = 0; i < m1.length; i++)
			for (int j = 0; j < m1[0].length; j++)
				res[i][j] = m1[i][j] - m2[i][j];

		return res;
	}
	/**
	 * Addition. Expects Matrices with the same size.
	 */
	public static double[][] addMatrizes(final Double[][] m1, final Double[][] m2) {
		return addMatrizes(toPrimitiveArray(m1), toPrimitiveArray(m2));
	}

	/**
	 * Addition. Expects Matrices with the same size.
	 */
	public static double[][] addMatrizes(final double[][] m1, final double[][] m2) {
		if ((m1.length != m2.length) || (m1[0].length != m2[0].length))
			throw new IllegalArgumentException("Matrices for addition have different dimensions: m1 is "
					+ m1.length + "x" + m1[0].length + ", m2 is " + m2.length + "x" + m2[0].length);

		final double[][] res = new double[m1.length][m1[0].length];
		for (int i = 0; i < m1.length; i++)
			for (int j = 0; j < m1[0].length; j++)
				res[i][j] = m1[i][j] + m2[i][j];

		return res;
	}

	public static Double[][] toArray(final List<Double[]> la) {
		// An empty list yields a 0x0 matrix. Otherwise the first row fixes the width, each row
		// must match it, and rows are stored by reference, shared with the list.
		if (la.isEmpty()) return new Double[0][0];
		final int cols = la.get(0).length;
		final Double[][] a = new Double[la.size()][cols];
		for (int r = 0; r < la.size(); r++) {
			final Double[] row = la.get(r);
			if (row.length != cols) throw new IllegalArgumentException("all arrays in the list la must be from same size (column size of new matrix)");
			a[r] = la.get(r);
		}

		return a;
	}

	/**
	 * Builds a new matrix in which entries strictly below max become 0.0. Entries equal to max and
	 * NaN entries are kept. Example: max 0.5 turns 0.4 into 0.0 and leaves 0.5.
	 */
	public static double[][] replaceWithZero(final double[][] m, final double max) {
		final double[][] res = new double[m.length][m[0].length];
		for (int r = 0; r < m.length; r++)
			for (int c = 0; c < m[0].length; c++) {
				double val = m[r][c];
				if (val < max) val = 0.0d;
				res[r][c] = val;
			}

		return res;
	}

	/**
	 * Copies each row value by value, taking m1[0].length values per row, so the result shares no
	 * inner arrays with m1.
	 */
	public static double[][] copy(final double[][] m1) {
		final double[][] res = new double[m1.length][m1[0].length];
		for (int i = 0; i < m1.length; i++) {
			System.arraycopy(m1[i], 0, res[i], 0, m1[0].length);
		}
		return res;
	}

	/**
	 * Pairs one vector with its sort key so Arrays.sort can reorder vectors by key.
	 * Double.compareTo places NaN after all numbers and -0.0 before 0.0.
	 */
	private static class ArraySortObject implements Comparable<ArraySortObject> {
		private final double[] vector;
		private final Double value;

		public ArraySortObject(double[] vector, Double value) {
			super();
			this.vector = vector;
			this.value = value;
		}

		@Override
		public int compareTo(ArraySortObject o) {
			return value.compareTo(o.value);
		}

		@Override
		public String toString() {
			return value+"->"+Arrays.toString(vector);
		}
	}

	/**
	 * sorts all vectors in arr, so that values in sorter are sorted increasing.
	 * @param arr array of vectors to sort
	 * @param sorter array with sortable values.
	 * @return sorted matrix
	 */
	public static double[][] sortColumns(final double[][] arr, final double[] sorter) {
		// sorter must hold exactly one key per outer array of arr. Example: outer arrays A, B, C
		// with sorter [3,1,2] give B, C, A. The result holds the input's own vectors, not copies.
		final ArraySortObject[] sortObjects = new ArraySortObject[sorter.length];
		for (int i=0; i<sorter.length; i++) {
			sortObjects[i] = new ArraySortObject(arr[i], sorter[i]);
		}
		// Arrays.sort on objects is stable, so vectors with equal keys keep their input order.
		Arrays.sort(sortObjects);
		final double[][] res = new double[arr.length][arr[0].length];
		for (int i=0; i<res.length; i++)
			res[i] = sortObjects[i].vector;
		return res;
	}

	/**
	 * like sortColumns, but applied to the transposed matrix, so that values
	 * in sorter are sorted increasing.
	 *
	 * @param arr
	 *            matrix to sort
	 * @param sorter
	 *            array with sortable values.
	 * @return sorted matrix
	 */
	public static double[][] sortRows(final double[][] arr, final double[] sorter) {
		// Transposing first lets sortColumns reorder inner positions, so sorter needs
		// arr[0].length keys. The final transpose returns fresh arrays.
		double[][] arr2 = transposeMatrix(arr);
		arr2 = sortColumns(arr2, sorter);
		return transposeMatrix(arr2);
	}
}
