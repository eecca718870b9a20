/*
 * Customizing choices, each with a translatable label keyed by the constant's name and defaulting
 * to its German text; toString returns that label for display.
 */
package ida.gui.open_beans.instrument.iview;

import tf.base.Trans;

public enum CustomizingMode {
	VALUE("Wert"),
	ID("ID aus Protokolldefinition, siehe Einstellungen"),
	NAME_BEGIN("Bezeichnung (abk.)"),
	NAME("Bezeichnung"),
	ID_NAME("ID/Bezeichnung (abk.)"),
	RANDOM_VAL("Zufallszahl");
	private final Trans trans;
	

	
	private CustomizingMode(String defaultTrans) {
		this.trans = new Trans(this.name(),defaultTrans);
	}
	public String toString(){
		return trans.getTranslation();
	}
	public Trans getTrans() {
		return trans;
	}

}
