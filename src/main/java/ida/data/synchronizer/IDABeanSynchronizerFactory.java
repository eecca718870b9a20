/*
 * Chooses the synchronizer by class: Instrument and its subclasses get InstrumentSynchronizer, any
 * other class a plain IDABeanSynchronizer, cast unchecked.
 */
package ida.data.synchronizer;

import ida.data.IDABean;
import ida.data.instrument.Instrument;

public class IDABeanSynchronizerFactory {
	public static <T extends IDABean> IDABeanSynchronizer<T> getSynchronizer(Class<?> beanClass) {
		if (Instrument.class.isAssignableFrom(beanClass)) {
			return (IDABeanSynchronizer<T>) (IDABeanSynchronizer) new InstrumentSynchronizer();
		} else {
			return new IDABeanSynchronizer<T>();
		}
	}
}
