/*
 * Starts a BeansProcess in a tab or a separate frame, as chosen by ProcessContainerType.
 * startProcess first collects the beans lacking any part the process needs. When enough are
 * missing and a table panel was given, the panel loads them in the background; this object,
 * registered as its listener, opens the container only in finishProgress. Otherwise the container
 * opens at once, and its constructor loads the parts itself.
 */
package ida.gui.processes;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.base_components.property_table.DefaultPropertyObjectTablePanel;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.gui.persistent_objects.PropertyObjectBodyDataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Startet einen Prozess ({@link BeansProcess}), nachdem ggf. die nötigen Daten
 * zuvor geladen wurden.
 *
 * @param <B>
 */
public class ProcessStarter<B extends IDABean> implements DataLoaderListener {

	private final ProcessContainerType type;
	private final BeansProcess<B> process;
	private final B[] beans;
	private final DefaultPropertyObjectTablePanel<B> loadPanel;

	public ProcessStarter(ProcessContainerType type, BeansProcess<B> process,
			B[] beans) {
		this(type, process, beans, null);
	}

	public ProcessStarter(ProcessContainerType type, BeansProcess<B> process,
			B[] beans, DefaultPropertyObjectTablePanel<B> loadPanel) {
		this.type = type;
		this.process = process;
		this.beans = beans;
		this.loadPanel = loadPanel;
	}

	public static enum ProcessContainerType {
		TAB, FRAME
	};

	public void startProcess() {
		BeanPart[] necessaryParts = process.getNecessaryBeanParts();

		List<B> toLoad = getBeansWithout(necessaryParts);

		// Example: with 12 selected beans of which 4 lack a part, the process starts immediately;
		// with 5 or more and a loadPanel, it waits for the load.
		if (toLoad.size() >= 5 && loadPanel != null) {
			PropertyObjectBodyDataLoader<B> loader = loadPanel
					.prepareDataLoad(toLoad, necessaryParts);
			loader.addListener(this);
			loadPanel.startDataLoad(loader);
		} else {
			startProcessNow();
		}
	}

	/**
	 * Null beans are skipped, and the break adds each bean at most once even if several parts are
	 * missing.
	 */
	private List<B> getBeansWithout(BeanPart[] requiredParts) {
		List<B> without = new ArrayList<B>(beans.length);
		for (B bean : beans) {
			if (bean != null) {
				for (BeanPart part : requiredParts) {
					if (!bean.isPartLoaded(part)) {
						without.add(bean);
						break;
					}
				}
			}
		}
		return without;
	}

	private void startProcessNow() {
		if (type == ProcessContainerType.TAB)
			new ProcessBeansTab<B>(process, beans);
		else if (type == ProcessContainerType.FRAME)
			new ProcessBeansFrame<B>(process, beans);
	}

	@Override
	public void incrementProgressValue(String next) {
	}

	@Override
	public void initProgress(String name, int all) {
	}

	@Override
	public void finishProgress() {
		startProcessNow();
	}

}
