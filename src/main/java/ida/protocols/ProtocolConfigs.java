package ida.protocols;

import ida.core.ConfigFolderInfo;
import ida.data.instrument.InstrumentType;
import ida.protocols.definition.ProtocolDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * This class collects all protocol definitions found at initialization time,
 * counts the entries in these definitions and returns them in arranged format
 */
public final class ProtocolConfigs {

    private static final Logger log = Logger.getLogger(ProtocolConfigs.class);

    private static final Trans ALL = new Trans("ALL", "Alle");

    /**
     * This map has (uninitialized) {@link ProtocolDefinitionFile}s mapped by the
     * file name
     */
    private final TreeMap<String, ProtocolDefinitionFile> protocolDefinitionFiles;
    /**
     * This map is used to provide a sorted map with known definitions
     */
    private TreeMap<String, ProtocolDefinition> protocolDefinitions;

    /**
     * Value holding the amount of all protocol entries
     */
    private int protocolDataCount = 0;
    /**
     * Root node of protocol entry structures. It is internal and has id ROOT
     */
    private final ProtocolElementGroup rootGroup = ProtocolElementGroup.builder().name(ALL).id("ROOT").build();

    /**
     * Null before the first relevantForObject call. It also stays null when no entry has a
     * relevance, so every call then scans all definitions again.
     */
    private Map<String, List<ProtocolEntry>> objectRelevanceMap = null;

    /**
     * @return protocolDefinitionFiles ({@link Map}&lt;{@link String},{@link ProtocolDefinitionFile}&gt;): the map
     *         with unparsed definition files
     */
    public Map<String, ProtocolDefinitionFile> getProtocolDefinitionFileMap() {
        return protocolDefinitionFiles;
    }

    /**
     * Get the definitions from the files, sorted by their sort string or file name
     *
     */
    public Map<String, ProtocolDefinition> getDefinitions() {
        // Built once. Files added to protocolDefinitionFiles afterwards do not show up here.
        if (protocolDefinitions == null) {
            protocolDefinitions = new TreeMap<>();
            for (String defStr : protocolDefinitionFiles.keySet()) {
                ProtocolDefinitionFile defFile = protocolDefinitionFiles.get(defStr);
                ProtocolDefinition def = defFile.getDefinition();
                String sort = defFile.getDefinition().getSortStr();
                // Falls back to the file name when no sort string is given. Clashing keys get "2"
                // appended until free, so three definitions sorted "X" become "X", "X2" and "X22".
                if (sort == null || sort.trim().isEmpty())
                    sort = defStr;
                while (protocolDefinitions.containsKey(sort))
                    sort = sort + "2";
                protocolDefinitions.put(sort, def);
            }
        }
        return protocolDefinitions;
    }

    /**
     * @param obj {@link String}: The object name
     * @return a {@link List} of all {@link ProtocolEntry}s that are relevant to the given object sorted by ID
     */
    public List<ProtocolEntry> relevantForObject(String obj) {
        // Built on first use. Each object's list is then sorted by the entries' natural order.
        if (objectRelevanceMap == null) {
            for (String key : protocolDefinitionFiles.keySet()) {
                addToObjectRelevanceMap(protocolDefinitionFiles.get(key).getDefinition(), null);
            }
            int all = 0;
            if (objectRelevanceMap != null) {
                for (List<ProtocolEntry> list : objectRelevanceMap.values()) {
                    all += list.size();
                    Collections.sort(list);
                }
                log.debug("created object relevance map with " + all + " entries for " + objectRelevanceMap.size()
                        + " measurement objects");
            }
        }
        if (objectRelevanceMap == null) {
            return null; // no entry is relevant to any object
        }
        // Also null for an object that no entry names.
        return objectRelevanceMap.get(obj);
    }

