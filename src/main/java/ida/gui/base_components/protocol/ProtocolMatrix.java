/*
 * Holds the matrices and labels of one protocol matrix: an original Double matrix that may contain
 * nulls, an optional null-free version of it, a calculated matrix, and arrays of instrument and
 * measured-value names.
 */
package ida.gui.base_components.protocol;

public class ProtocolMatrix {

    private Double[][] originalMatrixWithNull;
    private Double[][] originalWithoutNull;
    private Double[][] calculatedMatrix;
    private String[] instrumentNames;
    private String[] measuredValueNames;

    public ProtocolMatrix() {

    }
    
    public ProtocolMatrix(Double[][] originalMatrix, Double[][] originalWithoutNull, Double[][] calculatedMatrix, String[] instrumentNames, String[] measuredValueNames) {
        originalMatrixWithNull = originalMatrix;
        this.originalWithoutNull = originalWithoutNull;
        this.calculatedMatrix = calculatedMatrix;
        this.instrumentNames = instrumentNames;
        this.measuredValueNames = measuredValueNames;        
    }
    
    public Double[][] getOriginalMatrixWithNull() {
        return originalMatrixWithNull;
    }

    public void setOriginalMatrixWithNull(Double[][] originalMatrixWithNull) {
        this.originalMatrixWithNull = originalMatrixWithNull;
    }

    public Double[][] getCalculatedMatrix() {
        return calculatedMatrix;
    }

    public void setCalculatedMatrix(Double[][] calculatedMatrix) {
        this.calculatedMatrix = calculatedMatrix;
    }

    /**
     * A primitive matrix is converted to wrapper form through MatrixOperations.toWrapperArray
     * before it is stored.
     */
    public void setCalculatedMatrix(double[][] calculatedMatrix) {
        this.calculatedMatrix = MatrixOperations.toWrapperArray(calculatedMatrix);
    }

    public String[] getInstrumentNames() {
        return instrumentNames;
    }

    public void setInstrumentNames(String[] instrumentNames) {
        this.instrumentNames = instrumentNames;
    }

    public String[] getMeasuredValueNames() {
        return measuredValueNames;
    }

    public void setMeasuredValueNames(String[] measuredValueNames) {
        this.measuredValueNames = measuredValueNames;
    }

    /**
     * Without a null-free matrix this falls back to the original, so the result can still contain
     * nulls.
     */
    public Double[][] getOriginalWithoutNull() {
        if (originalWithoutNull == null) {
            return originalMatrixWithNull;
        }
        return originalWithoutNull;
    }

    public void setOriginalWithoutNull(Double[][] originalWithoutNull) {
        this.originalWithoutNull = originalWithoutNull;
    }


    
    /**
     * A shallow copy: the new holder shares the same array objects, so changing a cell in one
     * shows up in both, while calling a setter on one does not affect the other.
     */
    public ProtocolMatrix copy(){
        return new ProtocolMatrix(originalMatrixWithNull, originalWithoutNull, calculatedMatrix, instrumentNames, measuredValueNames);
    }
}
