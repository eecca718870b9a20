/*
 * Immutable pair: both fields are final and set only by the constructor.
 */
package ida.data;

import ida.properties.PropertyKey;

import java.io.Serializable;

/**
 * Name element that stands for one part (0-based index) of a combined property.
 */
public final class NamePartKeyAndIndex implements Serializable {
    private static final long serialVersionUID = 1L;
    private final PropertyKey<?> key;
    /**
     * Position of the part within the key's combined value, counted from 0; the constructor does
     * not check it against any range.
     */
    private final int idx;

    public NamePartKeyAndIndex(PropertyKey<?> key, int idx) {
        this.key = key;
        this.idx = idx;
    }

    public PropertyKey<?> getKey() {
        return key;
    }

    public int getIdx() {
        return idx;
    }
}