    /**
     * Adds to objectRelevanceMap
     *
     * @param peg                  {@link ProtocolElementGroup}: The group
     * @param parentObjectRelevanceKey {@link String}: The measurement object
     */
    private void addToObjectRelevanceMap(ProtocolElementGroup peg, String parentObjectRelevanceKey) {
        String rfo = peg.relevantForObject();
        if (rfo == null) {
            rfo = parentObjectRelevanceKey;
        }
        for (ProtocolElement pe : peg.getChildren()) {
            if (pe instanceof ProtocolEntry) {
                ProtocolEntry entry = (ProtocolEntry) pe;
                String entryRelevance = entry.relevantForObject();
                if (entryRelevance == null) {
                    entryRelevance = rfo;
                }
                if (entryRelevance == null) {
                    continue; // ok, not relevant to specific object
                }
                if (objectRelevanceMap == null) {
                    objectRelevanceMap = new HashMap<>();
                }
                objectRelevanceMap.computeIfAbsent(entryRelevance, k -> new ArrayList<>()).add(entry);
            } else if (pe instanceof ProtocolElementGroup) {
                addToObjectRelevanceMap((ProtocolElementGroup) pe, rfo);
            }
        }
    }

    /**
     * Root node of protocol element structure. It is invisible
     *
     */
    public ProtocolElementGroup getRoot() {
        return rootGroup;
    }

    /**
     * Collected entries of the protocol file(s)
     *
     */
    public int getProtocolDataCount() {
        return protocolDataCount;
    }

    /**
     * Per-type counts are cached and never cleared.
     */
    private final Map<InstrumentType, Integer> typeCounts = new HashMap<>();

    /**
     * Collected entries of the protocol file(s) by IDA type. The count per type
     * is cached.
     *
     * @param type The instrument type
     * @return int, sum of the entries
     */
    public int getProtocolDataCount(InstrumentType type) {
        if (type == null) {
            // A null type returns the count gathered from the ID lists at construction, not a
            // recount of children.
            return getProtocolDataCount();
        }
        Integer all = typeCounts.get(type);
        if (all != null) {
            return all;
        }
        all = 0;
        for (ProtocolDefinitionFile def : protocolDefinitionFiles.values()) {
            all += countEntries(type, def.getDefinition());
        }
        typeCounts.put(type, all);

        return all;
    }

    private int countEntries(InstrumentType type, ProtocolElementGroup group) {
        int c = 0;
        for (ProtocolElement e : group.getChildren()) {
            // The filter is applied before recursing, so a group hidden for a type hides all of
            // its entries whatever their own types.
            if (type != null && !e.showForType(type)) {
                continue; // not for this type
            }
            if (e instanceof ProtocolEntry) {
                c++;
            } else if (e instanceof ProtocolElementGroup) {
                c += countEntries(type, (ProtocolElementGroup) e);
            }
        }
        return c;
    }

    /**
     * Constructs a ProtocolConfigs instance and parses the protocol definition
     * files of the config folder
     */
    private ProtocolConfigs() {
        protocolDefinitionFiles = new TreeMap<>();
        File[] xmlFiles = ConfigFolderInfo.getInfo().getProtocolDefinitionFiles();
        // With no file array, construction ends here and the unique and inheritance passes below
        // do not run.
        if (xmlFiles == null) {
            uniqueEntrysMap = new HashMap<>();
            return;
        }

        for (File xmlFile : xmlFiles) {
            ProtocolDefinitionFile p = new ProtocolDefinitionFile(xmlFile);
            // Files whose ID list is null are dropped entirely. They are neither counted, nor
            // kept, nor attached to the root.
            if (p.getIDList() != null) {
                rootGroup.addElement(p.getDefinition());
                protocolDataCount += p.getIDList().size();
                protocolDefinitionFiles.put(xmlFile.getName(), p);
            }
        }
        /** All parsed definitions are collected */
        initializeUniqueEntries();
        // Runs after the unique pass. Values copied from unique entries therefore count as already
        // set and are not replaced by inheritance.
        initializeInheritance();
    }

    private static ProtocolConfigs instance;

    /**
     * Returns the single instance, created on first use.
     *
     */
    public static ProtocolConfigs getInstance() {
        // The constructor reads and parses the config folder, so the first call carries that cost.
        if (instance == null) {
            instance = new ProtocolConfigs();
        }
        return instance;
    }

    /**
     * returns the amount of ALL entries in all available xml-files.
     */
    public int countAllEntrys() {
        int entrySum = 0;
        for (String key : protocolDefinitionFiles.keySet()) {
            ProtocolDefinitionFile file = protocolDefinitionFiles.get(key);
            entrySum += file.getDefinition().getAllChildEntrys().size();
        }
        return entrySum;
    }

    private Map<String, ProtocolEntry> uniqueEntrysMap;

    public Map<String, ProtocolEntry> getUniqueEntrysMap() {
        return uniqueEntrysMap;
    }

