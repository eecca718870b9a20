/*
 * Serializable settings for viewing a protocol matrix: a user and file name, six show-filter
 * flags, horizontal and vertical sort types, the choice of approximator for missing values, a
 * sorted set of selected element names, and a temporary flag. equals and hashCode use the filters,
 * both sorts, the approximator and the selection, and ignore user name, file name and temporary.
 * optionsEquals is looser: it leaves out the vertical sort and the contents of the selection.
 */
package ida.gui.base_components.protocol;

import ida.math.stats.MissingMatrixValuesApproximatorEnum;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class ProtocolSelection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String fileName;

    private boolean filter_showTextfields;
    private boolean filter_showEnums;
    private boolean filter_showBooleans;
    private boolean filter_showRemarked;
    private boolean filter_showNotUnique;
    private boolean filter_showIncomplete;
    private MatrixSortType horizontalSort;
    private MatrixSortType verticalSort;
    private MissingMatrixValuesApproximatorEnum missingMatrixValuesApproximator;
    /**
     * A TreeSet keeps the names sorted and free of duplicates. Being final and created in the
     * constructor, it is never null, and the getter hands out this same set, so callers change the
     * selection through it.
     */
    private final Set<String> selectedElements;
    
    /**
     * A new selection starts out temporary.
     */
    private boolean temporary = true;

    public ProtocolSelection() {        
        selectedElements = new TreeSet<>();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFilter_showTextfields(boolean filter_showTextfields) {
        this.filter_showTextfields = filter_showTextfields;
    }

    public void setFilter_showEnums(boolean filter_showEnums) {
        this.filter_showEnums = filter_showEnums;
    }

    public void setFilter_showBooleans(boolean filter_showBooleans) {
        this.filter_showBooleans = filter_showBooleans;
    }

    public void setFilter_showRemarked(boolean filter_showRemarked) {
        this.filter_showRemarked = filter_showRemarked;
    }

    public void setFilter_showNotUnique(boolean filter_showNotUnique) {
        this.filter_showNotUnique = filter_showNotUnique;
    }

    public void setFilter_showIncomplete(boolean filter_showIncomplete) {
        this.filter_showIncomplete = filter_showIncomplete;
    }

    public void setHorizontalSort(MatrixSortType horizontalSort) {
        this.horizontalSort = horizontalSort;
    }

    public void setVerticalSort(MatrixSortType verticalSort) {
        this.verticalSort = verticalSort;
    }

    public Set<String> getSelectedElements() {
        return selectedElements;
    }

    public boolean isFilter_showTextfields() {
        return filter_showTextfields;
    }

    public boolean isFilter_showEnums() {
        return filter_showEnums;
    }

    public boolean isFilter_showBooleans() {
        return filter_showBooleans;
    }

    public boolean isFilter_showRemarked() {
        return filter_showRemarked;
    }

    public boolean isFilter_showNotUnique() {
        return filter_showNotUnique;
    }

    public boolean isFilter_showIncomplete() {
        return filter_showIncomplete;
    }

    public MatrixSortType getHorizontalSort() {
        return horizontalSort;
    }

    public MatrixSortType getVerticalSort() {
        return verticalSort;
    }

    public MissingMatrixValuesApproximatorEnum getMissingMatrixValuesApproximatorEnum() {
        return missingMatrixValuesApproximator;
    }

    public void setMissingMatrixValuesApproximator(MissingMatrixValuesApproximatorEnum missingMatrixValuesApproximator) {
        this.missingMatrixValuesApproximator = missingMatrixValuesApproximator;
    }

    public String getUserName() {
        return userName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Uses the same fields as equals, so equal selections hash alike; each boolean adds 1231 or
     * 1237, the values Boolean.hashCode uses.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (filter_showBooleans ? 1231 : 1237);
        result = prime * result + (filter_showEnums ? 1231 : 1237);
        result = prime * result + (filter_showIncomplete ? 1231 : 1237);
        result = prime * result + (filter_showNotUnique ? 1231 : 1237);
        result = prime * result + (filter_showRemarked ? 1231 : 1237);
        result = prime * result + (filter_showTextfields ? 1231 : 1237);
        result = prime * result + (horizontalSort == null ? 0 : horizontalSort.hashCode());
        result = prime * result + (missingMatrixValuesApproximator == null ? 0 : missingMatrixValuesApproximator.hashCode());
        result = prime * result + (selectedElements == null ? 0 : selectedElements.hashCode());
        result = prime * result + (verticalSort == null ? 0 : verticalSort.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ProtocolSelection other = (ProtocolSelection) obj;

        if (!optionsEquals(other)) {
            return false;
        }
        if (!selectedElements.equals(other.selectedElements)) {
            return false;
        }
        // Sort types are compared by reference, not with equals.
        if (verticalSort != other.verticalSort) {
            return false;
        }
        return true;
    }

    /**
     * Compares the six filters, the horizontal sort and the approximator; other must be non-null.
     * The selectedElements check can never fail because that field is always set, so the selected
     * names and the vertical sort play no part.
     */
    public boolean optionsEquals(ProtocolSelection other){
     if (filter_showBooleans != other.filter_showBooleans) {
            return false;
        }
        if (filter_showEnums != other.filter_showEnums) {
            return false;
        }
        if (filter_showIncomplete != other.filter_showIncomplete) {
            return false;
        }
        if (filter_showNotUnique != other.filter_showNotUnique) {
            return false;
        }
        if (filter_showRemarked != other.filter_showRemarked) {
            return false;
        }
        if (filter_showTextfields != other.filter_showTextfields) {
            return false;
        }
        if (horizontalSort != other.horizontalSort) {
            return false;
        }
        if (missingMatrixValuesApproximator != other.missingMatrixValuesApproximator) {
            return false;
        }
        if (selectedElements == null) {
            if (other.selectedElements != null) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Shows the user name, which is null until it has been set.
     */
    @Override
    public String toString(){
        return getUserName();
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }
    
}
