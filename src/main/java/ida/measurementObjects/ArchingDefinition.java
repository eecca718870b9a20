/*
 * Holds one arching measurement object's definition: its ID, translatable name, state and segment,
 * the IDs of the two measured edge thickness values, an optional binding to other archings, and
 * the extremum counts used when its curve is rotated. Identity fields are fixed at construction,
 * while instrument types and extremum counts are set afterwards through setters.
 * CurveAdjustmentService reads the edge thickness IDs and extremum counts through the
 * MeasurementObjectDefinition interface to rotate a graph.
 */
package ida.measurementObjects;

import ida.data.instrument.InstrumentType;
import ida.data.instrument.InstrumentTypes;

import java.util.Set;

import tf.base.Trans;

public class ArchingDefinition implements MeasurementObjectDefinition
{
    private final String id;

    private final Trans name;

    private Set<InstrumentType> instrumentTypes;

    /**
     * Filled on the first getName call and reused afterwards; transient, so it is recomputed after
     * deserialization.
     */
    private transient String nameTranslated;

    private final MeasurementObjectState state;

    private final boolean mainGroup;

    private final SegmentDefinition segment;

    /**
     * Keys of measured values in the instrument; rotation looks them up and aborts with a message
     * when either key is null or has no value.
     */
    private final String edgeThicknessLeft;

    private final String edgeThicknessRight;

    private final ArchingBindInfo bindInfo;

    /**
     * Defaults that are passed to the curve adjuster's rotateCurve as the left, right and total
     * extremum counts, unless changed through the setters.
     */
    private int extremumLeft = 1;

    private int extremumRight = 1;

    private int extremumTotal = 3;

    public ArchingDefinition(SegmentDefinition segment, String id, Trans name, MeasurementObjectState state, boolean mainGroup, String edgeThicknessLeft, String edgeThicknessRight, ArchingBindInfo bindInfo)
    {
        this.segment = segment;
        this.id = id;
        this.name = name;
        this.state = state;
        this.mainGroup = mainGroup;
        this.edgeThicknessLeft = edgeThicknessLeft;
        this.edgeThicknessRight = edgeThicknessRight;
        this.bindInfo = bindInfo;
    }

    @Override
    public String getID()
    {
        return id;
    }

    @Override
    public String getName()
    {
        if (nameTranslated == null)
        {
            nameTranslated = name.getTranslation();
        }
        return nameTranslated;
    }

    @Override
    public MeasurementObjectState getState()
    {
        return state;
    }

    @Override
    public boolean isMainGroup()
    {
        return mainGroup;
    }

    @Override
    public String toString()
    {
        // Uses the Trans object itself, not the cached translation.
        return id + "(" + name + ")";
    }

    @Override
    public String getFullName()
    {
        // The segment name, then this arching's translated name, separated by one space;
        // CurveAdjustmentService uses it in its messages.
        return segment.getName() + " " + getName();
    }

    @Override
    public SegmentDefinition getSegmentDefinition()
    {
        return segment;
    }

    @Override
    public String getEdgeThicknessLeft()
    {
        return edgeThicknessLeft;
    }

    @Override
    public String getEdgeThicknessRight()
    {
        return edgeThicknessRight;
    }

    @Override
    public ArchingBindInfo getBindInfo()
    {
        return bindInfo;
    }

    @Override
    public int getExtremumLeft()
    {
        return extremumLeft;
    }

    public void setExtremumLeft(int extremumLeft)
    {
        this.extremumLeft = extremumLeft;
    }

    @Override
    public int getExtremumRight()
    {
        return extremumRight;
    }

    public void setExtremumRight(int extremumRight)
    {
        this.extremumRight = extremumRight;
    }

    @Override
    public int getExtremumTotal()
    {
        return extremumTotal;
    }

    public void setExtremumTotal(int extremumTotal)
    {
        this.extremumTotal = extremumTotal;
    }

    public Set<InstrumentType> getInstrumentTypes()
    {
        return instrumentTypes;
    }

    public void setInstrumentTypes(Set<InstrumentType> instrumentTypes)
    {
        this.instrumentTypes = instrumentTypes;
    }

    @Override
    public boolean showForType(InstrumentType type)
    {
        return InstrumentTypes.showForType(getInstrumentTypes(), type);
    }

}
