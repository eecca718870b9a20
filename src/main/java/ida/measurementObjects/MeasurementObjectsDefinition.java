/*
 * Keeps the single registry of segment definitions that the XML reader fills through addSegment
 * and that callers query; lookups walk segments and their measurement objects in insertion order
 * and return the first ID match or null.
 */
package ida.measurementObjects;

import ida.data.instrument.InstrumentType;

import java.util.ArrayList;
import java.util.List;

import tf.base.Trans;

public final class MeasurementObjectsDefinition
{
  private static final Trans UNKNOWN_SEGMENT = createTrans("UNKNOWN_SEGMENT","Unbekanntes Segment");
  
  private static final Trans UNKNOWN_GROUP = createTrans("UNKNOWN_GROUP","Unbekannte");
  
  /**
   * Created lazily by getInstance on first use and kept for the life of the class.
   */
  private static MeasurementObjectsDefinition instance;
  
  public static MeasurementObjectsDefinition getInstance()
  {
    if (instance == null)
    {
      instance = new MeasurementObjectsDefinition();
    }
    return instance;
  }
  
  private final List<SegmentDefinition> segmentList;
  
  private MeasurementObjectsDefinition()
  {
    this.segmentList = new ArrayList<SegmentDefinition>(4);
  }
  
  public void addSegment(SegmentDefinition segDef)
  {
    segmentList.add(segDef);
  }
  
  public List<SegmentDefinition> getSegmentList()
  {
    return segmentList;
  }
  
  /**
   * Builds a new placeholder on each call; its Integer.MAX_VALUE priority makes compareTo place it
   * ahead of every segment with a lower priority.
   */
  public SegmentDefinition getUnknownSegment()
  {
    return new SegmentDefinition("UKWN",UNKNOWN_SEGMENT,Integer.MAX_VALUE,Integer.MAX_VALUE,UNKNOWN_GROUP);
  }
  
  public MeasurementObjectDefinition getDefinition(String archingID)
  {
    // Only the requested ID is trimmed, so " ID1 " finds a stored "ID1", but a stored ID with
    // spaces never matches; a null argument throws NullPointerException.
    archingID=archingID.trim();
    for (SegmentDefinition sd:segmentList)
    {
      for (MeasurementObjectDefinition mod:sd.getMeasurementObjectDefinitions())
      {
        if (mod.getID().equals(archingID)) return mod;
      }
    }
    return null;
  }
  
  public SegmentDefinition getSegment(String segmentID)
  {
    for (SegmentDefinition sd:segmentList)
    {
      if (sd.getID().equals(segmentID)) return sd;
    }
    return null;
  }
  
  protected static Trans createTrans(String key, String def)
  {
    return new Trans(key,def);
  }
  
  /**
   * Returns true if for any element has to be shown any measurement object for the given type
   */
  public boolean hasMeasurementObjects (InstrumentType type)
  {
    for (SegmentDefinition sd:segmentList)
    {
      for (MeasurementObjectDefinition mod:sd.getMeasurementObjectDefinitions())
      {
        if (mod.showForType(type)) return true;
      }
    }
    return false;
  }
}
