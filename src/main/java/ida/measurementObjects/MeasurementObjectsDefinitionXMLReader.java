/*
 * Parses the measurement objects definition XML into the shared MeasurementObjectsDefinition
 * registry. read locates the file through ConfigFolderInfo, readObject checks the root and hands
 * each child to readSegment, which builds a SegmentDefinition and fills it with ArchingDefinition
 * entries from readMeasuredObject. Elements with an unexpected name are logged and skipped instead
 * of aborting the read. Missing optional attributes fall back to defaults: priority 1, state NEW,
 * main group true, and the segment's instrument types.
 */
package ida.measurementObjects;

import static ida.measurementObjects.MeasurementObjectsDefinitionXMLKeys.*;

import ida.base.io.xml.AbstractXMLReader;
import ida.core.ConfigFolderInfo;
import ida.data.instrument.InstrumentTypes;

import java.io.File;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tf.base.Trans;

public class MeasurementObjectsDefinitionXMLReader extends AbstractXMLReader<MeasurementObjectsDefinition>
{
  private static final Logger log = Logger.getLogger(MeasurementObjectsDefinitionXMLReader.class);
  
  /**
   * Reads the XML configuration file
   * 
   * @return true if reading was successful
   */
  public static boolean read()
  {
    MeasurementObjectsDefinitionXMLReader reader = new MeasurementObjectsDefinitionXMLReader();
    File defFile = ConfigFolderInfo.getInfo().getMeasurementObjectsDefinition();
    MeasurementObjectsDefinition def = null;
    // A null or nonexistent file yields false without parsing; otherwise the result is false only
    // when readObject(File) returns null.
    if(defFile!=null && defFile.exists())
    {
      def = reader.readObject(defFile);
    }
    return def!=null;
  }
  
  protected File getXSDFile()
  {
    return ConfigFolderInfo.getInfo().getMeasurementObjectsDefinitionSchema();
  }
  
  @Override
  protected MeasurementObjectsDefinition createEmptyObject()
  {
    return MeasurementObjectsDefinition.getInstance();
  }
  
  protected boolean readObject(Element root)
  {
    if (!root.getNodeName().equals(ELEMENT_MEASUREMENT_OBJECTS))
    {
      log.warn("illegal root element "+root.getNodeName()+" found, expected "+ELEMENT_MEASUREMENT_OBJECTS);
      return false;
    }
    NodeList segments = root.getChildNodes();
    for (int s=0;s<segments.getLength();s++)
    {
      Node n = segments.item(s);
      // Only text nodes are skipped; comment nodes reach readSegment, which logs them as illegal
      // and returns null.
      if (!isTextNode(n))
      {
        // The position is the index among all child nodes, text included, so with whitespace
        // between elements the segments get 1, 3, 5; compareTo uses only their relative order.
        SegmentDefinition sd = readSegment(n,s);
        if (sd!=null) object.addSegment(sd);
      }
    }
    return true;
  }
  
  private SegmentDefinition readSegment(Node segmentNode, int defPos)
  {
    if (!segmentNode.getNodeName().equals(ELEMENT_SEGMENT)) 
    {
      log.warn("illegal element "+segmentNode.getNodeName()+" found, expected "+ELEMENT_SEGMENT);
      return null;
    }
    NamedNodeMap sAttributes = segmentNode.getAttributes();
    String id = getID(sAttributes);
    String name = getName(sAttributes);
    // The segment ID serves as the translation key and the name attribute as default text; the
    // main group name gets the key ID + "_MAIN_GROUP_NAME".
    Trans nameTrans = MeasurementObjectsDefinition.createTrans(id, name);
    String mainGroupName = getMainGroupName(sAttributes);
    Trans mainGroupNameTrans = MeasurementObjectsDefinition.createTrans(id+"_MAIN_GROUP_NAME", mainGroupName );
    Integer priority = getPriority(sAttributes);
    SegmentDefinition segment = new SegmentDefinition(id,nameTrans,(priority!=null?priority.intValue():1),defPos,mainGroupNameTrans);
    
    // Without onlyForTypes the segment's type set stays null.
    Object types = getAttributeValue(sAttributes, ATTRIBUTE_ONLY_FOR_TYPES);
    if (types!=null)
    {
      segment.setInstrumentTypes(InstrumentTypes.getOnlyForTypesSet(types.toString(), "attribute '"+ATTRIBUTE_ONLY_FOR_TYPES+"' of segment '"+id+"' in file "+currentXMLFile.getAbsolutePath()));
    }
    NodeList mos = segmentNode.getChildNodes();
    for (int m=0;m<mos.getLength();m++)
    {
      Node n = mos.item(m);
      if (!isTextNode(n))
      {
        MeasurementObjectDefinition mod = readMeasuredObject(n,segment);
        if (mod!=null) segment.addMeasurementObjectDefinition(mod);
      }
    }
    return segment;
  }
  
  /**
   * DOM names every text node "#text", so this also skips text that has content.
   */
  private boolean isTextNode(Node n)
  {
    return n.getNodeName().equals("#text");
  }
  
