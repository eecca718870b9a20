package ida.data.synchronizer;

import ida.data.instrument.Instrument;

import tf.base.Trans;

public class InstrumentSynchronizer extends IDABeanSynchronizer<Instrument> {

	/**
	 * The two %s placeholders take the names of the two instruments being synchronised.
	 */
	private static final Trans SYNCHRONISATION_TITLE = new Trans("SYNCHRONISATION_TITLE", "Synchronisation des Instruments %s mit %s");

	/**
	 * Returns the title of the Synchronizer panel for instruments
	 */
	@Override
	protected Trans getSynchronizationTitle() {
		return SYNCHRONISATION_TITLE;
	}
}
