/*
 * Chooses the analyser by bean class: Instrument and its subclasses get
 * InstrumentDifferenceAnalyser, any other class a plain IDABeanDifferenceAnalyser, cast unchecked.
 */
package ida.data.synchronizer;

import ida.data.IDABean;
import ida.data.instrument.Instrument;

public class IDABeanDifferenceAnalyserFactory {
	public static <T extends IDABean> IDABeanDifferenceAnalyser<T> getAnalyser(Class<T> beanClass) {
		if (Instrument.class.isAssignableFrom(beanClass)) {
			return (IDABeanDifferenceAnalyser<T>) (IDABeanDifferenceAnalyser) new InstrumentDifferenceAnalyser();
		} else {
			return new IDABeanDifferenceAnalyser<T>();
		}
	}
}
