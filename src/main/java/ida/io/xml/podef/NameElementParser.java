/*
 * Turns a name format mask into an array of literal strings and property-key references for a
 * PropertyObjectDefinition. readNameElements walks the mask, copying text outside brackets as
 * strings and passing each bracketed part to addNameElements. addNameElements splits off an
 * optional format after a comma and resolves the "|"-separated ids through resolveKeys and
 * resolveKey. An id ending in "(n)" becomes a key paired with index n. parseNameElements caches
 * its results per mask in a static map.
 */
package ida.io.xml.podef;

import ida.data.FormattedNamePart;
import ida.data.NamePartKeyAndIndex;
import ida.data.PropertyObjectDefinition;
import ida.properties.PropertyKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class NameElementParser {

    private final PropertyObjectDefinition def;

    public NameElementParser(PropertyObjectDefinition def) {
        this.def = def;
    }

    /**
     * Example: "Nr [id] ([a|b,%s])" yields "Nr ", the key for id, " (", FormattedNamePart("%s",
     * [a, b]) and ")". A "[" with no closing "]" throws IllegalArgumentException.
     */
    public Object[] readNameElements(String val) {
        List<Object> list = new ArrayList<>();
        int c = 0;
        while (c < val.length()) {
            int begin = val.indexOf('[', c);
            if (begin == -1) {
                list.add(val.substring(c));
                break;
            }
            if (begin > c) {
                list.add(val.substring(c, begin));
            }
            int end = val.indexOf(']', begin + 1);
            if (end == -1) {
                throw new IllegalArgumentException("missing character ']' after index " + (begin + 1)
                        + " in '" + val + "'");
            }
            String ids = val.substring(begin + 1, end);
            addNameElements(ids, list);
            c = end + 1;
        }
        // An empty mask returns null, not an empty array.
        return list.isEmpty() ? null : list.toArray();
    }

    private void addNameElements(String part, List<Object> list) {
        String ids;
        // check for format definition
        int cIDx = part.indexOf(',');
        String format = null;
        if (cIDx != -1) {
            format = part.substring(cIDx + 1);
            ids = part.substring(0, cIDx);
        } else {
            ids = part;
        }

        Object[] keys = resolveKeys(ids);

        Object listObject;
        if (format == null) {
            // Without a format, a single key is added as is and several keys as an Object[], so
            // consumers must handle both shapes.
            if (keys.length == 1) {
                listObject = keys[0];
            } else {
                listObject = keys;
            }
        } else {
            listObject = new FormattedNamePart(format, keys);
        }
        list.add(listObject);
    }

    protected Object[] resolveKeys(String identifierStr) {
        if (!identifierStr.contains("|")) {
            return new Object[]{resolveKey(identifierStr)};
        }
        StringTokenizer st = new StringTokenizer(identifierStr, "|");
        List<String> ids = new ArrayList<>(2);
        while (st.hasMoreTokens()) {
            ids.add(st.nextToken());
        }
        Object[] keys = new Object[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            keys[i] = resolveKey(ids.get(i));
        }
        return keys;
    }

    protected Object resolveKey(String id) {
        if (id.endsWith(")")) {
            int idxBOpen = id.lastIndexOf('(');
            // At least one character must sit between the brackets. "a(2)" yields key a with index
            // 2, while "a()" falls through and the whole id is resolved.
            if (idxBOpen != -1 && idxBOpen < (id.length() - 2)) {
                String idxStr = id.substring(idxBOpen + 1, id.length() - 1);
                try {
                    int idx = Integer.parseInt(idxStr);
                    id = id.substring(0, idxBOpen);
                    PropertyKey<?> key = def.getPropertyKey(id);
                    return new NamePartKeyAndIndex(key, idx);
                } catch (NumberFormatException e) {
                    // do nothing, format id contains '(' - resolve complete id
                }
            }
        }
        return def.getPropertyKey(id);
    }

    /**
     * The cache is keyed only by mask, so a mask first parsed for one definition returns that
     * definition's keys for every later caller.
     */
    private static final Map<String, Object[]> nameElementsCache = new HashMap<>();

    public static Object[] parseNameElements(String formatMask, PropertyObjectDefinition def) {
        Object[] elems = nameElementsCache.get(formatMask);
        // A cached null from an empty mask looks the same as a miss, so such masks are parsed
        // again on every call.
        if (elems != null) {
            return elems;
        }

        NameElementParser parser = new NameElementParser(def);
        elems = parser.readNameElements(formatMask);
        nameElementsCache.put(formatMask, elems);
        return elems;
    }
}
