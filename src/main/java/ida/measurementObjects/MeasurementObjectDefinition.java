/*
 * Read-only description of one measurement object from the definition XML: identity, state, owning
 * segment, edge thickness, bind info, extremum values and visibility per instrument type.
 */
package ida.measurementObjects;

import ida.data.instrument.InstrumentType;

/**
 * Definiert ein einzelnes Messobjekt
 */
public interface MeasurementObjectDefinition
{
  String getID();
  
  String getName();
  
  MeasurementObjectState getState();
  
  String getFullName();

  boolean isMainGroup();
  
  SegmentDefinition getSegmentDefinition();
  
  String getEdgeThicknessLeft();
  
  String getEdgeThicknessRight();
  
  ArchingBindInfo getBindInfo();
  
  int getExtremumLeft();
  
  int getExtremumRight();
  
  int getExtremumTotal();
  
  public boolean showForType(InstrumentType type);
}
