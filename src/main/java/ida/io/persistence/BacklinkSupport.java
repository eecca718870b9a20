/*
 * Static helpers that find the beans a property value points at (directly, through a BeanLink, or
 * inside a CombinedIDAProperty), rewrite values so they carry a given backlink, and carry field
 * changes from one CombinedIDAProperty into another. performBacklinks runs a list of Backlinker
 * objects: it can first ask for confirmation, then calls link() on each one and saves every
 * touched bean once through PersistenceMakros. The CombinedIDAProperty helpers share one walk over
 * view parts, where a String part is a label for the next Class part and the value index advances
 * only at Class parts. contains, matches and getNearestMatch compare stored property values with
 * searched ones.
 */
package ida.io.persistence;

import ida.base.Env;
import ida.base.IDAStringOperations;
import ida.base.data.properties.IDAProperty;
import ida.base.gui.basement.WindowTools;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.links.BeanLink;
import ida.data.person.Person;
import ida.data.properties.CombinedIDAProperty;
import ida.properties.PropertyKey;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class BacklinkSupport {

	private static final Logger log = Logger.getLogger(BacklinkSupport.class);

	/**
	 * Shown by getDescriptionOf in place of a null value or an empty description.
	 */
	public static final Trans NO_VALUE = new Trans("NO_VALUE", "[Kein Wert]");
	/**
	 * Format arguments in order: number of Backlinkers, total operations, target description, then
	 * the joined per-Backlinker display strings.
	 */
	private static final Trans BACKLINK_QUESTION = new Trans("BACKLINK_QUESTION", "F\u00fcr %d ge\u00e4nderte Eigenschaft(en) gibt es %d n\u00f6tige Operation(en) f\u00fcr R\u00fcckw\u00e4rtsverlinkungen zu %s:\n"//
			+ "%s" //
			+ "Sollen diese R\u00fcckw\u00e4rtsverlinkungen durchgef\u00fchrt und gespeichert werden?"//
	);
	private static final Trans BACKLINK_QUESTION_TITLE = new Trans("BACKLINK_QUESTION_TITLE", "Backlinks speichern?");
	/**
	 * Used whenever the number of distinct target beans is not exactly one, including zero.
	 */
	private static final Trans OTHER_OBJECTS = new Trans("OTHER_OBJECTS", "%d anderen Objekten");

	/**
	 * Works because getBeans returns null rather than an empty set when it finds no bean.
	 */
	public static boolean containsBeanLink(final Object o) {
		return getBeans(o) != null;
	}

	/**
	 * Recurses into the elements of an Object[] and unions the beans each element resolves to; any
	 * other value resolves through getBean. The result is null, never empty, when no bean is
	 * found.
	 */
	public static Set<IDABean> getBeans(final Object o) {
		final Set<IDABean> list = new HashSet<>(1);
		if (o == null)
			return null;
		if (o.getClass().isArray()) {
			final Object[] a = (Object[]) o;
			for (final Object e : a) {
				final Set<IDABean> beans = getBeans(e);
				if (beans != null && !beans.isEmpty())
					list.addAll(beans);
			}
		} else {
			final IDABean b = getBean(o);
			if (b != null)
				list.add(b);
		}
		return list.isEmpty() ? null : list;
	}

	/**
	 * An IDABean is returned as is; anything else resolves to the linked bean of the BeanLink that
	 * getBeanLink finds, or null.
	 */
	public static IDABean getBean(final Object o) {
		if (o == null)
			return null;
		if (o instanceof IDABean)
			return (IDABean) o;

		final BeanLink<?> bl = getBeanLink(o);
		if (bl == null)
			return null;
		return bl.getLinkedBean();
	}

	/**
	 * For a CombinedIDAProperty only the first BeanLink among its values is returned; later ones
	 * are ignored.
	 */
	public static BeanLink<?> getBeanLink(final Object o) {
		if (o == null)
			return null;
		if (o instanceof BeanLink)
			return (BeanLink<?>) o;
		if (o instanceof CombinedIDAProperty) {
			final CombinedIDAProperty c = (CombinedIDAProperty) o;
			for (final Object val : c.getValues()) {
				if (val instanceof BeanLink) {
					return (BeanLink<?>) val;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a value shaped like to that carries backlink. Cases in order: a non-combined from
	 * whose class to's class accepts has its link replaced; combined from into combined to copies
	 * matching parts into to, then replaces the link on a clone of to; combined from into a
	 * BeanLink yields backlink itself; a BeanLink from with a linked bean into a combined to
	 * replaces the link on to. Every other pairing throws IllegalConversionException. to must be
	 * non-null.
	 */
	public static Object convert(final Object from, final Object to, final BeanLink<?> backlink) {
		if (from == null)
			return null;
		final Class<?> fromClass = from.getClass();
		final Class<?> toClass = to.getClass();

		final boolean combined = from instanceof CombinedIDAProperty;
		if (!combined && toClass.isAssignableFrom(fromClass)) {
			return replaceLink(from, backlink);
		} else if (combined) {
			if (to instanceof CombinedIDAProperty) {
				convertCombined((CombinedIDAProperty) from, (CombinedIDAProperty) to);
				return replaceLink(to, backlink);
			} else if (to instanceof BeanLink) {
				return backlink;
			} else throw new IllegalConversionException(from, toClass);
		} else if (from instanceof BeanLink) {
			// A BeanLink without a linked bean, or a non-combined target, falls through to the
			// exception below.
			final BeanLink fromLink = (BeanLink) from;
			if (fromLink != null
					&& fromLink.getLinkedBean() != null
					&& to instanceof CombinedIDAProperty)
			{
				return replaceLink(to, backlink);
			}
		}
		throw new IllegalConversionException(from, toClass);
	}

	public static Object replaceLink(final Object o, final BeanLink<?> with) {
		if (o == null) {
			return null;
		}
		if (o instanceof CombinedIDAProperty) {
			// The clone keeps the argument unchanged; `with` is stored at the position of the
			// clone's BeanLink value.
			final CombinedIDAProperty c = ((CombinedIDAProperty) o).clone();
			c.setToArray(with, c.getValueIdx(BeanLink.class));
			return c;
		} else if (o instanceof BeanLink) {
			return with;
		} else {
			return o;
		}
	}

	/**
	 * Maps each Class slot to its non-null value: a String slot directly after a label is keyed by
	 * that label, every other slot by the class name. Example: parts {"Ort", String.class,
	 * Date.class} with values {"X", d} give {"Ort"→"X", "java.util.Date"→d}. Null values are left
	 * out, and a repeated key keeps the later value.
	 */
	private static Map<String, Object> getValueMap(final CombinedIDAProperty from) {
		final Map<String, Object> valueMap = new HashMap<>();
		final Object[] vpFrom = from.getViewParts();
		final Object[] valuesFrom = from.getValues();
		String ls = null;
		for (int i = 0, v = 0; i < vpFrom.length; i++) {
			final Object viewPart = vpFrom[i];

			if (viewPart instanceof Class) {
				final Class<?> vpc = (Class<?>) viewPart;
				final Object val = valuesFrom[v];
				v++;
				if (val != null) {
					String key = vpc.getName();
					if (vpc == String.class && ls != null) {
						key = ls;
					}
					valueMap.put(key, val);
				}
				// A label applies only to the Class slot that immediately follows it.
				ls = null;
			} else {// else is assumed to be a String instance
				ls = viewPart.toString();
				// The literal two characters backslash and n are cut off, so a label "Ort\n" in
				// the source is keyed as "Ort".
				if (ls.endsWith("\\n")) {
					ls = ls.substring(0, ls.length() - 2);
				}
			}
		}
		return valueMap;

	}

	/**
	 * Writes values from from into the array returned by to.getValues(), slot by slot, using the
	 * same keys as getValueMap. Slots with no value found in from keep their current value.
	 */
	private static void convertCombined(final CombinedIDAProperty from, final CombinedIDAProperty to) {
		final Map<String, Object> fromVals = getValueMap(from);
		String ls = null;
		final Object[] vpTo = to.getViewParts();
		final Object[] valuesTo = to.getValues();
		for (int i = 0, v = 0; i < vpTo.length; i++) {
			final Object viewPart = vpTo[i];
			if (viewPart instanceof Class) {
				final Class<?> vpc = (Class<?>) viewPart;
				Object val;
				if (vpc == String.class && ls != null) {
					val = fromVals.get(ls);
					if (val == null) {
						final String lsUp = ls.toUpperCase();
						// Fallback when the exact label is missing: the first key, in HashMap
						// order, that contains the label or is contained by it, ignoring case, is
						// taken; class-name keys take part in this scan too.
						for (final String key : fromVals.keySet()) {// hope for unique strings that contain one another
							final String keyUp = key.toUpperCase();
							if (keyUp.contains(lsUp) || lsUp.contains(keyUp)) {
								val = fromVals.get(key);
								break;
							}
						}
					}
				} else {
					val = fromVals.get(vpc.getName());
				}
				if (val != null) {
					valuesTo[v] = val;
				}
				ls = null;
				v++;
			} else {// else is assumed to be a String instance
				ls = viewPart.toString();
				if (ls.endsWith("\\n")) {
					ls = ls.substring(0, ls.length() - 2);
				}
			}
		}

	}

	/**
	 * Only CombinedIDAProperty arguments are supported; any other type in any position throws
	 * IllegalArgumentException.
	 */
	public static Object createChangeTarget(final Object sourceOld, final Object sourceNew, final Object targetOld) {
		if (!(sourceOld instanceof CombinedIDAProperty))
			throw new IllegalArgumentException("not implemented for other objects than CombinedIDAProperty");
		if (!(sourceNew instanceof CombinedIDAProperty))
			throw new IllegalArgumentException("not implemented for other objects than CombinedIDAProperty");
		if (!(targetOld instanceof CombinedIDAProperty))
			throw new IllegalArgumentException("not implemented for other objects than CombinedIDAProperty");
		return createChangeTarget(
				(CombinedIDAProperty) sourceOld,
				(CombinedIDAProperty) sourceNew,
				(CombinedIDAProperty) targetOld);
	}

	/**
	 * Collects the keys whose value differs between sourceOld and sourceNew plus keys only in
	 * sourceNew, then applies them to a clone of targetOld with the same slot walk as
	 * convertCombined. Example: old {Ort→A, Date→d1}, new {Ort→B, Date→d1} give {Ort→B}, so only
	 * the target's Ort slot changes.
	 */
	public static Object createChangeTarget(final CombinedIDAProperty sourceOld, final CombinedIDAProperty sourceNew, final CombinedIDAProperty targetOld) {
		final Map<String, Object> oldVals = getValueMap(sourceOld);
		final Map<String, Object> newVals = getValueMap(sourceNew);
		final Map<String, Object> changedTo = new HashMap<>();
		for (final String oldKey : oldVals.keySet()) {
			final Object oldValue = oldVals.get(oldKey);
			final Object newValue = newVals.get(oldKey);

			if (oldValue == null) {
				if (newValue != null) {
					changedTo.put(oldKey, newValue);
				}
			} else if (!oldValue.equals(newValue)) {
				// A value removed in sourceNew is recorded as null here; the apply step skips
				// nulls, so the target keeps its old value for that slot.
				changedTo.put(oldKey, newValue);
			}

		}
		//add new parts
		for (final String newKey : newVals.keySet()) {
			if (oldVals.containsKey(newKey))
				continue;
			changedTo.put(newKey, newVals.get(newKey));
		}
		// The changes are written into the clone's values, and the clone is returned.
		final CombinedIDAProperty to = targetOld.clone();
		String ls = null;
		final Object[] vpTo = to.getViewParts();
		final Object[] valuesTo = to.getValues();

		for (int i = 0, v = 0; i < vpTo.length; i++) {
			final Object viewPart = vpTo[i];
			if (viewPart instanceof Class) {
				final Class<?> vpc = (Class<?>) viewPart;
				Object newVal;
				if (vpc == String.class && ls != null) {
					newVal = changedTo.get(ls);
					if (newVal == null) {
						final String lsUp = ls.toUpperCase();
						for (final String key : changedTo.keySet()) {// hope for unique strings that contain one another
							final String keyUp = key.toUpperCase();
							if (keyUp.contains(lsUp) || lsUp.contains(keyUp)) {
								newVal = changedTo.get(key);
								break;
							}
						}
					}
				} else {
					newVal = changedTo.get(vpc.getName());
				}
				if (newVal != null) {
					valuesTo[v] = newVal;// change target value to new value
				}
				ls = null;
				v++;
			} else {// else is assumed to be a String instance
				ls = viewPart.toString();
				if (ls.endsWith("\\n")) {
					ls = ls.substring(0, ls.length() - 2);
				}
			}
		}
		return to;

	}

	/**
	 * Returns the elements of search that resolve to a bean equal to bean, or null when none do.
	 */
	public static Object[] getObjectsWithBeanLink(final Set<Object> search, final IDABean bean) {
		final List<Object> l = new ArrayList<>(1);
		for (final Object s : search) {
			final IDABean found = getBean(s);
			if (found != null
					&& found.equals(bean))
			{
				l.add(s);
			}
		}
		return l.isEmpty() ? null : l.toArray(new Object[0]);
	}

	/**
	 * Empty or null input gives null and a single candidate is returned unchecked. For a
	 * CombinedIDAProperty search an equal candidate wins at once; otherwise the highest getMatches
	 * score wins, ties keep the earlier one, and if no score is above zero the first element is
	 * returned, as it is for other search types.
	 */
	public static Object getNearestMatch(final Object search, final Object[] in) {
		if (in == null || in.length == 0) {
			return null;
		}
		if (in.length == 1) {
			return in[0];
		}
		if (search instanceof CombinedIDAProperty) {
			final CombinedIDAProperty csearch = (CombinedIDAProperty) search;
			float maxMatches = 0f;
			Object maxObj = null;
			for (final Object o : in) {
				if (o instanceof CombinedIDAProperty) {
					final CombinedIDAProperty check = (CombinedIDAProperty) o;
					if (csearch.equals(check))// that was quick
						return check;
					else {
						final float matches = getMatches(csearch, check);
						if (matches > maxMatches) {
							maxMatches = matches;
							maxObj = check;
						}
					}
				}
			}
			if (maxObj != null)
				return maxObj;
		}

		return in[0];
	}

	/**
	 * Positional score: one point for each index where both values are equal or both null, plus a
	 * tenth of the nested score where both differing values are CombinedIDAProperty. Example: {A,
	 * null, s1} against {A, null, s2} with s1 and s2 sharing 2 values scores 1 + 1 + 0.2 = 2.2. c2
	 * must have at least as many values as c1.
	 */
	private static float getMatches(final CombinedIDAProperty c1, final CombinedIDAProperty c2) {
		float matches = 0.0f;
		for (int i = 0; i < c1.getValues().length; i++) {
			final Object val1 = c1.getValues()[i];
			final Object val2 = c2.getValues()[i];
			if (val1 == null) {
				if (val2 == null) {
					matches += 1.0f;
				}
			} else if (val1.equals(val2)) {
				matches += 1.0f;
			} else if (val1 instanceof CombinedIDAProperty && val2 instanceof CombinedIDAProperty) {
				final float subMatch = getMatches((CombinedIDAProperty) val1, (CombinedIDAProperty) val2);
				matches += (subMatch / 10f);
			}
		}
		return matches;
	}

	/**
	 * Arrays give one line per element, nulls showing the NO_VALUE text; an all-whitespace result
	 * also becomes NO_VALUE. IDAProperty values use getDisplayString(true), others toString().
	 */
	public static String getDescriptionOf(final Object o) {
		if (o == null) {
			return NO_VALUE.getTranslation();
		}
		final StringBuilder sb = new StringBuilder();
		if (o.getClass().isArray()) {
			for (final Object s : (Object[]) o) {
				sb.append(getDescriptionOf(s)).append("\n");
			}
			final String ret = sb.toString();
			if (ret.trim().isEmpty())
				return NO_VALUE.getTranslation();
			return ret;
		}
		if (o instanceof IDAProperty) {
			final IDAProperty c = (IDAProperty) o;
			sb.append(c.getDisplayString(true));
		} else {
			sb.append(o.toString());
		}
		final String ret = sb.toString();
		if (ret.isEmpty())
			return NO_VALUE.getTranslation();
		return ret;
	}

	/**
	 * Runs all Backlinkers without asking.
	 */
	public static boolean performBacklinks(final List<Backlinker> backlinkChanges) {
		return performBacklinks(backlinkChanges, false);
	}

	public static boolean performBacklinks(final List<Backlinker> backlinkChanges, final boolean ask) {
		// When asking, the option starts as UNDEFINED_CONDITION so that only an explicit yes
		// proceeds; a no or a closed dialog makes the method return false without linking.
		int option = ask ? JOptionPane.UNDEFINED_CONDITION : JOptionPane.YES_OPTION;
		if (ask) {
			final int changedProperties = backlinkChanges.size();
			int ops = 0;
			final StringBuilder sb = new StringBuilder();
			final Set<IDABean> targetBeans = new HashSet<>();
			for (final Backlinker b : backlinkChanges) {
				ops += b.getOperationAmount();
				final Set<IDABean> subTargetBeans = b.getTargetBeans();
				if (subTargetBeans != null) {
					targetBeans.addAll(subTargetBeans);
				}
				sb.append("\n").append(b.toDisplayString()).append("\n");
			}
			// Exactly one distinct target bean shows its display name; otherwise the count is
			// shown through OTHER_OBJECTS.
			final String targetStr = targetBeans.size() == 1 ? targetBeans.iterator().next().getDisplayName() : OTHER_OBJECTS.getTranslation(targetBeans.size());
			String message = BACKLINK_QUESTION.getTranslation(changedProperties, ops, targetStr, sb.toString());

			// Test runs answer yes automatically and only log the question.
			if (Env.TEST_RUN) {
				option = JOptionPane.YES_OPTION;
				log.info(message);
			} else {
				message = IDAStringOperations.toHTML(message);
				final String title = BACKLINK_QUESTION_TITLE.getTranslation();
				final Window parentComponent = WindowTools.getAppWindow();
				final int optionType = JOptionPane.YES_NO_OPTION;
				final int messageType = JOptionPane.QUESTION_MESSAGE;
				option = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
			}
		}
		if (option == JOptionPane.YES_OPTION) {
			log.info("perform " + backlinkChanges.size() + " backlinks: " + backlinkChanges.stream().map(Backlinker::toDisplayString).collect(Collectors.joining(",")));

			// Saves wait until every Backlinker has linked, so each bean is saved once. A bean
			// touched by several Backlinkers keeps the flag only if all of them set it.
			final Map<IDABean, Boolean> beansToSave = new HashMap<>();
			for (final Backlinker bl : backlinkChanges) {
				for (final IDABean b : bl.link()) {
					beansToSave.merge(b, bl.isIdenticalBL() && (b instanceof Person), Boolean::logicalAnd);
				}
			}
			// In test runs the links are still made but nothing is saved, and true is returned.
			if (!Env.TEST_RUN) {
				final PersistenceMakros pm = PersistenceMakros.getInstance();
				for (final IDABean b : beansToSave.keySet()) {
					final boolean onlyIdentical = beansToSave.get(b);
					// True means every Backlinker that touched this bean was identical and the
					// bean is a Person, so only its identities are saved; otherwise the properties
					// part is saved.
					if (onlyIdentical) {
						pm.saveBeanIdentities((Person) b, false);
					} else {
						pm.saveBean(b, false, BeanPart.PROPERTIES);
					}
				}
			}
			return true;
		} else
			return false;
	}

	/**
	 * 
	 * @param targetBean the bean whose property is searched
	 * @param targetKey the key that addresses a property (single or array)
	 * @param search the value to look for
	 * @return true iff the property value, or one of its elements if it is an array, matches search
	 */
	public static boolean contains(final IDABean targetBean, final PropertyKey<?> targetKey, final Object search) {
		// A null stored value never contains anything.
		final Object targetOld = targetBean.getPropertyValue(targetKey, false);
		if (targetOld == null)
			return false;
		// Whether to treat the value as an array follows the key's declared property class, not
		// the runtime value; null elements are skipped.
		final boolean targetArray = targetKey.getPropertyClass().isArray();
		if (targetArray) {
			final Object[] targetOldA = (Object[]) targetOld;
			for (final Object old : targetOldA) {
				if (old != null && matches(old, search))
					return true;
			}
			return false;
		} else
			return matches(targetOld, search);
	}

	/**
	 * comparison as {@link Object#equals(Object)} only special: if both objects are BeanLinks, they are compared with {@link BeanLink#equals(Object, boolean)};
	 * if both objects are CombinedIDAProperty, then true is returned if the actual object has all non-null values that the search object has (string values are not compared)
	 */
	public static boolean matches(final Object actual, final Object search) {
		if (actual instanceof BeanLink && search instanceof BeanLink) {
			final BeanLink<?> ab = (BeanLink<?>) actual;
			final BeanLink<?> sb = (BeanLink<?>) search;
			return ab.equals(sb, true);
		} else if (actual instanceof CombinedIDAProperty && search instanceof CombinedIDAProperty) {// this is probably the more complicated one (e.g. if birthdate or birth place given and person has more than one birthdate/ -place)
			final CombinedIDAProperty ab = (CombinedIDAProperty) actual;
			final CombinedIDAProperty sb = (CombinedIDAProperty) search;
			// Different part counts never match, whatever the values.
			if (ab.getAmountOfParts() != sb.getAmountOfParts())
				return false;
			final Object[] abVals = ab.getValues();
			final Object[] sbVals = sb.getValues();
			for (int i = 0; i < abVals.length; i++) {
				final Object sbVal = sbVals[i];
				// A null search value acts as a wildcard, but a non-null one needs a non-null
				// actual value at the same index; other values are compared recursively. Example:
				// search {null, d1} matches actual {"x", d1}.
				if (sbVal != null) {
					final Object abVal = abVals[i];
					if (abVal == null) {
						return false;
					} else if (abVal instanceof String && sbVal instanceof String) {// strings are not compared
					} else if (!matches(abVal, sbVal)) {
						return false;
					}
				}
			}
			return true;
		} else {
			// actual is dereferenced here, so callers pass a non-null actual, as contains does.
			return actual.equals(search);
		}
	}

}
