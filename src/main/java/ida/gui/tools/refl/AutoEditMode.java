package ida.gui.tools.refl;

/**
 * Spezifiziert, wie eine Eigenschaft bearbeitet bzw. angezeigt wird; NEVER blendet sie ganz aus.
 */
public enum AutoEditMode {

    /**
     * NEVER makes BeanReflector skip the property; the other modes are stored on its PropertyKey.
     */
    EDIT, SHOW, ONLY_XML, NEVER;
}