  private MeasurementObjectDefinition readMeasuredObject(Node measuredObjectNode, SegmentDefinition segment)
  {
    if (!measuredObjectNode.getNodeName().equals(ELEMENT_ARCHING)) 
    {
      log.warn("illegal element "+measuredObjectNode.getNodeName()+" found, expected "+ELEMENT_ARCHING);
      return null;
    }
    NamedNodeMap mAttributes = measuredObjectNode.getAttributes();
    String id = getID(mAttributes);
    String name = getName(mAttributes);
    // The translation key combines the segment and object IDs, e.g. segment S1 and object A2 give
    // S1_A2, so equal object IDs in different segments stay distinct.
    Trans nameTrans = MeasurementObjectsDefinition.createTrans(segment.getID()+"_"+id,name);
    String edgeThicknessLeft=getEdgeThicknessLeft(mAttributes);
    String edgeThicknessRight=getEdgeThicknessRight(mAttributes);
    String bindInfo = getArchingBindInfo(mAttributes);
    ArchingBindInfo abi=null;
    // Without a bindInfo attribute the definition carries a null ArchingBindInfo.
    if (bindInfo!=null) 
    {
      abi=new ArchingBindInfo(id,bindInfo);
    }
    boolean isMainGroup = getMainGroup(mAttributes);
    MeasurementObjectState state = getMeasurementObjectState(mAttributes);
    ArchingDefinition ad = new ArchingDefinition(segment,id,nameTrans,state,isMainGroup,edgeThicknessLeft,edgeThicknessRight,abi);
    
    Integer eLeft = getInt(mAttributes,ATTRIBUTE_EXTREMUM_LEFT);
    Integer eRight = getInt(mAttributes,ATTRIBUTE_EXTREMUM_RIGHT);
    Integer eTotal = getInt(mAttributes,ATTRIBUTE_EXTREMUM_TOTAL);
    // Extremum setters run only for attributes that are present, leaving ArchingDefinition's own
    // defaults otherwise.
    if (eLeft!=null) ad.setExtremumLeft(eLeft.intValue());
    if (eRight!=null) ad.setExtremumRight(eRight.intValue());
    if (eTotal!=null) ad.setExtremumTotal(eTotal.intValue());
    
    Object types = getAttributeValue(mAttributes, ATTRIBUTE_ONLY_FOR_TYPES);
    if (types!=null)
    {
      ad.setInstrumentTypes(InstrumentTypes.getOnlyForTypesSet(types.toString(), "attribute '"+ATTRIBUTE_ONLY_FOR_TYPES+"' of measurement object '"+id+"' in file "+currentXMLFile.getAbsolutePath()));
    }
    else
    {
      // Inherits the segment's set, which is null when the segment had no onlyForTypes either.
      ad.setInstrumentTypes(segment.getInstrumentTypes());
    }
    return ad;
  }
  
  private MeasurementObjectState getMeasurementObjectState(NamedNodeMap attributes)
  {
    String state = getAttributeValue(attributes, ATTRIBUTE_STATE);
    // A missing state attribute means NEW.
    if (state==null) return MeasurementObjectState.NEW;
    try
    {
      // Matching is case-insensitive through toUpperCase, so "old" and "Old" both give OLD.
      return MeasurementObjectState.valueOf(state.toUpperCase());
    }
    catch (IllegalArgumentException e)
    {
      // Any other value is logged and treated as OLD, not NEW.
      log.warn("unknown state '"+state+"' defined for measured object, take state 'OLD' instead",e);
      return MeasurementObjectState.OLD;
    }
  }
  
  private Integer getPriority(NamedNodeMap attributes)
  {
    return getAttributeValueInt(attributes, ATTRIBUTE_PRIORITY);
  }
  
  private String getArchingBindInfo(NamedNodeMap attributes)
  {
    return getAttributeValue(attributes, ATTRIBUTE_BIND_INFO);
  }
  
  private Integer getInt(NamedNodeMap attributes,String key)
  {
    String val = getAttributeValue(attributes, key);
    if (val==null) return null;
    // A non-numeric value throws NumberFormatException, which is not caught here.
    return Integer.parseInt(val);
  }
  
  private String getEdgeThicknessLeft(NamedNodeMap attributes)
  {
    return getAttributeValue(attributes, ATTRIBUTE_EDGE_THICKNESS_LEFT);
  }
  
  private String getEdgeThicknessRight(NamedNodeMap attributes)
  {
    return getAttributeValue(attributes, ATTRIBUTE_EDGE_THICKNESS_RIGHT);
  }
  
  private String getID(NamedNodeMap attributes)
  {
    return getAttributeValue(attributes, ATTRIBUTE_ID);
  }
  
  private String getName(NamedNodeMap attributes)
  {
    return getAttributeValue(attributes, ATTRIBUTE_NAME);
  }
  
  private String getMainGroupName(NamedNodeMap attributes)
  {
    return getAttributeValue(attributes, ATTRIBUTE_MAIN_GROUP_NAME);
  }
  
  private boolean getMainGroup(NamedNodeMap attributes)
  {
    String mg = getAttributeValue(attributes, ATTRIBUTE_MAIN_GROUP);
    if (mg==null)
    {
      // An absent mainGroup attribute puts the object in the main group.
      return true;
    }
    // parseBoolean yields true only for "true" in any letter case, so "yes" or "1" give false.
    return Boolean.parseBoolean(mg);
  }
}
