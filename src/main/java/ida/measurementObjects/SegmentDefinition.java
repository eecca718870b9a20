/*
 * Describes one segment of measurement objects read from the definition XML: it owns an ordered
 * list of measurement object definitions, optional instrument types, and translatable names
 * resolved lazily on first access. Identity for equals and hashCode is the ID alone, while
 * compareTo orders by priority and definition position. The filter methods return new lists built
 * from the stored one.
 */
package ida.measurementObjects;

import ida.data.instrument.InstrumentType;
import ida.data.instrument.InstrumentTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import tf.base.Trans;

public class SegmentDefinition implements Comparable<SegmentDefinition>
{
  /**
   * Tie-breaker in compareTo when priorities are equal.
   */
  private final int definitionPosition;
  
  private final String id;
  
  private final Trans name;
  
  /**
   * Null until setInstrumentTypes is called; the reader leaves it null when no onlyForTypes
   * attribute is given.
   */
  private Set<InstrumentType> instrumentTypes;
  
  /**
   * Translation cached on the first getName call and not recalculated afterwards.
   */
  private transient String nameTranslated;
  
  private final Trans mainGroupName;
  
  private transient String mainGroupNameTranslated;

  private final int priority;
  
  private final List<MeasurementObjectDefinition> measurementObjects;
  
  
  public SegmentDefinition(String id, Trans name, int priority, int definitionPosition,Trans mainGroupName)
  {
    this.measurementObjects = new ArrayList<MeasurementObjectDefinition>(6);
    this.definitionPosition = definitionPosition;
    this.id=id;
    this.name=name;
    this.priority=priority;
    this.mainGroupName=mainGroupName;
  }
  
  public String getID()
  {
    return id;
  }
  
  public String getName()
  {
    if (nameTranslated==null) nameTranslated = name.getTranslation();
    return nameTranslated;
  }
  
  public int getPriority()
  {
    return priority;
  }
  
  public void addMeasurementObjectDefinition(MeasurementObjectDefinition moDef)
  {
    measurementObjects.add(moDef);
  }
  
  /**
   * Returns the internal list, so additions through it change the segment.
   */
  public List<MeasurementObjectDefinition> getMeasurementObjectDefinitions()
  {
    return measurementObjects;
  }
  
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    return result;
  }

  /**
   * Two segments are equal when their IDs match, regardless of name, priority or objects,
   * consistent with hashCode.
   */
  @Override
  public boolean equals(Object obj) 
  {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    SegmentDefinition other = (SegmentDefinition) obj;
    if (id == null)
    {
      return other.id == null;
    }
    else
    {
      return id.equals(other.id);
    }
  }
  
  /**
   * Sorts higher priority first; on equal priority the larger definition position comes first,
   * e.g. positions 1 and 3 give 3 before 1. A null argument sorts after this.
   */
  @Override
  public int compareTo(SegmentDefinition o)
  {
    if (o==null) return -1;
    if (this.priority<o.priority) return 1;
    if (this.priority>o.priority) return -1;
    return o.definitionPosition-this.definitionPosition;
  }
  
  public String getMainGroupName()
  {
    if (mainGroupNameTranslated == null)
    {
      mainGroupNameTranslated = mainGroupName.getTranslation();
    }
    return mainGroupNameTranslated;
  }
  
  public List<MeasurementObjectDefinition> getMainGroupMeasurementObjectDefinitions()
  {
    List<MeasurementObjectDefinition> all = getMeasurementObjectDefinitions();
    List<MeasurementObjectDefinition> main = new ArrayList<MeasurementObjectDefinition>(all.size());
    for(MeasurementObjectDefinition mod:all)
    {
      if (mod.isMainGroup())
      {
        main.add(mod);
      }
    }
    return main;
  }
  
  /**
   * Compares with equals, so a definition whose getState returns null throws NullPointerException.
   */
  public List<MeasurementObjectDefinition> getMeasurementObjectDefinitions(MeasurementObjectState state)
  {
    List<MeasurementObjectDefinition> l = new ArrayList<MeasurementObjectDefinition>(measurementObjects.size());
    for (MeasurementObjectDefinition mod:measurementObjects)
    {
      if (mod.getState().equals(state))
      {
        l.add(mod);
      }
    }
    return l;
  }
  
  @Override
  public String toString()
  {
    return getClass().getSimpleName()+", id="+id;
  }

  public Set<InstrumentType> getInstrumentTypes()
  {
    return instrumentTypes;
  }

  public void setInstrumentTypes(Set<InstrumentType> instrumentTypes)
  {
    this.instrumentTypes = instrumentTypes;
  }
  
  public boolean showForType(InstrumentType type)
  {
    return InstrumentTypes.showForType(getInstrumentTypes(), type);
  }
  
}
