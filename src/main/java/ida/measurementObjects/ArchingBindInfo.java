/*
 * Links one arching definition to a second arching and a target definition, and holds the two bind
 * point IDs between them. The constructor parses the IDs from a comma-separated string. The three
 * getters turn the IDs into MeasurementObjectDefinition objects on their first call, through the
 * MeasurementObjectsDefinition singleton, and cache them, so the definitions must be registered
 * before those getters run.
 */
package ida.measurementObjects;

/**
 * If one measurementObjectDefinition is bound to another, then this is done using this class.
 */
public class ArchingBindInfo
{
    private final String archingID1;

    private final String archingID2;

    private final String targetID;

    /**
     * Transient caches filled lazily by the getters; after deserialization they start null and are
     * resolved again from the IDs.
     */
    private transient MeasurementObjectDefinition arching1;

    private transient MeasurementObjectDefinition arching2;

    private transient MeasurementObjectDefinition target;

    private final String archingBindPoint1ID;

    private final String archingBindPoint2ID;

    public ArchingBindInfo(String archingID1, String infoString)
    {
        this.archingID1 = archingID1;
        // Expected order is second arching ID, bind point 1, bind point 2, target ID; for example
        // "A2, P1, P2, T" gives archingID2 "A2" and targetID "T" after trimming. Fewer than four
        // parts throws, and parts beyond the fourth are ignored.
        String[] parts = infoString.split(",");
        if (parts.length < 4)
        {
            throw new IllegalArgumentException(
                    "arching bind information must contain three parts:" + "ID of list to bind, ID of arching bind point 1, ID of arching bind point 2, but given String is:"
                            + infoString);
        }
        this.archingID2 = parts[0].trim();
        this.archingBindPoint1ID = parts[1].trim();
        this.archingBindPoint2ID = parts[2].trim();
        this.targetID = parts[3].trim();
    }

    public MeasurementObjectDefinition getArching1()
    {
        // An undefined ID throws on every call, because the cache stays null.
        if (arching1 == null)
        {
            arching1 = MeasurementObjectsDefinition.getInstance().getDefinition(archingID1);
            if (arching1 == null)
            {
                throw new IllegalArgumentException("wrong arching bind information: arching of ID " + archingID1 + " is not defined");
            }
        }
        return arching1;
    }

    public MeasurementObjectDefinition getArching2()
    {
        if (arching2 == null)
        {
            arching2 = MeasurementObjectsDefinition.getInstance().getDefinition(archingID2);
            if (arching2 == null)
            {
                throw new IllegalArgumentException("wrong arching bind information: arching of ID " + archingID2 + " is not defined");
            }
        }
        return arching2;
    }

    public MeasurementObjectDefinition getTarget()
    {
        if (target == null)
        {
            target = MeasurementObjectsDefinition.getInstance().getDefinition(targetID);
            if (target == null)
            {
                throw new IllegalArgumentException("wrong arching bind information: arching of target ID " + targetID + " is not defined");
            }
        }
        return target;
    }

    public String getArchingBindPoint1ID()
    {
        return archingBindPoint1ID;
    }

    public String getArchingBindPoint2ID()
    {
        return archingBindPoint2ID;
    }

}
