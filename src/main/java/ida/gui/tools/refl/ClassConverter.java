package ida.gui.tools.refl;

/**
 * Converts a value to one target type. Callers must treat null as failure, which BeanLinkConverter
 * also returns for a null input.
 */
public interface ClassConverter<T> {

    /**
     * Konvertiert das übergebene Objekt in das gewünschte Zielobjekt der Klasse targetClass
     * oder liefert null zurück, wenn die Konvertierung nicht möglich ist.
     *
     * @param obj Bisheriges Objekt
     * @param targetClass Zielklasse
     * @param originStr Ursprungsangabe
     * @return konvertiertes Objekt, null wenn keine Konvertierung möglich
     */
    T convert(Object obj, Class<T> targetClass, String originStr);
}
