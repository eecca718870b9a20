package ida.config.view;

import tf.base.Trans;

/**
 * Used translations for the choices 'Ja', 'Nein' and 'Immer fragen'
 */
public class YesNoAskTrRes {
	/**
	 * Protected, so only subclasses and classes in this package can reuse these three choices.
	 */
	protected static final Trans YES_TR = new Trans("YES_TR", "Ja");
	protected static final Trans NO_TR = new Trans("NO_TR", "Nein");
	protected static final Trans ASK_TR = new Trans("ASK_TR", "Immer fragen");
}
