/*
 * Enumerates the allowed combinations of curve corrections, each constant keeping its
 * CurveCorrection values in the order listed; toString joins each correction's getName() with ", "
 * and adds no trailing separator.
 */
package ida.measurementObjects;

public enum CurveCorrectionSequence
{
  ONLY_SMOOTH (CurveCorrection.SMOOTH),
  ONLY_GRADIENT (CurveCorrection.FIX_GRADIENT_ERROR),
  ONLY_ROTATE (CurveCorrection.ROTATION),
  SMOOTH_AND_GRADIENT (CurveCorrection.SMOOTH, CurveCorrection.FIX_GRADIENT_ERROR),
  SMOOTH_AND_ROTATION (CurveCorrection.SMOOTH, CurveCorrection.ROTATION),
  ALL (CurveCorrection.SMOOTH, CurveCorrection.FIX_GRADIENT_ERROR, CurveCorrection.ROTATION);
  
  private final CurveCorrection[] corrections;
  private CurveCorrectionSequence(CurveCorrection... corrections)
  {
    this.corrections=corrections;
  }
  
  /**
   * Returns the constant's own array, which every caller shares, so it must not be modified.
   */
  public CurveCorrection[] getCorrections()
  {
    return corrections;
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i=0;i<corrections.length;i++)
    {
      sb.append(corrections[i].getName());
      if (i<corrections.length-1) sb.append(", ");
    }
    return sb.toString();
  }
}
