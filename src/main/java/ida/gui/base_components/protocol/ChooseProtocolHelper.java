/*
 * Builds instrument-by-entry matrices of measured values for a chosen protocol and reorders them.
 * getProtocolMatrix calls getMatrixFromChoice to get a matrix with null gaps, optionally fills the
 * gaps through the approximator, and adds row names from the instruments and column names from the
 * entry IDs. sort reorders the row and column labels together with up to three parallel matrices,
 * so their cells stay aligned. An axis is left untouched when its sort type is null or PROTOCOL.
 * In every output, row order follows the key iteration order of the chosen-values map.
 */
package ida.gui.base_components.protocol;

import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.math.stats.MissingMatrixValuesApproximator;
import ida.protocols.ProtocolEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseProtocolHelper
{
	public static Double[][] getMatrixFromChoice(Map<Instrument, List<MeasuredValue>> chosenValues,
					List<ProtocolEntry> chosenEntrys)
	{
		// Rows follow the map's key iteration order and columns follow the entry list order;
		// getProtocolMatrix uses the same two orders for its names.
		int rowCount = chosenValues.size();
		int columnCount = chosenEntrys.size();
		Double[][] matrixWithMissing = new Double[rowCount][columnCount];
		int rowIdx = 0;
		for (Instrument i : chosenValues.keySet())
		{
			List<MeasuredValue> mwList = chosenValues.get(i);
			// Measured values are indexed by ID so each entry lookup is a single map get; when two
			// values share an ID, the later one in the list wins.
			Map<String, MeasuredValue> mwMap = new HashMap<>();
			for (MeasuredValue mw : mwList)
			{
				mwMap.put(mw.getId(), mw);
			}
			int colIdx = 0;
			for (ProtocolEntry entry : chosenEntrys)
			{
				// A cell stays null, marking a missing value, when no value has the entry's ID or
				// when getDoubleValue throws NumberFormatException.
				MeasuredValue mw = mwMap.get(entry.getID());
				if (mw != null)
				{
					try
					{
						matrixWithMissing[rowIdx][colIdx] = mw.getDoubleValue();
					} catch (NumberFormatException e)
					{
					}
				}

				colIdx++;
			}
			rowIdx++;
		}
		return matrixWithMissing;
	}

	public static void sort(MatrixSortType sortCol, MatrixSortType sortRow, String[] colNames, String[] rowNames,
					Double[][] secondMatrix, Double[][] thirdMatrix, Double[][] sortRelevantMatrix)
	{
		// Columns are sorted before rows, and each pass reorders the names and all given matrices
		// in place.
		if (sortCol != null && sortCol != MatrixSortType.PROTOCOL)
		{
			sortColumns(sortCol, colNames, rowNames, secondMatrix, thirdMatrix, sortRelevantMatrix);
		}

		if (sortRow != null && sortRow != MatrixSortType.PROTOCOL)
		{
			sortRows(sortRow, rowNames, secondMatrix, thirdMatrix, sortRelevantMatrix);
		}
	}

	private static void sortRows(MatrixSortType sortRow, String[] rowNames, Double[][] secondMatrix,
					Double[][] thirdMatrix, Double[][] sortRelevantMatrix)
	{
		// Each row is wrapped with its name and its row from each matrix, so sorting moves them as
		// one unit; secondMatrix and thirdMatrix may be null, but sortRelevantMatrix is indexed
		// unconditionally.
		SortableRange[] rows = new SortableRange[rowNames.length];

		for (int row = 0; row < rowNames.length; row++)
		{
			rows[row] = new SortableRange(rowNames[row], sortRow, secondMatrix != null ? secondMatrix[row] : null,
							thirdMatrix != null ? thirdMatrix[row] : null, sortRelevantMatrix[row]);
		}

		// The order comes from SortableRange's natural ordering, which is built with the given
		// sort type; Arrays.sort on objects is stable, so equal ranges keep their relative order.
		Arrays.sort(rows);

		for (int row = 0; row < rowNames.length; row++)
		{
			SortableRange sortedRow = rows[row];
			rowNames[row] = sortedRow.getName();
			if (secondMatrix != null)
			{
				// Each row slot is reassigned to the array that the sorted range returns.
				secondMatrix[row] = sortedRow.getSecondRange();
			}
			if (thirdMatrix != null)
			{
				thirdMatrix[row] = sortedRow.getThirdRange();
			}
			sortRelevantMatrix[row] = sortedRow.getSortRelevantRange();
		}
	}

	private static void sortColumns(MatrixSortType sortCol, String[] colNames, String[] rowNames,
					Double[][] secondMatrix, Double[][] thirdMatrix, Double[][] sortRelevantMatrix)
	{
		// Columns are not contiguous in a row-major array, so each column is copied into its own
		// array per matrix before wrapping; for example, 3 rows and 2 columns give two ranges of
		// three values each.
		SortableRange[] cols = new SortableRange[colNames.length];
		for (int col = 0; col < colNames.length; col++)
		{
			Double[] secondCol = secondMatrix != null ? new Double[rowNames.length] : null;
			Double[] thirdCol = thirdMatrix != null ? new Double[rowNames.length] : null;
			Double[] sortRelevantCol = new Double[rowNames.length];

			for (int row = 0; row < rowNames.length; row++)
			{
				if (secondMatrix != null)
				{
					secondCol[row] = secondMatrix[row][col];
				}
				if (thirdMatrix != null)
				{
					thirdCol[row] = thirdMatrix[row][col];
				}
				sortRelevantCol[row] = sortRelevantMatrix[row][col];
			}
			cols[col] = new SortableRange(colNames[col], sortCol, secondCol, thirdCol, sortRelevantCol);
		}

		Arrays.sort(cols);

		for (int col = 0; col < colNames.length; col++)
		{
			SortableRange sortedCol = cols[col];
			colNames[col] = sortedCol.getName();

			// Sorted column values are written back cell by cell into the original matrices.
			for (int row = 0; row < rowNames.length; row++)
			{
				if (secondMatrix != null)
				{
					secondMatrix[row][col] = sortedCol.getSecondRange()[row];
				}
				if (thirdMatrix != null)
				{
					thirdMatrix[row][col] = sortedCol.getThirdRange()[row];
				}
				if (sortRelevantMatrix != null)
				{
					sortRelevantMatrix[row][col] = sortedCol.getSortRelevantRange()[row];
				}
			}
		}
	}

	public static ProtocolMatrix getProtocolMatrix(MissingMatrixValuesApproximator mmva,
					Map<Instrument, List<MeasuredValue>> chosenValues,
					List<ProtocolEntry> chosenEntrys,
					boolean exportOnlyIds)
	{

		ProtocolMatrix p = new ProtocolMatrix();

		// prepare matrix and collect data
		Double[][] initialMatrix = getMatrixFromChoice(chosenValues, chosenEntrys);
		p.setOriginalMatrixWithNull(initialMatrix);

		// Without an approximator, the gap-free matrix is never set on the result.
		if (mmva != null)
		{
			Double[][] originalWithoutNull = mmva.fillNullValues(initialMatrix);
			p.setOriginalWithoutNull(originalWithoutNull);
		}

		String[] instrumentNames = new String[chosenValues.size()];
		int i = 0;
		for (Instrument instrument : chosenValues.keySet())
		{
			instrumentNames[i] = instrument.getDisplayName();
			i++;
		}
		p.setInstrumentNames(instrumentNames);

		// Column names are the entry IDs; unless exportOnlyIds is set, each ID is followed by a
		// space and the full name in parentheses.
		String[] mvNames = new String[chosenEntrys.size()];
		i = 0;
		for (ProtocolEntry entry : chosenEntrys)
		{
			mvNames[i] = entry.getID();
			if (!exportOnlyIds)
			{
				mvNames[i] += " (" + entry.getFullName(true) + ")";
			}
			i++;
		}
		p.setMeasuredValueNames(mvNames);
		return p;
	}
}
