/*
 * Compares a source bean with a target bean and returns a list of typed Difference entries, one
 * per changed property, list element or photo. The static entry points pick an analyser for the
 * target's runtime class through IDABeanDifferenceAnalyserFactory and then call
 * calculateDifferences, which subclasses extend with further bean parts. In the photo code the
 * source is the external side and the target the internal side. getBeanParts maps a finished
 * difference list back to the set of bean parts it touches.
 */
package ida.data.synchronizer;

import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.person.ExpectedPersonKeys;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.io.persistence.BacklinkSupport;
import ida.properties.PropertyKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Typabhängige Analyse der Unterschiede zwischen zwei Objekten
 */
public class IDABeanDifferenceAnalyser<T extends IDABean> {

	private static final Logger log = Logger.getLogger(IDABeanDifferenceAnalyser.class);
	private static final Trans DIFFERENCE_ANALYSE_ERROR = new Trans("DIFFERENCE_ANALYSE_ERROR",
			"Unbekannter Fehler bei Analyse der Unterschiede zwischen den zwei Objekten\n%s und %s");

	/**
	 * Each difference subtype maps to one BeanPart, so the result holds at most four parts;
	 * differences of any other type add nothing, and an empty list gives an empty set.
	 */
	public static Set<BeanPart> getBeanParts(List<Difference> diffs) {
		Set<BeanPart> parts = new HashSet<BeanPart>();
		for (Difference d : diffs) {
			if (d instanceof PropertyDifference) {
				parts.add(BeanPart.PROPERTIES);
			} else if (d instanceof PhotoDifference) {
				parts.add(BeanPart.PHOTOS);
			} else if (d instanceof MVDifference) {
				parts.add(BeanPart.MEASUREMENT_VALUES);
			} else if (d instanceof GraphDifference) {
				parts.add(BeanPart.MEASUREMENT_OBJECTS);
			}
		}
		return parts;
	}

	/**
	 * Calculate differences between two beans categorized in different Bean-Parts.
	 * In Case that the target Bean is an instance of Instrument the InstrumentDifferenceAnalyser is used.
	 *
	 * @param source The source bean
	 * @param target The target bean
	 * @param parts  Interesting bean parts for the analysis of the differences
	 */
	public static <B extends IDABean> List<Difference> calculateBeanDifferences(final B source, final B target, final BeanPart... parts) {

		// The varargs are copied into a set, so repeated parts count once; with no parts at all
		// the analysis compares nothing and returns an empty list.
		Set<BeanPart> partsSet = new HashSet<BeanPart>();
		partsSet.addAll(Arrays.asList(parts));
		return calculateBeanDifferences(source, target, partsSet);
	}


	/**
	 * Calculate differences between two beans categorized in different Bean-Parts.
	 * In Case that the target Bean is an instance of Instrument the InstrumentDifferenceAnalyser is used.
	 *
	 * @param source The source bean
	 * @param target The target bean
	 * @param parts  Interesting bean parts for the analysis of the differences
	 */
	public static <B extends IDABean> List<Difference> calculateBeanDifferences(final B source, final B target, final Set<BeanPart> parts) {

		// The analyser is chosen by the target's class, not the source's, so an Instrument target
		// gets the instrument analyser.
		IDABeanDifferenceAnalyser<B> analyser = IDABeanDifferenceAnalyserFactory.getAnalyser((Class<B>) target.getClass());
		List<Difference> diffs = null;
		try {
			diffs = analyser.calculateDifferences(source, target, parts);
		} catch (Throwable t) {
			log.error(DIFFERENCE_ANALYSE_ERROR.getTranslationLog(source.getDisplayName(), target.getDisplayName()), t);
			UMH.error(DIFFERENCE_ANALYSE_ERROR.getTranslation(source.getDisplayName(), target.getDisplayName()), t);
		}
		return diffs;
	}

	protected List<Difference> calculateDifferences(final T source,
													final T target, final Set<BeanPart> parts) {

		List<Difference> differences = new ArrayList<Difference>(5);
		// BeanPart.ALL switches on every part this class handles; otherwise each part must be
		// named on its own.
		if (parts.contains(BeanPart.ALL) || parts.contains(BeanPart.PROPERTIES)) {
			differences.addAll(getPropertyDifferences(source, target));
		}
		if (parts.contains(BeanPart.ALL) || parts.contains(BeanPart.PHOTOS)) {
			differences.addAll(getPhotoDifferences(source, target));
		}
		return differences;
	}

