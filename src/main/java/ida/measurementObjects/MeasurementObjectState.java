package ida.measurementObjects;

/**
 * The state of the object as given in the definition XML file
 */
public enum MeasurementObjectState
{
  /**
   * NEW is what the reader uses when the state attribute is absent.
   */
  NEW,
  OLD
}
