/*
 * Pairs a name with three Double arrays and orders instances by one number, which the given
 * MatrixSortType computes from the sort-relevant array.
 */
package ida.gui.base_components.protocol;

public class SortableRange implements Comparable<SortableRange> {

    private final String name;
    private final Double[] secondRange;
    private final Double[] thirdRange;
    private final Double[] sortRelevantRange;
    private final Double matrixSortValue;

    public SortableRange(String name, MatrixSortType sortType, Double[] secondRange, Double[] thirdRange, Double[] sortRelevantRange) {
        this.secondRange = secondRange;
        this.thirdRange = thirdRange;
        this.sortRelevantRange = sortRelevantRange;
        this.name = name;
        // The sort value is computed once here, so later changes to the array's elements do not
        // change the ordering, and sortType must be non-null.
        this.matrixSortValue = sortType.getSortVal(sortRelevantRange);
    }

    @Override
    public int compareTo(SortableRange other) {
        // Any instance ranks above null. Otherwise Double.compareTo decides, so NaN ranks above
        // every number and a null sort value on this side throws.
        if (other == null) {
            return 1;
        }
        return matrixSortValue.compareTo(other.matrixSortValue);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + matrixSortValue + ";name:" + name;
    }

    public String getName() {
        return name;
    }

    public Double[] getSecondRange() {
        return secondRange;
    }

    public Double[] getThirdRange() {
        return thirdRange;
    }

    public Double[] getSortRelevantRange() {
        return sortRelevantRange;
    }

    public Double getMatrixSortValue() {
        return matrixSortValue;
    }

}
