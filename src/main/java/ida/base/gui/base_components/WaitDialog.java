/*
 * Dialog owned by the application window, holding only a label with a loading icon and text; the
 * constructor sizes and centers it without showing it, and setWaitText changes the text later.
 */
package ida.base.gui.base_components;

import ida.base.IDAIcons;
import ida.base.gui.basement.WindowTools;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class WaitDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel waitLabel;


	public WaitDialog(String waitText) {
		super( WindowTools.getAppWindow());
		
		waitLabel = new JLabel (waitText);
		waitLabel.setIcon(IDAIcons.getIcon( "ajax-loader.gif"));
		setContentPane(waitLabel);
		
		pack();
		WindowTools.centerWindow( this);
	}
	
	public void setWaitText( String text) {
		waitLabel.setText( text);		
	}
}
