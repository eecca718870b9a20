package ida.data;

import ida.base.gui.basement.UMH;
import ida.data.links.BeanLink;
import ida.data.properties.PropertySeparator;
import ida.expressions.Condition;
import ida.expressions.Function;
import ida.expressions.If;
import ida.properties.DefaultPropertyGroupDefinition;
import ida.properties.PropertyGroupDefinition;
import ida.properties.PropertyKey;

import java.util.List;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Utility class to resolve the conditions, backlinks and name elements of the {@link PropertyKey}s of a {@link PropertyObjectDefinition}.
 */

public class PropertyObjectDefinitionResolver{

	private static final Logger log = Logger.getLogger(PropertyObjectDefinition.class);

	private static final Trans CANNOT_RESOLVE_BACKLINK_ERROR = new Trans("CANNOT_RESOLVE_BACKLINK_ERROR", "Rückwärtsverlinkung von '%s' auf '%s' konnte nicht aufgelöst werden, da der Zielschlüssel fehlt."); //$NON-NLS-1$
	private static final Trans CANNOT_PARSE_BACKLINK_EXPRESSION = new Trans("CANNOT_PARSE_BACKLINK_EXPRESSION", "Rückwärtsverlinkung '%s' des Elements '%s' konnte nicht eingelesen werden"); //$NON-NLS-1$

	private final PropertyObjectDefinition pod;

	public PropertyObjectDefinitionResolver(PropertyObjectDefinition pod) {
		this.pod = pod;
	}

	/**
	 * Resolves any key connections that will not be set immediately when the definition is loaded.
	 */
	public void resolveKeyLinks() {
		// Null or empty maps are skipped. Name elements are resolved in every case.
		if (pod.conditionMap != null && !pod.conditionMap.isEmpty()) {
			resolveConditions();
		}
		if (pod.backlinkMap != null && !pod.backlinkMap.isEmpty()) {
			resolveBacklinks();
		}
		resolveNameElements();
	}

	/**
	 * Initializes the name elements of link keys from their configured format mask.
	 */
	private void resolveNameElements() {
		List<DefaultPropertyGroupDefinition> l = pod.getPropertyGroups();
		if (l == null)
			return;
		// Only keys with a format mask whose class is a BeanLink or an array of BeanLink get name
		// elements. The mask is parsed against the definition of the linked bean class, not
		// against this definition.
		for (PropertyGroupDefinition pg : l) {
			for (PropertyKey<?> pk : pg.getPropertyKeys()) {
				String fm = pk.getFormatMask();
				if (fm == null)
					continue;
				Class<?> pc = pk.getPropertyClass();
				Class<? extends BeanLink> linkClass = null;
				// The isAssignableFrom checks make the unchecked casts below hold.
				if (BeanLink.class.isAssignableFrom(pc))
					linkClass = (Class<? extends BeanLink>) pc;
				else if (pc.isArray() && BeanLink.class.isAssignableFrom(pc.getComponentType()))
					linkClass = (Class<? extends BeanLink>) pc.getComponentType();
				if (linkClass == null)
					continue;
				Class<? extends IDABean> beanClass = IDABeans.getLinkedClass(linkClass);
				if (beanClass == null)
					continue;
				PropertyObjectDefinition def = IDABeans.getDefinition(beanClass);
				pk.setNameElements(PropertyKey.parseNameElements(fm, def));
			}
		}
	}

	/**
	 * Resolves the backlinks in the backlinkMap and sets them.
	 */
	private void resolveBacklinks() {
		// Each entry is resolved on its own. A failure is reported and the loop continues. A null
		// result leaves the key's backlink unset.
		for (PropertyKey<?> source : pod.backlinkMap.keySet()) {
			String backlink = pod.backlinkMap.get(source);
			try {
				Object bl = resolveBacklinkElement(source, backlink);
				if (bl != null)
					source.setBacklink(bl);
			} catch (Exception e) {
				log.error(CANNOT_PARSE_BACKLINK_EXPRESSION.getTranslationLog(backlink, source.getName().getTranslationLog()), e);
				UMH.error(CANNOT_PARSE_BACKLINK_EXPRESSION.getTranslation(backlink, source.getName().getTranslation()), e);
			}
		}
	}

