package ida.gui.tools.refl;

import ida.base.gui.base_components.editors.EditorType;
import ida.base.gui.tools.valedit.ValidationType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so the settings can be read by reflection. Text members default to NULLSTR,
 * which marks "not set" since annotation members cannot default to null; columns() uses -1 for the
 * same purpose.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Restricted {
	/** Standardwert für die meisten anderen Parameter. */
	String NULLSTR = "Kein Wert";  //$NON-NLS-1$
	
	/** Mögliche Ausprägungen der Eigenschaft. */
	String[] possibleValues() default NULLSTR;
	/** Name der Klasse, die alle möglichen Ausprägungen veröffentlicht. */ 
	String enumRestrictionClass() default NULLSTR;
	/** Fehlermeldung bei ungültiger Eingabe. */
	String errorMessage() default NULLSTR;
	/** Die Meldung, falls die Eigenschaft leer ist. */
	String emptyMessage() default NULLSTR;
	/** Zeichen, die bei der Eingabe erlaubt sind. */
	String validCharacters() default NULLSTR;
	/** Formatmaske für die Eingabe. */
	String formatMask() default NULLSTR;
	/** {@code true}, falls die Eigenschaft optional ist. */
	boolean optional() default true;
	/** Die Spaltenanzahl der Komponente, z.B. eines Textfelds. */
	int columns() default -1;
	/** Die Zeilenanzahl der Komponente. */
	int rows() default 3;
	/** Teilt dem Editor mit, welche Editorkomponente für die Präsentation zu erzeugen ist. */
	EditorType editorComp() default EditorType.SELF;
	/** Die Art der Validierung nach {@link ValidationType}. */
	ValidationType validationType() default  ValidationType.ALL;
}