    /**
     * Method to collect unique definitions from different protocol definition files
     * may be called BEFORE using concrete protocol values It takes all entries with
     * the uniquee ID in definitions that are flagged as 'unique' and for all other
     * (not uniqe) definitions of the same ID the name is replaced by the unique
     * definition's name. This avoids ambiguity of the protocol entry names
     */
    public void initializeUniqueEntries() {
        uniqueEntrysMap = new HashMap<>();
        HashMap<String, List<ProtocolEntry>> notUniqueEntrysMap = new HashMap<>();
        StringBuilder nameWarnings = new StringBuilder();
        // first collect all unique entries in uniqueEntrysMap and all others in notUniqueEntrysMap
        for (ProtocolDefinitionFile file : protocolDefinitionFiles.values()) {
            List<ProtocolEntry> childList = file.getDefinition().getAllChildEntrys();
            for (ProtocolEntry currentEntry : childList) {
                String id = currentEntry.getID();
                // Files are visited in file-name order (TreeMap), so among two unique entries with
                // one ID the one from the earlier file name is kept.
                if (currentEntry.isUnique()) {
                    ProtocolEntry storedUnique = uniqueEntrysMap.get(id);
                    if (storedUnique != null) {
                        log.warn("Double unique entry in protocols: ID '" + id + "' is present in file '"
                                + storedUnique.getDefFile() + "' and file '" + currentEntry.getDefFile()
                                + "' and declared as unique in both");
                        continue;
                    }
                    uniqueEntrysMap.put(id, currentEntry);
                } else {
                    notUniqueEntrysMap.computeIfAbsent(id, k -> new ArrayList<>(1)).add(currentEntry);
                }
            }
        }

        // Now for all IDs that are found again in not uniques
        // ---> Check names and take them from unique entry
        for (String id : notUniqueEntrysMap.keySet()) {
            ProtocolEntry unique = uniqueEntrysMap.get(id);
            if (unique == null) { // ProtocolEntry coming from not unique map is already used as is
                continue;
            }
            for (ProtocolEntry doub : notUniqueEntrysMap.get(id)) {
                // A duplicate that has its own name keeps it and only triggers warnings. Against
                // unique "Pressure", "Inlet Pressure" passes, "Pressure" is reported as identical,
                // and "Temp" as a wrong name.
                if (doub.getNameTransObj() != null) {
                    String uniqueName = unique.getName();
                    String doubleName = doub.getName();
                    if (!doubleName.endsWith(uniqueName)) {
                        nameWarnings.append(unique.getID()).append(": double with wrong name: double name (")
                                .append(doub.getDefFile()).append(":").append(doub.getName())
                                .append("), Unique entry name (").append(unique.getDefFile()).append(":")
                                .append(unique.getName()).append(")\n");
                    } else if (doubleName.equals(uniqueName)) {
                        nameWarnings.append(unique.getID()).append(": Identical names: double name (")
                                .append(doub.getDefFile()).append(":").append(doub.getName())
                                .append("), Unique entry name (").append(unique.getDefFile()).append(":")
                                .append(unique.getName()).append(")\n");
                    }
                } else {
                    doub.setName(unique.getNameTransObj());
                }
                // Enum map, description and type are always taken from the unique entry, even
                // where the duplicate defined its own.
                doub.setEnumMap(unique.getEnumMap());
                doub.setDescription(unique.getDescriptionTransObj());
                doub.setType(unique.getType());
            }
        }
        if (nameWarnings.length() != 0) {
            log.warn(nameWarnings.length() + " naming problems of two entries with same ID:\n"
                    + nameWarnings.toString());
        }
        // and log entries that come twice as unique but are flagged as not unique
        for (ProtocolEntry entry : uniqueEntrysMap.values()) {
            if (!entry.isUnique() && !notUniqueEntrysMap.containsKey(entry.getID()))
                log.warn("Unique entry '" + entry.getID() + "' in file '" + entry.getDefFile()
                        + "' is defined as not unique, name: " + entry.getName());
        }
    }

