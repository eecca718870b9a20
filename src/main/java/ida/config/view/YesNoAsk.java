/*
 * Three-valued setting in which each constant carries its Trans from YesNoAskTrRes, so lists and
 * combo boxes show translated text.
 */
package ida.config.view;

import tf.base.Trans;

/**
 * Choice between yes, no and asking each time. The name is the stored value, toString the
 * translated text.
 */
public enum YesNoAsk {
	YES(YesNoAskTrRes.YES_TR), NO(YesNoAskTrRes.NO_TR), ALWAYS_ASK(YesNoAskTrRes.ASK_TR);

	private final Trans trans;

	YesNoAsk(Trans trans) {
		this.trans = trans;
	}

	@Override
	public String toString() {
		return trans.getTranslation();
	}
}
