/*
 * Adds no behavior of its own to VJTextField.
 */
package ida.gui.tools.valedit.editors;

public class VJWeblinkEditor extends VJTextField {
	
	private static final long serialVersionUID = 1L;

}
