/*
 * Keeps a shared registry of named look and feel instances. Each constructed instance adds itself
 * to the static list, and duplicate names are rejected by an exact, case-sensitive match. Lookup
 * by name, however, ignores case.
 */
package ida.gui.laf;

import java.util.ArrayList;
import java.util.List;

import javax.swing.LookAndFeel;

public final class SupportedLaF {
    
    public static final List<SupportedLaF> instances = new ArrayList<>();
    
    public final LookAndFeel laf;
    public final String name;
    
    SupportedLaF(String name, LookAndFeel laf) {
        super();
        this.name = name;
        this.laf = laf;
        
        // For example, registering "Nimbus" twice throws and the second instance is not added, but
        // "nimbus" would be accepted.
        if (instances.stream().map(SupportedLaF::getName).anyMatch(lf -> lf.equals(name))) {
            throw new IllegalArgumentException(
                "Look And Feel with name " + name + " is already registered"
            ); 
        } else {
            instances.add(this);
        }
    }
    
    /**
     * Throws IllegalArgumentException when nothing matches.
     */
    public static SupportedLaF getByName(String name) {
        return instances.stream()
                .filter(laf -> laf.getName().equalsIgnoreCase(name))
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException("unknown LookAndFeel '" + name + "'"));
    }
    
    public LookAndFeel getLaf() {
        return laf;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return name;
    }
}
