/*
 * Holds a binary comparison between two operands, parsed from text of the form operand operator
 * operand, and checks it against a bean and, while editing, against the current values of
 * registered editors. parse resolves each token into a property key, a name part, a bean query or
 * a literal. evaluate resolves both operands at check time and hands them to the Operator. The
 * source bean should be set and editors registered with putPKEditor beforehand, since editor
 * values take precedence over bean values; validateOther lets a change in one operand's editor
 * re-run validation on the other's.
 */
package ida.expressions;

import ida.base.IDAStringOperations;
import ida.base.gui.tools.valedit.ValidationType;
import ida.data.IDABean;
import ida.data.NamePartKeyAndIndex;
import ida.data.PropertyObjectDefinition;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.IDADate;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.Validator;
import ida.gui.tools.valedit.editors.VJCombinedEditor;
import ida.gui.tools.valedit.editors.VJDateLocationEditor;
import ida.gui.tools.valedit.editors.VJPanel;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;
import ida.io.persistence.BacklinkSupport;
import ida.io.xml.podef.NameElementParser;
import ida.properties.PropertyKey;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class Condition implements Expression<Boolean> {

	private static final Logger log = Logger.getLogger(Condition.class);

	private static final Trans ERROR = new Trans("ERROR", "%s muss %s gegenüber %s sein.");

	private static final Trans PART_X = new Trans("PART_X", " (Teil %d)");

	private Object leftArg;

	private Object rightArg;

	private final String leftArgName;

	private final String rightArgName;

	private final Operator operator;

	/**
	 * When true, a missing operand makes the condition pass.
	 */
	private boolean onlyNotNull;

	/**
	 * Explicit message that replaces the one generated from operand names and the operator.
	 */
	private String errorMessage;

	private IDABean sourceBean;

	private IDABean targetBean;

	/**
	 * Key of the property the condition was defined on; used to find the linked target bean for
	 * TARGET queries.
	 */
	private final PropertyKey<?> definitionKey;

	private final boolean userFormat;

	/**
	 * Editors per property key; when present, their current value is used instead of the bean's
	 * stored value.
	 */
	private final Map<PropertyKey<?>, ValidatableElement> pkEditorMap = new HashMap<PropertyKey<?>, ValidatableElement>();

	public Condition(PropertyKey<?> definitionKey, String leftArgName, String rightArgName, Operator operator, boolean userFormat) {
		this.definitionKey = definitionKey;
		this.leftArgName = leftArgName;
		this.rightArgName = rightArgName;
		this.operator = operator;
		this.onlyNotNull = true;
		this.userFormat = userFormat;
	}

	@Override
	public Boolean evaluate() {
		// Any exception while resolving or comparing is logged and reported as a failed condition,
		// leaving lastResult unchanged.
		try {
			Object c1 = resolveObject(leftArg);
			Object c2 = resolveObject(rightArg);
			// With onlyNotNull, an empty operand leaves nothing to check, so the condition passes
			// without updating lastResult.
			if (onlyNotNull && (c1 == null || c2 == null))
				return true;
			// A string operand is converted toward the other operand's type, so a literal compares
			// with a date or number as that type rather than as text.
			if (c1 instanceof String && c2 != null)
				c1 = tryTypeConversion((String) c1, c2);
			if (c2 instanceof String && c1 != null)
				c2 = tryTypeConversion((String) c2, c1);
			boolean result = operator.compare(c1, c2);
			lastResult = result;
			return result;
		} catch (Exception e) {
			log.error("cannot evaluate condition expression because of error", e);
			return false;
		}
	}

	public void putPKEditor(PropertyKey<?> pk, ValidatableElement pkEditor) {
		pkEditorMap.put(pk, pkEditor);
	}

	/**
	 * Starts true, so a condition that was never compared reports a match.
	 */
	private boolean lastResult = true;

	public boolean getLastMatchResult() {
		return lastResult;
	}

	/**
	 * Given the editor of one operand, revalidates the editor of the other: its own validator if
	 * it has one, otherwise each child with a validator inside a panel backed by a default
	 * container. Nothing happens when the editor belongs to neither operand or the other operand
	 * has no editor.
	 */
	public void validateOther(ValidatableElement one) {
		Object other = null;
		if (checkIdentity(one, leftArg))
			other = rightArg;
		else if (checkIdentity(one, rightArg))
			other = leftArg;
		if (other == null)
			return;
		if (!(other instanceof ValidatableElement))
			other = getEditorFor(other);
		if (!(other instanceof ValidatableElement))
			return;
		ValidatableElement ove = (ValidatableElement) other;
		Validator val = ove.getValidator();
		if (val != null) {
			val.validateContent(true);
			return;
		}
		if (!(ove instanceof VJPanel))
			return;
		Validatable v = ((VJPanel) ove).getDelegate();
		if (!(v instanceof DefaultValidatableContainer))
			return;
		DefaultValidatableContainer valCont = (DefaultValidatableContainer) v;
		for (Validatable child : valCont.getValidatables()) {
			if (!(child instanceof ValidatableElement))
				continue;
			ValidatableElement ve = (ValidatableElement) child;
			val = ve.getValidator();
			if (val == null)
				continue;
			val.validateContent(true);
		}
	}

	/**
	 * Matches an editor to an operand by identity, by the editor registered for the operand's key,
	 * or by the sub-editor of a name part.
	 */
	private boolean checkIdentity(ValidatableElement one, Object obj) {
		if (obj == one)
			return true;
		PropertyKey<?> pk = getPropertyKey(obj);
		if (pk == null)
			return false;
		ValidatableElement ve = pkEditorMap.get(pk);
		if (ve == one)
			return true;
		ve = getEditorFor(obj);
		return ve == one;
	}

	/**
	 * Returns a sub-editor for a name part key on a combined editor, otherwise the editor
	 * registered for the key, or null if there is none.
	 */
	private ValidatableElement getEditorFor(Object obj) {
		PropertyKey<?> pk = getPropertyKey(obj);
		if (pk == null)
			return null;
		ValidatableElement ve = pkEditorMap.get(pk);
		if (obj instanceof NamePartKeyAndIndex && ve instanceof VJCombinedEditor<?>) {
			int idx = ((NamePartKeyAndIndex) obj).getIdx();
			@SuppressWarnings("rawtypes")
			VJCombinedEditor<?> editor = (VJCombinedEditor) ve;
			return editor.getEditor(idx);
		}
		return ve;
	}

	@Override
	public Condition clone() {
		Condition c = new Condition(definitionKey, leftArgName, rightArgName, operator, userFormat);
		c.setLeftArg(leftArg);
		c.setRightArg(rightArg);
		c.setErrorMessage(errorMessage);
		c.setSourceBean(sourceBean);
		c.setTargetBean(targetBean);
		c.setOnlyNotNull(onlyNotNull);
		return c;
	}

	/**
	 * Keys and name parts read the registered editor if any, otherwise the source bean; editors
	 * give their value; bean queries receive the beans and are evaluated; anything else is a
	 * literal returned as it is.
	 */
	private Object resolveObject(Object obj) {
		if (obj == null)
			return null;
		Object resolved;
		PropertyKey<?> key = getPropertyKey(obj);
		if (key != null) {
			if (sourceBean == null)
				throw new IllegalArgumentException("cannot resolve property key without bean object");
			ValidatableElement ve = pkEditorMap.get(key);
			if (ve == null)
				resolved = sourceBean.getPropertyValue(key, userFormat);
			else
				resolved = ve.getVal();
			// Name parts return here, skipping the IDADate unwrapping below; getPartOf reduces
			// dates itself.
			if (obj instanceof NamePartKeyAndIndex) {
				NamePartKeyAndIndex npk = (NamePartKeyAndIndex) obj;
				return getPartOf(resolved, npk.getIdx());
			}
		} else if (obj instanceof ValidatableElement) {
			resolved = ((ValidatableElement) obj).getVal();
		} else if (obj instanceof BeanPropertyQuery) {
			BeanPropertyQuery<?> query = (BeanPropertyQuery<?>) obj;
			query.setSourceBean(sourceBean);
			// The target bean is the explicit one, or the backlink bean of the defining key's
			// editor value, or, only when no such editor is registered, the backlink of the source
			// bean's value for that key. An editor whose value yields no bean leaves the target
			// null instead of falling back to the bean.
			IDABean tempTargetBean = targetBean;
			if (tempTargetBean == null) {
				boolean editorQuery = false;
				if (definitionKey != null) {
					ValidatableElement ve = pkEditorMap.get(definitionKey);
					if (ve != null) {
						editorQuery = true;
						tempTargetBean = BacklinkSupport.getBean(ve.getVal());
					}
				}
				if (tempTargetBean == null && sourceBean != null && !editorQuery)
					tempTargetBean = BacklinkSupport.getBean(sourceBean.getPropertyValue(definitionKey, userFormat));
			}
			query.setTargetBean(tempTargetBean);
			return query.evaluate();
		} else if (obj instanceof NamePartKeyAndIndex) {
			NamePartKeyAndIndex npk = (NamePartKeyAndIndex) obj;
			if (sourceBean == null)
				throw new IllegalArgumentException("cannot resolve property key without bean object");
			Object resolvedPart = sourceBean.getPropertyValue(npk.getKey(), userFormat);
			return getPartOf(resolvedPart, npk.getIdx());
		} else
			return obj;
		// unwrap IDADate values to their date
		if (resolved instanceof IDADate)
			resolved = ((IDADate) resolved).getDate();
		return resolved;
	}

	public PropertyKey<?> getPropertyKey(Object obj) {
		if (obj instanceof PropertyKey)
			return (PropertyKey<?>) obj;
		if (obj instanceof NamePartKeyAndIndex)
			return ((NamePartKeyAndIndex) obj).getKey();
		return null;
	}

	/**
	 * Selects part i of a multi-part value: index i of an array, or value i of a combined
	 * property, whose date is reduced to its compare date. For example, an array of three names
	 * with i 1 gives the second name.
	 */
	private Object getPartOf(Object o, int i) {
		if (o == null)
			return null;
		if (o.getClass().isArray()) {
			Object[] res = (Object[]) o;
			return res[i];
		}
		if (o instanceof CombinedIDAProperty<?>) {
			CombinedIDAProperty<?> cr = (CombinedIDAProperty<?>) o;
			o = cr.getValue(i);
		}
		if (o instanceof IDADate) {
			o = ((IDADate) o).getCompareDate();
		}
		return o;
	}

	public Object getLeftArg() {
		return leftArg;
	}

	public void setLeftArg(Object leftArg) {
		this.leftArg = getRealArg(leftArg);
	}

	public Object getRightArg() {
		return rightArg;
	}

	public void setRightArg(Object rightArg) {
		this.rightArg = getRealArg(rightArg);
	}

	/**
	 * A date-location editor is replaced by its date editor, so value reads and identity checks
	 * use the date part.
	 */
	private Object getRealArg(Object arg) {
		if (arg instanceof VJDateLocationEditor)
			return ((VJDateLocationEditor) arg).getDateEditor();
		return arg;
	}

	public IDABean getSourceBean() {
		return sourceBean;
	}

	@Override
	public void setSourceBean(IDABean sourceBean) {
		this.sourceBean = sourceBean;
	}

	@Override
	public void setTargetBean(IDABean targetBean) {
		this.targetBean = targetBean;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Without an explicit message, both operand names and the operator's display string are filled
	 * into the translated ERROR pattern.
	 */
	public String getErrorMessage() {
		if (errorMessage != null) {
			return errorMessage;
		}
		return ERROR.getTranslation(leftArgName, operator.getDisplayStr(), rightArgName);
	}

	public boolean isOnlyNotNull() {
		return onlyNotNull;
	}

	public void setOnlyNotNull(boolean onlyNotNull) {
		this.onlyNotNull = onlyNotNull;
	}

	/**
	 * Expects exactly three space-separated tokens, and the operator is looked up in upper case.
	 * For a text whose first token is a key name and whose third is 5, the 5 is converted using
	 * that key before the condition is built.
	 */
	public static Condition parse(PropertyKey<?> pk, PropertyObjectDefinition def, String conditionStr) {
		String errorMsgBase = "Invalid condition definition '" + conditionStr + "' in property key '" + pk.getPropertyName() + "' of '" + def.getPropertyObjectClass().getSimpleName() + "': ";
		String[] tokens = IDAStringOperations.getTokens(conditionStr);
		if (tokens.length != 3)
			throw new IllegalArgumentException(errorMsgBase + "amount of elements seprated by space must be 3, but is " + tokens.length);
		String firstValStr = tokens[0];
		if (firstValStr.isEmpty())
			throw new IllegalArgumentException(errorMsgBase + "no first value defined");
		String operatorStr = tokens[1];
		Operator op = Operator.get(operatorStr.toUpperCase());
		if (op == null)
			throw new IllegalArgumentException(errorMsgBase + "no operator with representation '" + operatorStr + "' found");
		String secondValStr = tokens[2];
		if (secondValStr.isEmpty())
			throw new IllegalArgumentException("no second value defined after operator '" + op.toString());
		Object firstVal = resolveVal(firstValStr, pk, def);
		Object secondVal = resolveVal(secondValStr, pk, def);
		if (firstVal instanceof String)
			firstVal = tryTypeConversion((String) firstVal, secondVal);
		if (secondVal instanceof String)
			secondVal = tryTypeConversion((String) secondVal, firstVal);
		String firstValName = getValName(firstVal);
		String secondValName = getValName(secondVal);
		Condition cond = new Condition(pk, firstValName, secondValName, op, false);
		// The key's own error message is used only when its validation type is unset or ALL.
		if (pk.getValidationType() == null || pk.getValidationType() == ValidationType.ALL) {
			if (pk.getErrorMessage() != null) {
				cond.setErrorMessage(pk.getErrorMessage());
			}
		}
		cond.setLeftArg(firstVal);
		cond.setRightArg(secondVal);
		return cond;
	}

	/**
	 * When the other operand is a key or bean query, the string is converted using that key;
	 * otherwise it is converted to the other object's runtime class, or returned unchanged if
	 * already of that class.
	 */
	private static Object tryTypeConversion(String val, Object to) {
		PropertyKey<?> pkTo = null;
		if (to instanceof PropertyKey<?>)
			pkTo = (PropertyKey<?>) to;
		else if (to instanceof BeanPropertyQuery<?>)
			pkTo = ((BeanPropertyQuery<?>) to).getPk();
		if (pkTo == null) {
			if (val == null)
				return null;
			if (to.getClass().isAssignableFrom(val.getClass()))
				return val;
			return TypeConverter.convert(val, to.getClass());
		} else
			return TypeConverter.convert(val, pkTo, true);
	}

	@SuppressWarnings("rawtypes")
	private static String getValName(Object val) {
		if (val instanceof PropertyKey<?>)
			return ((PropertyKey) val).getName().getTranslation();
		if (val instanceof NamePartKeyAndIndex) {
			NamePartKeyAndIndex ki = (NamePartKeyAndIndex) val;
			PropertyKey<?> pk = ki.getKey();
			return pk.getName().getTranslation() + PART_X.getTranslation(ki.getIdx() + 1);
		}
		if (val instanceof BeanPropertyQuery<?>) {
			BeanPropertyQuery<?> bpq = (BeanPropertyQuery<?>) val;
			return BEAN_QUERY_NAME.getTranslation(bpq.getPk().getName().getTranslation());
		}
		return TypeConverter.convertToDisplayString(val);
	}

	private static final Trans BEAN_QUERY_NAME = new Trans("BEAN_QUERY_NAME", "Feld '%s' im Zielobjekt");

	/**
	 * The defining key's own name resolves to that key, text with a dot to a bean query, and
	 * anything else goes through the name element parser wrapped in brackets. If the parser finds
	 * nothing, the text stays a string literal; one element is returned alone, several as an
	 * array.
	 */
	private static Object resolveVal(String str, PropertyKey<?> pk, PropertyObjectDefinition def) {
		if (str.equals(pk.getPropertyName()))
			return pk;
		if (str.contains(".")) {
			BeanPropertyQuery<?> query = BeanPropertyQuery.parse(pk, def, str);
			if (query != null)
				return query;
		}
		NameElementParser nep = new NameElementParser(def);
		Object[] obj = nep.readNameElements("[" + str + "]");
		if (obj == null || (obj.length == 1 && obj[0] == null))
			return str;
		if (obj.length == 1)
			return obj[0];
		return obj;
	}

}
