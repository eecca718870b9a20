/*
 * Maps a table column heading to a ProtocolEntry by trying the heading, then variants of it,
 * against the external-id map from ProtocolConfigs and against earlier results. getProtocolEntry
 * is the entry point. It caches every outcome, null included, under the exact heading, so each
 * heading is searched and warned about at most once.
 */
package ida.io.external_table.idatable;

import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import java.util.Map;
import java.util.TreeMap;

public class ProtocolEntryFinder
{

    /**
     * TreeMap keyed by heading. A null heading makes containsKey throw NullPointerException. Null
     * values are allowed and mark headings already found to be unknown.
     */
    private final static Map<String, ProtocolEntry> cache = new TreeMap<String, ProtocolEntry>();

    static ProtocolEntry getProtocolEntry(String header)
    {
        if (cache.containsKey(header))
            return cache.get(header);

        ProtocolEntry pe = searchProtocolEntry(header);

        if (pe == null)
        {
            // A heading spanning several lines is tried line by line with the full search, and the
            // first line that matches decides.
            if (header.contains("\n"))
            {
                //es sind mehrere Begriffe konkateniert
                for (String headerPart : header.split("\n"))
                    if ((pe = searchProtocolEntry(headerPart)) != null)
                        break;
            }

            if (pe == null)
                ImportHelper.logWarn(null, header, "unknown column: %s", header.replace("\n", "\\n"));
        }

        cache.put(header, pe);
        return pe;
    }

    //sucht nach einer Kennung oder Mnemonik, auch mit Sonderzeichen wie "." oder "/"
    private static ProtocolEntry searchProtocolEntry(String header)
    {
        ProtocolEntry pe;
        //prüfe, ob es sich vielleicht um eine ID oder Mnemonik handelt
        if ((pe = getFromCacheOrExternalIds(header)) != null)
            return pe;

        // The second try removes spaces and line breaks, so "A. C." is looked up as "A.C.".
        String headerWithoutSpace = header.replace(" ", "").replace("\n", "");
        // A. C. => A.C.
        if ((pe = getFromCacheOrExternalIds(headerWithoutSpace)) != null)
            return pe;

        // einzelne Teile der Kennung prüfen
        for (String id : ImportHelper.split(headerWithoutSpace))
        {
            id = id.trim();
            // Parts shorter than two characters are skipped, so a single letter cannot match an
            // id.
            if (id.length() >= 2)
            {
                if ((pe = getFromCacheOrExternalIds(id)) != null)
                    return pe;
            }
        }

        // A. C. => AC
        String id = convertToId(header.replace('\n', ' ').replace("\r", ""));
        if (id != null && !id.equals(header))
        {
            return getFromCacheOrExternalIds(id.trim());
        }
        return null;
    }

    /**
     * Sucht die Kennung zuerst in den externen IDs, dann im Cache
     * @param potentialId
     * @return
     */
    private static ProtocolEntry getFromCacheOrExternalIds(String potentialId)
    {
        ProtocolEntry pe;

        if ((pe = ProtocolConfigs.getInstance().getExternalIdsMap().get(potentialId)) != null)
            return pe;

        // The cache holds results under whole headings, so a variant equal to an earlier heading
        // reuses that heading's entry.
        return cache.get(potentialId);
    }

    //Wandelt Ausdrücke wie "S.D. Violinmacher" in verkürzte ID um.
    private static String convertToId(String header)
    {
        // Keeps the first letter or digit of each word, except a leading Ø, plus any later
        // capitals and digits. Example: "S.D. Violinmacher" gives S and D from the first word and
        // V from the second, so "SDV". A one-character result, or one equal to the input, gives
        // null.
        if (header.length() < 5)
            return null;

        StringBuilder sb = new StringBuilder();

        for (String word : header.split(" "))
        {
            word = word.trim();
            if (word.isEmpty())
                continue;

            //erster Buchstabe oder Ziffer
            char first = word.charAt(0);
            if ((Character.isLetter(first) || Character.isDigit(first)) && first != 'Ø')
                sb.append(word.charAt(0));

            for (int i = 1; i < word.length(); i++)
            {
                char c = word.charAt(i);
                if (Character.isUpperCase(c) || Character.isDigit(c))
                    sb.append(c);
            }
        }

        String id = sb.toString();
        if (id.isEmpty() || id.equals(header) || id.length() == 1)
            return null;

        return id;
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public static Map<String, ProtocolEntry> getCache()
    {
        return cache;
    }
}
