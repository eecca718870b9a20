/*
 * Names of the elements and attributes in the measurement objects definition XML: a
 * MeasurementObjects root holding Segment elements, which hold Arching elements; the reader
 * imports them statically.
 */
package ida.measurementObjects;

public interface MeasurementObjectsDefinitionXMLKeys
{
  String ELEMENT_MEASUREMENT_OBJECTS = "MeasurementObjects";
  
  String ELEMENT_ARCHING = "Arching";
  
  String ELEMENT_SEGMENT = "Segment";
  
  String ATTRIBUTE_NAME = "name";
  
  String ATTRIBUTE_ID = "id";
  
  String ATTRIBUTE_PRIORITY = "priority";
  
  String ATTRIBUTE_STATE = "state";
  
  String ATTRIBUTE_MAIN_GROUP = "mainGroup";
  
  String ATTRIBUTE_MAIN_GROUP_NAME = "mainGroupName";
  
  String ATTRIBUTE_EDGE_THICKNESS_LEFT="edgeThicknessLeft";
  
  String ATTRIBUTE_EDGE_THICKNESS_RIGHT="edgeThicknessRight";
  
  String ATTRIBUTE_BIND_INFO ="bindInfo";
  
  String ATTRIBUTE_EXTREMUM_LEFT="extremumLeft";
  
  String ATTRIBUTE_EXTREMUM_RIGHT="extremumRight";
  
  String ATTRIBUTE_EXTREMUM_TOTAL="extremumTotal";
  
  /**
   * Allowed on Segment and Arching; an Arching without it takes its segment's type set.
   */
  String ATTRIBUTE_ONLY_FOR_TYPES="onlyForTypes";

}
