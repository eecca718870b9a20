package ida.gui.tools.valedit.editors;

import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.data.FormattedNamePart;
import ida.data.IDABean;
import ida.data.NamePartKeyAndIndex;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.PropertySeparator;
import ida.io.persistence.BacklinkSupport;
import ida.properties.PropertyKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class VJArrayHelper {

	private static final Logger log = Logger.getLogger(VJArrayHelper.class);

	/**
	 * Create a copy of the objects contained in the given object. If the given object is not an array it is split
	 * into its separated parts.
	 * 
	 * @param o
	 *            the object to copy the objects from.
	 * @return array containing the objects of the given object.
	 */
	public static Object[] getCopy(final Object o) {
		Object[] values;
		// Only object arrays pass this cast; a primitive array would throw ClassCastException. o
		// must not be null.
		if (o.getClass().isArray()) {
			final Object[] oa = (Object[]) o;
			values = Arrays.copyOf(oa, oa.length);
		} else {
			// the value is a separated string array.
			values = PropertySeparator.getArrayParts(o);
		}
		return values;
	}

	/**
	 * Create a copy of the objects contained in the given object sorted by the sorting definition contained in the
	 * provided {@link PropertyKey} (if present). Otherwise comparable values are sorted by their natural order and
	 * null values are moved to the end.
	 * 
	 * @param o
	 *            the object to copy the objects from.
	 * @param pk
	 *            the property key providing the sorting definition, may be null.
	 * @return array containing the objects of the given object.
	 */
	public static Object[] getSortedCopy(final Object o, final PropertyKey<?> pk) {

		Object[] values = getCopy(o);
		// Arrays of zero or one element are returned as copied, without sorting and without
		// reversal.
		if ((values != null) && (values.length > 1)) {

			// configure comparison order of all values if present
			final int[] sortOrder = pk != null ? pk.getSortOrder() : null;
			// Arrays.copyOf is shallow, so setting the compare order also changes the elements
			// still held by the source object.
			if (sortOrder != null) {
				for (final Object val : values) {
					if (val instanceof CombinedIDAProperty) {
						final CombinedIDAProperty c = (CombinedIDAProperty) val;
						c.setCompareOrder(sortOrder);
					}
				}
			}

			// if name elements are defined by the key
			if ((pk != null) && (pk.getNameElements() != null)) {
				// sort according to key definitions
				values = VJArrayHelper.sort(values, pk.getNameElements());
			} else {

				// create value list of constant size without null values
				final List<Object> valList = new ArrayList<Object>(values.length);
				for (final Object val : values) {
					if (val != null) {
						valList.add(val);
					}
				}
				// Counted before the nulls are dropped, so they can be appended after sorting.
				final int nullCount = values.length - valList.size();

				// convert to object array
				values = valList.toArray();

				// if it is sortable object array apply Arrays.sort()
				if ((values.length > 0) && (values[0] instanceof Comparable<?>)) {
					// Only the first element is checked, so all non-null values must be mutually
					// comparable or the sort throws ClassCastException.
					Arrays.sort(values);
				}

				// if there are null values
				if (nullCount > 0) {
					final Object[] values2 = new Object[values.length + nullCount];

					// copy existing values
					System.arraycopy(values, 0, values2, 0, values.length);

					// fill with null values
					for (int i = values.length; i < values.length + nullCount; i++) {
						values2[i] = null;
					}

					values = values2;
				}
			}

			// if sorting is deactivated revert array
			if (!ViewConfig.get(VCKeys.SORTING_EDITORS).booleanValue()) {
				// Reversal runs after sorting, so any trailing nulls end up at the front.
				values = VJArrayHelper.revertArray(values);
			}
		}

		return values;
	}

	private static Object[] sort(final Object[] arr, final Object[] nameElements) {

		// Bean values are keyed by a combined property and all others by toString(). Values with
		// equal keys are kept together in their original order.
		final Map<CombinedIDAProperty, List<Object>> sortMap1 = new TreeMap<CombinedIDAProperty, List<Object>>();
		final Map<String, List<Object>> sortMap2 = new TreeMap<String, List<Object>>();

		int nullCount = 0;
		IDABean bean;
		for (final Object value : arr) {
			if (value == null) {
				nullCount++;
			} else {

				bean = BacklinkSupport.getBean(value);
				if (bean != null) {
					sortMap1.computeIfAbsent(VJArrayHelper.createCombined(nameElements, bean), k -> new ArrayList<Object>()).add(value);
				} else {
					sortMap2.computeIfAbsent(value.toString(), k -> new ArrayList<Object>()).add(value);
				}
			}
		}

		// Result order: bean values first, then the other values, then all nulls at the end.
		final List<Object> sl = new ArrayList<Object>(arr.length);
		for (final List<Object> l : sortMap1.values()) {
			sl.addAll(l);
		}
		for (final List<Object> l : sortMap2.values()) {
			sl.addAll(l);
		}
		for (int i = 0; i < nullCount; i++) {
			sl.add(null);
		}

		return sl.toArray();
	}

	private static CombinedIDAProperty createCombined(final Object[] nameElements, final IDABean bean) {

		final Object[] relevantObjects = VJArrayHelper.getCombinedParts(nameElements);
		final Object[] values = VJArrayHelper.getValues(nameElements, bean);

		// build a combined property from the bean's name element values
		final CombinedIDAProperty cp = new CombinedIDAProperty(relevantObjects);
		// getCombinedParts and getValues both skip String elements in the same order, so index i
		// refers to the same name element in both arrays.
		for (int i = 0; i < relevantObjects.length; i++) {
			cp.setToArray(values[i], i);
		}

		return cp;
	}

	private static Object[] getValues(final Object[] nameElements, final IDABean bean) {

		// nameElements must not be empty, since a capacity of length - 1 would be negative.
		final List<Object> data = new ArrayList<Object>(nameElements.length - 1);
		for (final Object e : nameElements) {
			if (!(e instanceof String)) {
				data.add(VJArrayHelper.getValue(e, bean));
			}
		}
		return data.toArray();
	}

	private static Object getValue(final Object nameElement, final IDABean bean) {
		if (nameElement instanceof String) {
			return null;
		}
		if (nameElement == FormattedNamePart.DISPLAY_NAME_OBJECT) {
			return bean.getDisplayName();
		}
		if (nameElement instanceof NamePartKeyAndIndex) {
			final NamePartKeyAndIndex np = (NamePartKeyAndIndex) nameElement;
			final PropertyKey<?> pk = np.getKey();
			final Object val = bean.getPropertyValue(pk, false);

			if (val == null) {
				return null;
			}

			if (val instanceof CombinedIDAProperty) {

				// value is a combined property so return the requested component
				final CombinedIDAProperty cp = (CombinedIDAProperty) val;
				return cp.getValue(np.getIdx());
			}
			return val;
		}

		if (nameElement instanceof FormattedNamePart) {
			final FormattedNamePart fp = (FormattedNamePart) nameElement;
			// The first sub-key that yields a non-null value wins.
			for (final Object subElement : fp.getKeys()) {
				final Object val = VJArrayHelper.getValue(subElement, bean);
				if (val != null) {
					return val;
				}
			}
			return null;
		}

		if (nameElement instanceof PropertyKey<?>) {
			return bean.getPropertyValue((PropertyKey<?>) nameElement, false);
		}
		return null;
	}

	private static Object[] getCombinedParts(final Object[] nameElements) {

		final List<Object> rel = new ArrayList<Object>(nameElements.length - 1);
		for (final Object e : nameElements) {
			if (!(e instanceof String)) {
				rel.add(VJArrayHelper.getCombinedPart(e));
			}
		}

		return rel.toArray();
	}

	private static Object getCombinedPart(final Object ne) {

		if (ne == FormattedNamePart.DISPLAY_NAME_OBJECT) {
			return String.class;
		}

		if (ne instanceof NamePartKeyAndIndex) {
			final NamePartKeyAndIndex np = (NamePartKeyAndIndex) ne;
			final PropertyKey<?> pk = np.getKey();

			// try to get the combined parts from property key
			Object[] parts = pk.getCombinedParts();
			if (parts == null) {

				// check for dynamically created combined properties
				final Class<?> pc = pk.getPropertyClass();
				if (CombinedIDAProperty.class.isAssignableFrom(pc)) {
					try {
						// A dynamic combined property class needs a no-argument constructor. On
						// failure the error is logged and this part becomes null.
						final CombinedIDAProperty cp = (CombinedIDAProperty) pc.getDeclaredConstructor().newInstance();
						parts = cp.getValueDefinitions();
					} catch (final Exception e) {
						VJArrayHelper.log.error("", e);
						return null;
					}
				}
			}

			// The key's index must lie within the parts array.
			return parts != null ? parts[np.getIdx()] : null;
		}

		if (ne instanceof FormattedNamePart) {
			final FormattedNamePart fp = (FormattedNamePart) ne;
			final Object[] keys = fp.getKeys();
			final Object[] keysCopy = new Object[keys.length];
			for (int i = 0; i < keys.length; i++) {
				final Object key = keys[i];
				if (key instanceof NamePartKeyAndIndex) {
					keysCopy[i] = VJArrayHelper.getCombinedPart(key);
				} else {
					keysCopy[i] = key;
				}
			}
			// A single key is unwrapped so that it matches the single value getValue returns for
			// it.
			return keysCopy.length == 1 ? keysCopy[0] : keysCopy;
		}

		return ne;
	}

	private static Object[] revertArray(final Object[] a) {
		final Object[] a2 = new Object[a.length];
		for (int i = 0; i < a.length; i++) {
			// Element i moves to position length - 1 - i. For length 3, index 0 goes to 2 and
			// index 2 goes to 0.
			a2[(a2.length - i) - 1] = a[i];
		}
		return a2;
	}
}
