/*
 * BeanLink fixed to Instrument; the no-argument constructor lets clone recreate this subclass.
 */
package ida.data.links;

import ida.data.instrument.Instrument;

public class InstrumentLink extends BeanLink<Instrument> {
	private static final long serialVersionUID = 1L;

	public InstrumentLink() {
		super(Instrument.class);
	}

}
