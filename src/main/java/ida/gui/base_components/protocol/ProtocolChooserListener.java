/*
 * Callback that receives a ProtocolChoiceEvent when a protocol choice is made.
 */
package ida.gui.base_components.protocol;

public interface ProtocolChooserListener {
	void chosen(final ProtocolChoiceEvent event);
}