	/**
	 * Compares the trimmed string forms from both sorted property maps and, for each property that
	 * differs, builds differences from the typed values via addPropertyDifferences. Properties
	 * whose key forbids synchronization are skipped on both sides.
	 */
	protected List<PropertyDifference> getPropertyDifferences(final T source, final T target) {

		List<PropertyDifference> differences = new ArrayList<PropertyDifference>();

		Map<PropertyKey<?>, String> sMap = source.getSortedPropertiesMap(false);
		Map<PropertyKey<?>, String> tMap = target.getSortedPropertiesMap(false);

		Set<String> done = new HashSet<String>();
		for (PropertyKey<?> pInfo : sMap.keySet()) {
			if (!pInfo.isSynchronizationAllowed()) {
				continue;
			}

			String svalue = sMap.get(pInfo);

			String tvalue = null;
			// The matching target key is found by property name rather than by key equality, with
			// a linear scan of the target map for each source key.
			for (PropertyKey<?> pInfoT : tMap.keySet())
				if (pInfoT.getPropertyName().equals(pInfo.getPropertyName())) {
					tvalue = tMap.get(pInfoT);
					break;
				}


			if (svalue != null) svalue = svalue.trim();
			if (tvalue != null) tvalue = tvalue.trim();

			// Trimming makes " abc" and "abc" equal, so no difference is reported; a null source
			// with target "x" is reported, while source "x" with a null target falls under the
			// first clause.
			if (svalue != null && !svalue.equals(tvalue) || svalue == null && tvalue != null) {


				// The difference is built from the typed property values, not the compared
				// strings, so array properties can be split into element differences.
				Object sObj = source.getPropertyValue(pInfo, true);
				Object tObj = target.getPropertyValue(pInfo, true);
				addPropertyDifferences(differences, target.getDisplayName(), pInfo, sObj, tObj);
			}
			// Names are recorded even when the values were equal, so the second loop reports only
			// properties that exist in the target alone.
			done.add(pInfo.getPropertyName());
		}
		// Target-only properties yield a difference with a null source and the target's string
		// value from the map; the IDENTICAL person key is never reported this way.
		for (PropertyKey<?> pInfo : tMap.keySet()) {
			if (done.contains(pInfo.getPropertyName())) continue;
			if (!pInfo.isSynchronizationAllowed()) {
				continue;
			}
			if (pInfo.getPropertyName().equals(ExpectedPersonKeys.IDENTICAL.toString())) {
				continue;
			}
			differences.add(new PropertyDifference(target.getDisplayName(), pInfo, null, tMap.get(pInfo), false));
		}
		return differences;
	}

	/**
	 * Array-typed properties are split into per-element differences flagged as list elements; any
	 * other property yields a single whole-value difference. For arrays the values are cast to
	 * Object[].
	 */
	private void addPropertyDifferences(List<PropertyDifference> differences,
										String targetStr, PropertyKey<?> key, Object sObj, Object tObj) {
		if (key.getPropertyClass().isArray()) {


			Object[] sArr = (Object[]) sObj;
			Object[] tArr = (Object[]) tObj;

			Set<Integer> doneTargets = new HashSet<Integer>();

			sourceLoop:
			for (Object s : sArr) {

				// Null source elements are ignored entirely and produce no difference.
				if (s == null) continue;

				IDABean sb = BacklinkSupport.getBean(s);

				if (tArr != null)
					for (int i = 0; i < tArr.length; i++) {
						Object t = tArr[i];
						if (t == null) continue;
						// Three outcomes per source element: a BacklinkSupport match marks that
						// target index as handled with no difference; equal backing beans give a
						// change difference; and two elements without beans are paired as a change
						// only when both arrays hold exactly one element, e.g. source [a] and
						// target [b] give one change (a, b) instead of an add plus a removal.
						if (BacklinkSupport.matches(s, t)) {
							doneTargets.add(i);
							continue sourceLoop;
						} else {
							IDABean tb = BacklinkSupport.getBean(t);
							if (tb != null && tb.equals(sb)) {
								differences.add(
										new PropertyDifference(targetStr, key, s, t, true)
								);
								continue sourceLoop;
							} else {
								if (tb == null && sb == null) {
									if (tArr.length == 1 && sArr.length == 1) {
										doneTargets.add(i);
										differences.add(
												new PropertyDifference(targetStr, key, s, t, true)
										);
										continue sourceLoop;
									}
								}
							}
						}
					}

				// Reached only when no target element matched, so the element is reported as
				// present in the source alone.
				differences.add(
						new PropertyDifference(targetStr, key, s, null, true)
				);
			}

			// Target elements never marked as handled are reported as present in the target alone,
			// except for the IDENTICAL property.
			if (tArr != null)
				for (int i = 0; i < tArr.length; i++) {
					if (doneTargets.contains(i)) continue;
					if (key.getPropertyName().equals(ExpectedPersonKeys.IDENTICAL
							.toString())) {
						continue;
					}
					differences.add(
							new PropertyDifference(targetStr, key, null, tArr[i], true)
					);
				}

			return;
		}

		differences.add(new PropertyDifference(targetStr, key, sObj, tObj, false));
	}

