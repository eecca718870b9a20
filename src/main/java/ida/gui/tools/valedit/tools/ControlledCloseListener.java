package ida.gui.tools.valedit.tools;

import ida.core.Application;
import ida.gui.basement.MainFrame;
import ida.gui.tools.valedit.Validatable;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Listener für das Schließen von Frames oder Dialogen.
 *
 */
public class ControlledCloseListener extends WindowAdapter {

	private final Validatable cc;
	private final Window w;
	private boolean addedToMain;

	/**
	 * Konstruktor
	 * @param cc ControlledCloseable
	 * @param w das Frame oder Dialog
	 * @param addToMain sollen die Elemente dem Hauptframe hinzugefügt werden
	 */
	public ControlledCloseListener(Validatable cc, Window w, boolean addToMain) {
		this.cc = cc;
		this.w = w;
		addedToMain = false;
		// Closing is left to windowClosing, so the window only disappears after checkLeaveOk() has
		// agreed.
		if(w instanceof JFrame){
			((JFrame)w).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		}else if(w instanceof JDialog){
			((JDialog)w).setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}

		if(!addToMain){
			return;
		}

		Application a = Application.getApp();
		if(a == null){// not in full application instance
			return;
		}
		MainFrame mf = a.getMainFrame();
		if(mf == null){
			return;
		}
		// The validatable is registered with the main frame so that app-wide leave checks include
		// it. addedToMain records this so that windowClosed removes only what was added.
		mf.getValidatableContainer().addValidatable(cc);
		addedToMain = true;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		if(cc.checkLeaveOk()){
			// If checkLeaveOk() returns false, the window stays open.
			w.dispose();
		}
	}

	@Override
	public void windowClosed(WindowEvent e) {
		// when this element has been added to main frame. It has to be removed.
		if(addedToMain){
			Application a = Application.getApp();
			if(a != null){
				a.getMainFrame().getValidatableContainer().removeValidatable(cc);
			}
		}
	}
}