	/**
	 * Parses a backlink expression, which might be a single key name or a function expression like a condition.
	 * 
	 * @param definitionKey the property key containing the definition
	 * @param element       the backlink definition
	 * @return the parsed element: an instance of {@link ida.properties.PropertyKey} in case the element is a simple definition, and an instance of a
	 *         {@link ida.expressions.Function} otherwise
	 */
	private Object resolveBacklinkElement(PropertyKey<?> definitionKey, String element) {
		// For example "If(c,x,y)" gives the name "If" and the arguments "c,x,y". The last
		// character is dropped on the assumption that it is the closing parenthesis.
		int openB = element.indexOf('(');
		if (openB != -1) {
			// method expression
			String fName = element.substring(0, openB);
			String fArgs = element.substring(openB + 1, element.length() - 1);
			return resolveBacklinkFunction(definitionKey, fName, fArgs);
		} else {
			// simple backlink definition
			try {
				// Errors are reported here, and null is returned so that the caller sets no
				// backlink.
				return resolveBacklink(definitionKey, element);
			} catch (Exception e) {
				log.error(CANNOT_RESOLVE_BACKLINK_ERROR.getTranslationLog(definitionKey.getName().getTranslationLog(), element));
				UMH.error(CANNOT_RESOLVE_BACKLINK_ERROR.getTranslation(definitionKey.getName().getTranslation(), element));
				return null;
			}
		}
	}

	/**
	 * Resolves a function expression, returning the resolved function.
	 * 
	 * @param source the property key containing this expression
	 * @param fName  the name of the function
	 * @param fArgs  the arguments as configured
	 * @return the resolved function, or <tt>null</tt> if there is no matching function
	 */
	private Function<PropertyKey<?>> resolveBacklinkFunction(PropertyKey<?> source, String fName, String fArgs) {
		switch (fName) {
			case "If":
				// three arguments to resolve: condition, then function value, else function value
				String[] args = PropertySeparator.separateOutsideSpecialParts(fArgs, ',', '(', ')');
				if (args.length != 3)
					throw new IllegalArgumentException("Function If expects three arguments, but configured are " + args.length + ": " + fArgs);
				String condStr = args[0];
				String thenStr = args[1];
				String elseStr = args[2];
				Condition cond = Condition.parse(source, pod, condStr);
				// Then and else are resolved recursively. The cast below needs plain keys,
				// otherwise a ClassCastException reaches resolveBacklinks and is reported there. A
				// failed simple resolution passes null.
				Object thenObj = resolveBacklinkElement(source, thenStr);
				Object elseObj = resolveBacklinkElement(source, elseStr);
				return new If<PropertyKey<?>>(cond, (PropertyKey<?>) thenObj, (PropertyKey<?>) elseObj);
			default:
				// An unknown function name yields null, so no backlink is set and no error is
				// shown.
				return null;
		}
	}

	/**
	 * Resolves a simple backlink: the key named <tt>backlink</tt> in the definition of the class linked by <tt>pk</tt>, which itself has to link back to the
	 * class of this definition.
	 *
	 * @param pk       the key the backlink is configured for
	 * @param backlink the name of the key in the linked class
	 * @return the linked key
	 */
	private PropertyKey<?> resolveBacklink(PropertyKey<?> pk, String backlink) {
		// pk must link to some class. That class must have a key named backlink, and that key must
		// link to exactly this definition's class. Any other case throws IllegalArgumentException
		// with errorMsgBase as prefix.
		String errorMsgBase = "Invalid backlink definition '" + backlink + "' in property key '" + pk.getPropertyName() + "' of '" + pod.getPropertyObjectClass().getSimpleName() + "': ";
		Class<? extends IDABean> linkedClassSource = IDABeans.getLinkedClass(pk);
		if (linkedClassSource == null)
			throw new IllegalArgumentException(errorMsgBase + "property key contains no link at all");
		PropertyObjectDefinition toSearch = IDABeans.getDefinition(linkedClassSource);
		PropertyKey<?> linked = toSearch.getPropertyKey(backlink);
		if (linked == null)
			throw new IllegalArgumentException(errorMsgBase + "no key '" + backlink + "' found in definition of class " + linkedClassSource.getSimpleName());
		Class<? extends IDABean> linkedClassTarget = IDABeans.getLinkedClass(linked);
		if (linkedClassTarget == null)
			throw new IllegalArgumentException(errorMsgBase + "target property key in '" + linkedClassSource.getSimpleName() + "' contains no link at all");
		// Class identity is compared, so a link to a subclass or superclass is rejected.
		if (pod.getPropertyObjectClass() != linkedClassTarget)
			throw new IllegalArgumentException(errorMsgBase + "target property key in '" + linkedClassSource.getSimpleName() + "' contains a link to another class (expected:"
					+ pod.getPropertyObjectClass().getSimpleName() + ")");
		return linked;
	}

	private void resolveConditions() {
		for (PropertyKey<?> pk : pod.conditionMap.keySet()) {
			resolveCondition(pk, pod.conditionMap.get(pk));
		}
	}

	private void resolveCondition(PropertyKey<?> pk, String conditionStr) {
		// The expression is trimmed before parsing, so surrounding blanks in the configuration are
		// ignored.
		conditionStr = conditionStr.trim();
		pk.setCondition(Condition.parse(pk, pod, conditionStr));
	}

}