    /**
     * Inheritance targets are searched only within the same definition file. An unknown target
     * throws, which aborts construction when called from the constructor.
     */
    public void initializeInheritance() {
        for (ProtocolDefinitionFile file : protocolDefinitionFiles.values()) {
            List<ProtocolEntry> childList = file.getDefinition().getAllChildEntrys();
            for (ProtocolEntry currentEntry : childList) {
                String inherits = currentEntry.getInherits();
                if (inherits != null) {
                    Optional<ProtocolEntry> pe = childList.stream().filter(pe1 -> pe1.getID().equals(inherits))
                            .findAny();
                    if (pe.isPresent()) {
                        copyMissingProperties(pe.get(), currentEntry);
                    } else {
                        throw new IllegalArgumentException("no entry with id " + inherits
                                + " found to inherit properties of entry " + currentEntry.getID() + " from.");
                    }
                }
            }
        }
    }

    /**
     * Copy properties from entry to entry. Does not overwrite properties that are
     * already set
     *
     */
    private void copyMissingProperties(ProtocolEntry from, ProtocolEntry to) {
        // Chains are refused: the source entry must not inherit from another entry itself.
        if (from.getInherits() != null) {
            throw new IllegalArgumentException("cannot inherit from entry that inherits by himself");
        }
        if (to.getNameTransObj() == null) {
            to.setName(from.getNameTransObj());
        }
        if (to.getDescriptionTransObj() == null) {
            to.setDescription(from.getDescriptionTransObj());
        }
        if (to.getAmount() == null) {
            to.setAmount(from.getAmount());
        }
        if (to.getColumn() == null) {
            to.setColumn(from.getColumn());
        }
        // An explicit FLOAT cannot be told apart from the default, so it is replaced by the
        // source's type as well.
        if (to.getType() == null || to.getType().equals(ProtocolEntryType.FLOAT)) { // FLOAT IS DEFAULT FROM DEF FILE
            to.setType(from.getType());
        }
        if (to.getDefaultString() == null) {
            to.setDefaultString(from.getDefaultString());
        }
        if (to.getEnumMap() == null) {
            to.setEnumMap(from.getEnumMap());
        }
        if (to.getPosition() == null) {
            to.setPosition(from.getPosition());
        }
        // The source's instrument type set is shared, not copied.
        if (to.getInstrumentTypes() == null) {
            to.setInstrumentTypes(from.getInstrumentTypes());
        }
    }

    /**
     * Collect specific protocol entry definition
     *
     * @param entryID {@link String}: The ID used in protocol definition files, not
     *                internal ID
     * @return protocolEntryDef {@link ProtocolEntry}: The protocol entry definition
     *         or null entry is not known
     */
    public ProtocolEntry getEntry(String entryID) {
        // Only entries in the unique map are found. An ID that appears solely in non-unique
        // entries returns null.
        return getUniqueEntrysMap().get(entryID);
    }

    /**
     * Map of external IDs for which no other entry with the ID is known, mapped to the
     * protocol entry
     */
    Map<String, ProtocolEntry> allKnownIdsMap;

    /**
     * Returns a map from all known external IDs that have corresponding entries.
     * Note that the map may be changed by the caller.
     *
     */
    public Map<String, ProtocolEntry> getExternalIdsMap() {
        // Built once from unique entries only, and the cached map itself is returned, so caller
        // changes persist. An external ID claimed by two entries goes to whichever is visited
        // first in HashMap order. An ID equal to the main ID of another entry is skipped.
        if (allKnownIdsMap == null) {
            Map<String, ProtocolEntry> uniqueMap = getUniqueEntrysMap();
            // prepare all known IDs...
            allKnownIdsMap = new HashMap<>();

            for (String idaKey : uniqueMap.keySet()) {
                ProtocolEntry pe = uniqueMap.get(idaKey);
                if (pe.getExternalIds() != null) {
                    for (String externalId : pe.getExternalIds()) {
                        if (allKnownIdsMap.containsKey(externalId)) {
                            log.warn(String.format("external id '%s' given in at least two protocol entries:%s, %s ",
                                    externalId, allKnownIdsMap.get(externalId).getID(), pe.getID()));
                            continue;
                        }
                        ProtocolEntry mainEntryForId = getEntry(externalId);
                        if (mainEntryForId != null && mainEntryForId != pe) {
                            log.warn(String.format("external id '%s' in entry '%s' is also main ID of existing entry %s",
                                    externalId, pe.getID(), mainEntryForId.getID()));
                            continue;
                        }
                        allKnownIdsMap.put(externalId, pe);
                    }
                }
            }
        }
        return allKnownIdsMap;
    }

}
