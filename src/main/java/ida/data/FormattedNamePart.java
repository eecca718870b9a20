/*
 * Builds a display name for a property bean from a sequence of elements: literal strings are
 * copied, while keys, key arrays and FormattedNamePart entries are resolved against the bean and
 * may be passed through String.format. A key array acts as a fallback list in which the first
 * non-null value wins. After assembly, runs of spaces are collapsed and a leading comma is
 * dropped.
 */
package ida.data;

import ida.data.properties.CombinedIDAProperty;
import ida.gui.tools.refl.TypeConverter;
import ida.properties.PropertyKey;

import java.io.Serializable;

public class FormattedNamePart implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Marker element: only this exact instance resolves to the bean's own display name.
     */
    public static final Object DISPLAY_NAME_OBJECT = new Object();

    Object[] keys;
    String format;

    public FormattedNamePart(String format, Object[] keys) {
        this.keys = keys;
        this.format = format;
    }

    public Object[] getKeys() {
        return keys;
    }

    public void setKeys(Object[] keys) {
        this.keys = keys;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public static String getDisplayName(Object[] nameElements, IDAPropertyBean bean){
        StringBuilder sb = new StringBuilder();
        for (Object o : nameElements){
            if (o instanceof String){
                sb.append((String) o);
            }
            else{
                String format = null;
                // The part's keys become the element to resolve, and its format string wraps the
                // resolved value.
                if (o instanceof FormattedNamePart){
                    FormattedNamePart fnp = (FormattedNamePart) o;
                    o = fnp.getKeys();
                    format = fnp.getFormat();
                }
                String valToAdd = resolveKey(o, bean);
                // A value that resolves to null adds nothing, not even its format text, while the
                // literals around it still appear.
                if (valToAdd != null){
                    if (format == null){
                        sb.append(valToAdd);
                    }
                    else{
                        sb.append(String.format(format, valToAdd));
                    }
                }
            }
        }
        String s =  sb.toString();
        // Repeats until no double space remains, e.g. four spaces shrink to two and then to one.
        for ( ;s.contains("  ");){
            s = s.replace("  ", " ");
        }
        // E.g. ", Smith" becomes "Smith"; the trim removes the space left after the comma.
        if (s.startsWith(",")){
            s = s.substring(1).trim();
        }
        return s;
    }

    private static String resolveKey(Object o, IDAPropertyBean bean){
        if (o instanceof PropertyKey){
            return resolveKey((PropertyKey<?>) o, bean, null);
        }
        else if (o == DISPLAY_NAME_OBJECT){
            return bean.getDisplayName();
        }
        else if (o instanceof NamePartKeyAndIndex){
            NamePartKeyAndIndex np = (NamePartKeyAndIndex)o;
            return resolveKey(np.getKey(), bean, np.getIdx());
        }
        else if (o.getClass().isArray()){
            for (Object part : (Object[])o){
                String val = resolveKey(part, bean);
                if (val != null){
                    return val;
                }
            }
            return null;
        }
        else{
            return null;
        }
    }

    /**
     * With an index and a combined property only the indexed sub-value is shown; a missing
     * sub-value gives an empty string rather than null, so the caller still applies the format.
     */
    private static String resolveKey(PropertyKey<?> key, IDAPropertyBean bean, Integer idx){
        Object value =   bean.getPropertyValue(key, true);
        if (value == null)  return null;
        if (    value instanceof CombinedIDAProperty
                &&  idx != null){
            CombinedIDAProperty cp = (CombinedIDAProperty)  value;
            Object o = cp.getValue(idx);
            if (o == null)  return "";
            return TypeConverter.convertToDisplayString(o);
        }
        else{
            return TypeConverter.convertToDisplayString(value);
        }
    }

}
