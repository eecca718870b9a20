/*
 * Finds the window a dialog should belong to, and sizes and centres windows on the default screen.
 * getCurrentUserWindow prefers the focused window of this application and falls back to the main
 * frame from Application.
 */
package ida.base.gui.basement;

import ida.core.Application;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Finding, sizing and placing windows.
 */
public final class WindowTools {

	/**
	 * Parent for dialogs that are shown without a known window; null shows them without a parent.
	 */
	public static Window mainFrame;

	private WindowTools() {
	}

	/**
	 * @return the main frame of the application, null before it exists
	 */
	public static Window getAppWindow() {
		Application app = Application.getApp();
		return app == null ? null : app.getMainFrame();
	}

	/**
	 * @return the active window of this application, null if none is active
	 */
	public static Window getActiveWindow() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	/**
	 * @return the window the user is working in, else the main frame
	 */
	public static Window getCurrentUserWindow() {
		Window w = getActiveWindow();
		return w != null ? w : getAppWindow();
	}

	/**
	 * @return a showing window that stays on top, or null
	 */
	public static Window getAlwaysOnTopWindow() {
		for (Window w : Window.getWindows()) {
			// Returns the first match in Window.getWindows order; hidden windows are skipped even
			// when set on top.
			if (w.isShowing() && w.isAlwaysOnTop()) {
				return w;
			}
		}
		return null;
	}

	/**
	 * @return the window containing c (c itself if it is a window), or null
	 */
	public static Window getWindowOf(Component c) {
		if (c == null) {
			return null;
		}
		return c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * Opens a non-modal window showing content with the given height, centred on the screen.
	 */
	public static void showWindow(Window owner, String title, JComponent content, int height) {
		JDialog d = new JDialog(owner, title);
		// The dialog is disposed when the user closes it.
		d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		d.setContentPane(new JScrollPane(content));
		d.pack();
		// The packed width gets 20 extra pixels and the height is replaced by the given one, so
		// taller content scrolls in the JScrollPane. centerWindow then caps both at 90 % of the
		// screen.
		d.setSize(d.getWidth() + 20, height);
		centerWindow(d, 0.9, 0.9);
		d.setVisible(true);
	}

	/**
	 * Centres the window on the screen with its current size.
	 */
	public static void centerWindow(Window w) {
		Dimension s = getSceenSize();
		// Math.max keeps the corner on screen when the window is larger than the screen. Example:
		// screen 1920x1080 and window 800x600 give location (560, 240); a 2000-wide window gets x
		// 0.
		w.setLocation(Math.max(0, (s.width - w.getWidth()) / 2), Math.max(0, (s.height - w.getHeight()) / 2));
	}

	/**
	 * Caps the window size at fx/fy of the screen size, then centres it.
	 */
	public static void centerWindow(Window w, double fx, double fy) {
		Dimension s = getSceenSize();
		// Example: a 2000x500 window on a 1920x1080 screen with 0.9, 0.9 becomes 1728x500. A
		// window is never enlarged.
		w.setSize(Math.min(w.getWidth(), (int) (s.width * fx)), Math.min(w.getHeight(), (int) (s.height * fy)));
		centerWindow(w);
	}

	public static Dimension getSceenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	public static GraphicsDevice getDevice() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}
}
