/*
 * Runs a BeansProcess in a window of its own. The constructor loads the bean parts the process
 * needs, sizes and centres the frame, registers itself as the process's parent and calls the
 * process. The returned component becomes the content pane, and the process may later swap pane,
 * title and icon through setProcessPane.
 */
package ida.gui.processes;

import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.io.persistence.PersistenceMakros;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Dieser Frame erlaubt es, Prozesse in einem eigenen Fenster durchzuführen
 * (im Gegensatz zu ProcessBeansTab).
 *
 * @param <B>
 */
public class ProcessBeansFrame<B extends IDABean> extends JFrame implements BeansProcessParent {

	private static final long serialVersionUID = 7023366483232952128L;

	public final B[] beans;

	private static final Logger log = Logger.getLogger(ProcessBeansFrame.class);

	public static final Trans PROCESS_TITLE = new Trans("PROCESS_TITLE",
			"Verarbeitung der ausgewählten Objekte");
	private static final Trans UNKNOWN_PROCESS_ERROR = new Trans(
			"UNKNOWN_PROCESS_ERROR",
			"Unbekannter Fehler beim Aufruf des Vorgangs %s");
	
	public ProcessBeansFrame(BeansProcess<B> process, B[] beans) {
		
		this.beans = beans;
		
		// With no beans the frame is never titled, sized or shown.
		if (beans.length == 0)
			return;

		{
			BeanPart[] nParts = process.getNecessaryBeanParts();
			if (nParts != null) {
				for (IDABean i : beans) {
					PersistenceMakros.getInstance().loadToBean(i, nParts);
				}
			}
		}

		setTitle(PROCESS_TITLE.getTranslation());

		setIconImage(process.getImageIcon().getImage());

		int width = 500, height = 500;
		setSize(width, height);
		// pack() takes the frame's size from its preferred size, so this keeps it at 500 by 500
		// instead of shrinking it to the still empty content.
		setPreferredSize(new Dimension(width, height));
		pack();

		Application.getApp().getMainFrame().centerWindow(this);

		// The parent is registered before the process runs, so the process can already call
		// setProcessPane while callProcess is executing.
		process.setParent(this);
		callProcess(process);

		setVisible(true);
	}

	/**
	 * Exceptions from the process are logged with its title and swallowed; then, or on a null
	 * component, pane and title stay unchanged.
	 */
	public void callProcess(BeansProcess<B> p) {
		try {
			JComponent comp = p.callProcess(this.beans);
			if (comp != null) {
				this.setContentPane(comp);
				this.validate();
				setTitle(p.getTitle());
			}
		} catch (Exception e) {
			log.error(UNKNOWN_PROCESS_ERROR.getTranslation(p.getTitle()), e);
		}
	}

	@Override
	public void setProcessPane(Container newPane, ImageIcon icon,
			String tip, String title) {
		setContentPane(newPane);
		setTitle(title);
		setIconImage(icon.getImage());
	}

	@Override
	public Container getProcessPane() {
		return getContentPane();
	}
}