	/**
	 * Pairs photos per category by the external category's ID, then within a category by short
	 * name, treating an equal short name with an equal file as no difference. Only categories
	 * present on the external side are walked, so internal categories with no external counterpart
	 * are not examined.
	 */
	private List<PhotoDifference> getPhotoDifferences(IDABean external, IDABean internal) {

		List<PhotoDifference> differences = new ArrayList<PhotoDifference>();

		PhotoAlbum externalPA = external.getPhotoAlbum(true);
		PhotoAlbum internalPA = internal.getPhotoAlbum(true);

		// With no external album every internal photo is reported for deletion; with neither album
		// the list stays empty.
		if (externalPA == null) {
			if (internalPA != null) {
				// delete all
				differences.addAll(deleteAllDiffs(internal, internalPA));
			}
			return differences;
		}

		Set<Integer> pcIdsDone = new HashSet<Integer>();
		for (PhotoCategory externalPhotoCategory : externalPA.getPhotoCategories()) {
			PhotoCategory internalPhotoCategory = internalPA == null ? null : internalPA.getPhotoCategory(externalPhotoCategory.getID());
			pcIdsDone.add(externalPhotoCategory.getID());
			// Collects the files already covered in this category so the second pass does not
			// report the same photo twice.
			Set<File> checkedFiles = new HashSet<File>();
			photoLoopFrom:
			for (Photo externalPhoto : externalPhotoCategory.getPhotos()) {
				File extPhotoFile = externalPhoto.getPhotoFile();
				checkedFiles.add(extPhotoFile);
				Photo internalPhoto = null;
				if (internalPhotoCategory != null)
					for (Photo photoTo : internalPhotoCategory.getPhotos()) {
						File intPhotoFile = photoTo.getPhotoFile();
						// The scan does not stop at the first equal short name: a later photo with
						// the same short name replaces internalPhoto, and only an equal file as
						// well skips the external photo.
						if (photoTo.getShortName().equals(externalPhoto.getShortName())) {
							internalPhoto = photoTo;
							if (intPhotoFile.equals(extPhotoFile)) {
								continue photoLoopFrom;
							}
						}
					}
				// The display name is the category definition name and the photo name joined by a
				// colon, for example "Front:IMG1"; internalPhoto is null when no internal photo
				// has the same short name.
				PhotoDifference diff = new PhotoDifference(internal.getDisplayName(), externalPhotoCategory.getDefinition().getName() + ":" + externalPhoto.getName(), internalPhoto, externalPhoto, internalPhotoCategory, externalPhotoCategory);
				differences.add(diff);
				// The internal photo paired here is marked as seen, so it is not reported again as
				// internal-only.
				if (internalPhoto != null) checkedFiles.add(internalPhoto.getPhotoFile());
			}
			if (internalPhotoCategory == null) {
				continue;
			}
			photoLoopTo:
			for (Photo internalPhoto : internalPhotoCategory.getPhotos()) {
				File intPhotoFile = internalPhoto.getPhotoFile();
				// Files already seen on the external side or already reported as replaced are
				// skipped, so one file is reported only once per category.
				if (checkedFiles.contains(intPhotoFile)) continue;
				// externalPhoto stays null when no external photo shares the short name, which
				// makes this a difference for a photo found only internally.
				Photo externalPhoto = null;
				for (Photo photoFrom : externalPhotoCategory.getPhotos()) {
					File extPhotoFile = photoFrom.getPhotoFile();
					if (photoFrom.getShortName().equals(internalPhoto.getShortName())) {
						externalPhoto = photoFrom;
						if (extPhotoFile.equals(intPhotoFile)) {
							continue photoLoopTo;
						}
					}
				}
				PhotoDifference diff = new PhotoDifference(internal.getDisplayName(), externalPhotoCategory.getDefinition().getName() + ":" + internalPhoto.getName(), internalPhoto, externalPhoto, internalPhotoCategory, externalPhotoCategory);
				differences.add(diff);
			}
		}

		return differences;
	}

	/**
	 * Builds one difference per internal photo with the external photo and category set to null.
	 */
	private Collection<PhotoDifference> deleteAllDiffs(IDABean internal, PhotoAlbum internalPA) {
		List<PhotoDifference> differences = new ArrayList<PhotoDifference>();
		for (PhotoCategory internalPhotoCategory : internalPA.getPhotoCategories()) {
			for (Photo internalPhoto : internalPhotoCategory.getPhotos()) {
				differences.add(new PhotoDifference(internal.getDisplayName(), internalPhotoCategory.getDefinition().getName() + ":" + internalPhoto.getName(), internalPhoto, null, internalPhotoCategory, null));
			}
		}
		return differences;
	}

}
