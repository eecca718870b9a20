/*
 * Translatable display text for the CONTAINS operator.
 */
package ida.expressions;

import tf.base.Trans;

public interface OperatorTranslationResources {
	public static final Trans CONTAINS = new Trans("CONTAINS", "enthält" );
}
