package ida.base.gui.base_components.editors;

/**
 * The kinds of editor element a property can request; SELF lets its class decide.
 */
public enum EditorType
{
	/** Das (sich selbst autodetectte) Editor-Element wird erzeugt */
	SELF,
	/** Ein Enum aus den possible Values wird gebildet */
	ENUM, 
	ENUM_EDITABLE,
	ENUM_RADIO, 
	/** Ein Choice aus den possible Values wird gebildet, Fixe Auswahlliste */
	CHOICE,
	CHOICE_EDITABLE,
	/** Ein Textfeld wird erzeugt */
	FIELD,
	/** Ein Textfeld und Knopf für eine Sonderaktion wird erzeugt */
	SPECIAL_ACTION,
	/** Ein Textbereich wird erzeugt */
	AREA,
	/** Passwortfeld **/
	PASSWORD,
	/** Slider **/
	SPINNER
	;
}
