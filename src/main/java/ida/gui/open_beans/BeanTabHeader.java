/*
 * Tab header for a BeanPanel in the tabbed pane of an OpenBeansPanel. It listens to property
 * changes of every bean the panel shows and rebuilds its title and persistence icon from them.
 * Closing asks the OpenBeansPanel to remove the panel, and only on success unregisters those
 * listeners.
 */
package ida.gui.open_beans;

import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.gui.basement.ClosableTabHeader;
import ida.io.persistence.PersistenceMakros;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Ein Titel Panel, repräsentierend für ein {@link BeanPanel}
 */
public class BeanTabHeader extends ClosableTabHeader {
	private static final Logger log = Logger.getLogger(BeanTabHeader.class);

	private static final long serialVersionUID = 1L;

	private static final Trans UNKNOWN = new Trans("UNKNOWN", "unbekannt");

	private final BeanPanel<?> beanComponent;
	private final OpenBeansPanel openInstrumentsPanel;

	public BeanTabHeader(BeanPanel<?> beanComponent, OpenBeansPanel openInstrumentsPanel) {
		super(beanComponent, openInstrumentsPanel.getTabbedPane(), UNKNOWN.getTranslation(), false, null, null);
		this.openInstrumentsPanel = openInstrumentsPanel;
		this.beanComponent = beanComponent;
		// init runs only after beanComponent is assigned, because updateOnBeanPropertys reads the
		// beans through it.
		init();
		
		for (IDABean bean : getBeans()) {
			bean.getPropertyChangeSupport().addPropertyChangeListener(this);
		}
		// Property changes are ignored while the header is hidden, so showing it again refreshes
		// the title to catch up.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				updateOnBeanPropertys();
			}
		});

	}

	public BeanPanel<?> getBeanPanel() {
		return beanComponent;
	}

	private IDABean[] getBeans() {
		return getBeanPanel().getBeans();
	}

	@Override
	protected void init() {
		super.init();
		updateOnBeanPropertys();
	}

	private void updateOnBeanPropertys() {
		IDABean[] beans = getBeans();
		if (beans != null) {
			IDABean bean0 = beans[0];
			// Uses beans[0] without a length check, so at least one bean is expected; for display
			// name "Smith" plus IDs 7 and 9 the title becomes "Smith + 7,9".
			StringBuilder text = new StringBuilder(bean0.getDisplayName());
			if(beans.length > 1) {
				text.append(" + ");
				for (int i = 1; i < beans.length; i++) {
					IDABean bean = beans[i];
					text.append(bean.getID());
					if(i < beans.length - 1) {
						text.append(",");
					}
				}
			}
			setTitle(text.toString());
			updateLabelTextValidationState();
			Icon icon;
			// The persistent icon appears only when the first bean's ID is persistent and that
			// bean is internal; any bean that is not an Instrument gets the Person icons.
			if (PersistenceMakros.getInstance().isIDPersistent(bean0) && bean0.isInternal()) {
				icon = bean0 instanceof Instrument ? Instrument.getPersistentIcon() : Person.getPersistentIcon();
			} else {
				icon = bean0 instanceof Instrument ? Instrument.getNotPersistentIcon() : Person.getNotPersistentIcon();
			}
			getIconLabel().setIcon(icon);
			ensureWidth();
		}
		// necessary, since JTabbedPane sets preferred Size as well
		setPreferredSize(getPreferredSize());
	}

	@Override
	public boolean close() {
		// If removal is refused, the listeners stay registered and the header keeps updating.
		boolean removed = openInstrumentsPanel.askAndRemoveBeanPanel(getBeans()[0], getBeanPanel());
		if (removed) {
			for (IDABean bean : getBeans()) {
				bean.getPropertyChangeSupport().removePropertyChangeListener(this);
			}
		}
		return removed;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if (isShowing()) {
			updateOnBeanPropertys();
		}
	}

}
