package ida.gui.tools.valedit.editors;

import ida.base.gui.base_components.IDAAction;
import ida.base.gui.tools.valedit.ValidationType;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;

/**
 * Text field with additional button, e.g. to open a file 
 * chooser. The button needs to be passed here as an action.
 */
public class VJTextFieldAndButton extends VJPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * This field is set after super returns. The cast throws ClassCastException unless getDelegate
	 * yields a VJTextField, such as the one passed to super.
	 */
	private final VJTextField textField = (VJTextField) super.getDelegate();
	
	public VJTextFieldAndButton(
			final ValidationType validationType, 
			final String errMsg, 
			final String emptyMsg, 
			final boolean optional, 
			final boolean entryRecommended,
			final IDAAction action) {
		super(new VJTextField(
				validationType, 
				errMsg, 
				emptyMsg, 
				optional, 
				entryRecommended));
		
		// The text field and the button take their preferred widths, and the third column fills
		// the rest of the width.
		double[] cols={TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL};
		double[] rows={TableLayout.PREFERRED};
		this.setLayout(new TableLayout(new double[][]{cols, rows}));
		this.add(textField, "0,0");
		this.add(action.getButton(), "1,0");
	}

	@Override
	public void setEnabled(boolean e) {
		// Enabling a Swing container does not enable its children, so the text field is set
		// explicitly.
		super.setEnabled(e);
		textField.setEnabled(e);
	}
	
	@Override
	public void setVal(final Object o) {
		textField.setVal(o);
	}

	@Override
	public Object getVal() {
		return textField.getVal();
	}
	
	@Override
	public JComponent getMainComponent() {
		return textField.getMainComponent();
	}

	@Override
	public void setEditable(boolean editable) {
		// the text field itself should be non editable,
		// otherwise navigation of the model component
		// needs to be disabled explicitely
		textField.setEditable(false);
	}

}
