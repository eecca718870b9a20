package ida.io.persistence;

import ida.base.IDAStringOperations;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.user.UserData;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.instrument.Instrument;
import ida.data.links.BeanLink;
import ida.data.links.InstrumentLink;
import ida.data.links.PersonLink;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.CombinedIDAProperty;
import ida.expressions.Expression;
import ida.properties.PropertyKey;

import java.awt.Window;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jfree.util.Log;

import tf.base.Trans;

/**search and apply changes of backlinks associated in {@code PropertyKey}s*/
public class Backlinker {
	/**set as true to make logging of backlink search on extended level*/
	public static final boolean EXTENDED_LOGGING = false;
	
	//log messages
	private static final Trans ADD_LINK_TO = new Trans("ADD_LINK_TO", "Hinzufügen von \n<i><b>%s</i></b>\nin Eigenschaft '%s' von <i><b>%s '%s'</i></b>");
	private static final Trans CHANGE_PROPERTIES_IN = new Trans("CHANGE_PROPERTIES_IN", "Ändern von \n<i><b>%s</i></b>\n zu \n<i><b>%s</i></b>\nin Eigenschaft '%s' von <i><b>%s '%s'</i></b>"); 
	private static final Trans REMOVE_LINK_FROM = new Trans("REMOVE_LINK_FROM", "Entfernen von \n<i><b>%s</i></b>\nin Eigenschaft '%s' von <i><b>%s '%s'</i></b>"); 
	private static final Trans ADD_CONFLICT = new Trans("ADD_CONFLICT", "%s: Beim Versuch von\n%s\nwurde festgestellt, das dort bereits der Wert \n<i><b>%s</i></b>\nhinterlegt ist. Soll er überschrieben werden?");
	private static final Trans BACKLINK_CONFLICT_TITLE = new Trans("BACKLINK_CONFLICT_TITLE", "Konflikt bei Rückwärtsverlinkung");
	
	//vars
	private final PropertyKey<?> sourceKey;
	private final IDABean sourceBean;
	private final Object targetObject;
	private final boolean sourceArray;
	private final BeanLink backlink;
	
	//source values
	private Object newValue;
	private Object oldValue;
	
	//changes
	private Map<Object, Object> changesMapSource = null;
	private List<Object> addListSource = null;
	private Map<IDABean, Map<Object, Object>> changesMapTarget = null;
	private Map<IDABean, List<Object>> addListTarget = null;
	/**
	 * Holds the evaluated target key per target bean, including null results, so each expression
	 * runs at most once per bean for this backlinker.
	 */
	private transient Map<IDABean, PropertyKey<?>> targetKeyCache;
	
	
	/**create backlinker
	 * @param sourceKey key from source, must have returning {@link PropertyKey#getBacklink() }
	 * @param sourceBean sourceBean*/
	public Backlinker(PropertyKey<?> sourceKey, IDABean sourceBean) {
		this.sourceKey = sourceKey;
		this.sourceBean = sourceBean;
		targetObject = sourceKey.getBacklink();
		if(targetObject == null) throw new IllegalArgumentException("source key for backlink has no backlink property key defined");
		sourceArray = sourceKey.getPropertyClass().isArray();
		// The link type follows the source bean: instruments get an InstrumentLink, everything
		// else a PersonLink; it points back to the source bean and is used to build target
		// entries.
		if(sourceBean instanceof Instrument) backlink = new InstrumentLink(); else backlink = new PersonLink();
		backlink.setBean(sourceBean);
	}
	
	
	/**returns target property key for backlinking (either explicit or evaluated through expression)*/
	public PropertyKey<?> getTargetKey(IDABean targetBean) {
		if(targetObject instanceof PropertyKey<?>) return (PropertyKey<?>) targetObject;
		else if(targetObject instanceof Expression) {
			if(targetKeyCache == null) targetKeyCache = new HashMap<>();
			// Uses containsKey rather than a null check, so a cached null result is returned
			// without evaluating the expression again.
			if(targetKeyCache.containsKey(targetBean)) return targetKeyCache.get(targetBean);
			
			@SuppressWarnings("unchecked")
			Expression<PropertyKey<?>> expr = (Expression<PropertyKey<?>>) targetObject;
			// The one expression instance is shared by all target beans, so both beans are set
			// again before each evaluation.
			expr.setSourceBean(sourceBean);
			expr.setTargetBean(targetBean);
			PropertyKey<?> exp = expr.evaluate();
			if(exp != null) {
				targetKeyCache.put(targetBean, exp);
				return exp;
			}else {
				targetKeyCache.put(targetBean, null);
				return null;
			}
		}
		else return null;
	}
	
	
	/**search changes between both values and configure backlinker according to results
	 * @param newValue the new, changed value to compare {@link IDABean}s {@code .equals()} for, must be of same array level class as {@code oldValue}, if not {@code null}
	 * @param oldValue the old, original value to compare for, must be of same array level class as {@code newValue}, if not {@code null}*/
	public void searchChanges(Object newValue, Object oldValue) {
		this.newValue = newValue;
		this.oldValue = oldValue;
		changesMapSource = new HashMap<>();
		addListSource = new ArrayList<>(1);
		//skip against alltogether null
		if(newValue == null && oldValue == null) return;
		//check class relationship
		if(newValue != null) {
			// Array level is compared only when both values exist; the next check demands the
			// exact property class, so subclasses are rejected.
			if(oldValue != null) if(newValue.getClass().isArray() != oldValue.getClass().isArray()) throw new IllegalArgumentException("cannot care for backlinks, because new and old value are not from same array level");
			if(sourceKey.getPropertyClass() != newValue.getClass()) throw new IllegalArgumentException("cannot care for backlinks, because new value must be of type " + sourceKey.getPropertyClass().getName() + ", but is " + newValue.getClass().getName());
		}
		
		// Errors are logged, and a failed search drops every target change collected so far.
		try {
			searchChanges();
		} catch (Exception e) {
			log.error("error when searching backlink changes", e);
			changesMapTarget = new HashMap<>();
			addListTarget = new HashMap<>();
		}
	}
	
	
	/**start perfoming all detected changes
	 * @return a set of all beans that were really edited*/
	public Set<IDABean> link() {
		return performAllChangeOperations();
	}
	
	
	/**search for evaluation of target bean sarching
	 * 
	 * <li>check if  new and old objects are identical regarding ! {@link BacklinkSupport#getBean(Object)} !. If not, then all old objects will be added to {@link #changesMapSource} with {@code new Object== null}, and ALL new objects will be added to {@link #addListSource}
	 * <li> else all subobject instances will be evaluated against each other: check if old object refers to a still existing subobject -> add old+ new subobject to {@link #changesMapSource}. After detection of that, all other subobjects, for which NO similar old subobject were found, will be added to {@link #addListSource}
	 * <li> after source changes, transform it to targe changes*/
	private void searchChanges() {
		//structure changes between source objects
		if(searchChangesSource() == false) return;
		
		if(EXTENDED_LOGGING) logSourceChanges();
		
		//transform changes to target
		transformChangesTarget();
		if(EXTENDED_LOGGING) logTargetChanges();
	}

	/**
	 * Called only from logTargetChanges, so self links are reported only when EXTENDED_LOGGING is
	 * on; the result is not used there.
	 */
	private boolean checkSelfLink(Object to, IDABean target) {
		IDABean bean = BacklinkSupport.getBean(to);
		if(bean == null) return false;
		if(bean == target || bean.equals(target)) {
			PropertyKey<?> targetKey = getTargetKey(target);
			log.error("Self link detected in field " + targetKey.getPropertyName() + " of bean " + target.getDisplayName());
			UMH.error("Eine Selbstverlinkung wurde für Feld '"+ targetKey.getDescription().getTranslation() +"' in Object '"+ target.getDisplayName() +"' festgestellt.\nFalls dies nicht beabsichtigt war, schicken Sie bitte eine Supportmail, um die Behebung des Fehlers zu ermöglichen.");
			return true;
		}
		return false;
	}
	
	
	private static final Logger log = Logger.getLogger(Backlinker.class);

	private void logTargetChanges() {
		log.trace("START LOGGING TARGET CHANGES, source bean: " + sourceBean.getDisplayName() + "; source key:" + sourceKey.getPropertyName());
		if(addListTarget != null) for (IDABean addTarget : addListTarget.keySet()) {
			List<Object> addList = addListTarget.get(addTarget);
			for (Object add : addList) {
				checkSelfLink(add, addTarget);
				log.trace("ADD '" + BacklinkSupport.getDescriptionOf(add) +"' in '" + addTarget.getDisplayName() + "', field "+ getTargetKey(addTarget).getPropertyName());
			}
		}
		if(changesMapTarget != null) for (IDABean target : changesMapTarget.keySet()) {
			Map<Object, Object> map = changesMapTarget.get(target);
			for (Object from : map.keySet()) {
				Object to = map.get(from);
				checkSelfLink(to, target);
				log.trace("CHANGE FROM '" + BacklinkSupport.getDescriptionOf(from) +"' to '" + BacklinkSupport.getDescriptionOf(to) + "' in '" + target.getDisplayName() + "', field "+ getTargetKey(target).getPropertyName());
			}
		}
	}
	
	private void logSourceChanges() {
		log.trace("START LOGGING SOURCE CHANGES, source bean: " + sourceBean.getDisplayName() + "; source key:" + sourceKey.getPropertyName());
		if(addListSource != null) for (Object add : addListSource) log.trace("ADD '" + BacklinkSupport.getDescriptionOf(add));
		if(changesMapSource != null) for (Object from : changesMapSource.keySet()) {
			Object to = changesMapSource.get(from);
			log.trace("CHANGE FROM '" + BacklinkSupport.getDescriptionOf(from) +"' to '" + BacklinkSupport.getDescriptionOf(to));
		}
	}

	
	private boolean searchChangesSource() {
		
		changesMapSource.clear();
		addListSource.clear();
		
		if(oldValue == null) {
			//add-case
			if(!BacklinkSupport.containsBeanLink(newValue)) return false;
			if(sourceArray) {
				for (Object o : (Object[]) newValue) if(BacklinkSupport.containsBeanLink(o)) addListSource.add(o);
			}
			else addListSource.add(newValue);
			//check if changes detected
			return !addListSource.isEmpty();
		}
		else if(newValue == null) {
			//remove-case
			if(sourceArray) for (Object old : (Object[]) oldValue) {
				if(BacklinkSupport.containsBeanLink(old)) changesMapSource.put(old, null);
			}
			else {
				if(BacklinkSupport.containsBeanLink(oldValue)) changesMapSource.put(oldValue, null);
			}
			
			//check if changes detected
			return !changesMapSource.isEmpty();
		}
		else {
			//change case
			if(sourceArray) {
				//total operators
				Set<Object> oldSet = new HashSet<>();
				// Sets collapse elements that are equal, so duplicates are handled once and array
				// order plays no part.
				oldSet.addAll(Arrays.asList((Object[]) oldValue));
				Set<Object> newSet = new HashSet<>();
				newSet.addAll(Arrays.asList((Object[]) newValue));
				//array:
				List<Object> checked = new ArrayList<>();
				//first: check where old values are different or missing on new, and buonnd check-ed together
				oldL: for (Object old : oldSet) {
					// Elements without a linked bean take no part in backlinking.
					IDABean bean = BacklinkSupport.getBean(old);
					if(bean == null) continue oldL;
					
					//try fetching new object with link target as old object
					Object[] newWith = BacklinkSupport.getObjectsWithBeanLink(newSet, bean);
					// No new element links to this bean, so the old one counts as removed (mapped
					// to null).
					if(newWith == null) {
						changesMapSource.put(old, null);
						continue oldL;
					}
					else {
						// A null nearest match leaves the old element neither changed nor removed;
						// matched new elements go into checked so the second pass does not add
						// them again.
						Object neu = BacklinkSupport.getNearestMatch(old, newWith);
						if(neu == null) continue oldL;
						checked.add(neu);
						if(!blEquals(old, neu)) changesMapSource.put(old, neu);
					}
				}
				//second: check for added values, and add, if new not checked yet
				newL: for (Object neu : newSet) {
					if(checked.contains(neu)) continue newL;
					IDABean bean = BacklinkSupport.getBean(neu);
					if(bean == null) continue newL;
					addListSource.add(neu);
				}
			}
			else {
				//single:
				IDABean nbean = BacklinkSupport.getBean(newValue);
				IDABean obean = BacklinkSupport.getBean(oldValue);
				if(obean == null) {
					//old value did not have a bean link, but new one does now (single add case)
					if(nbean == null) return false;
					else {
						addListSource.add(newValue);
					}
				}
				else {
					if(nbean == null) {
						//remove case: old value had a bean link, but new not
						changesMapSource.put(oldValue, null);
						return true;
					}else {
						//check if both links point to the same bean
						if(!nbean.equals(obean)) {
							//different backlinks -> handle as if old value had been removed and new added
							changesMapSource.put(oldValue, null);
							addListSource.add(newValue);
						}else {
							//chem if they are really semantically equivalast - else: consider as change
							if(!blEquals(newValue, oldValue)) changesMapSource.put(oldValue, newValue);
						}
					}
				}
			}
			// True when at least one add, change or removal was found.
			return !addListSource.isEmpty() || !changesMapSource.isEmpty();
		}
	}
	
	
	/**
	 * Plain equals first, then BeanLinks by their properties and CombinedIDAProperty values part
	 * by part; o1 must not be null.
	 */
	private boolean blEquals(Object o1, Object o2) {
		//try vanilla .qquals()
		if(o1.equals(o2)) return true;
		
		//handl BeanLinks -> check if properties are equal
		if(o1 instanceof BeanLink && o2 instanceof BeanLink) {
			return ((BeanLink) o1).equals((BeanLink) o2, true);
		}
		//handld equals() for combined props if one element has .equals()
		else if(o1 instanceof CombinedIDAProperty<?> && o2 instanceof CombinedIDAProperty<?>) {
			CombinedIDAProperty<?> c1 = (CombinedIDAProperty<?>) o1;
			CombinedIDAProperty<?> c2 = (CombinedIDAProperty<?>) o2;
			return equals(c1, c2);
		}
		else return false;
	}
	
	
	@SuppressWarnings("unchecked")
	private boolean equals(CombinedIDAProperty<?> c1, CombinedIDAProperty<?> c2) {
		// Only parts of class BeanLink get the property comparison; other part classes are
		// compared as CombinedIDAProperty.equals decides.
		Map<Class<?>, BiFunction<?, ?, Boolean>> equalsFunctions = new HashMap<>();
		equalsFunctions.put(BeanLink.class, (BiFunction<BeanLink, BeanLink, Boolean>)(bl1, bl2) -> bl1.equals(bl2, true));
		return c1.equals(c2, (Map) equalsFunctions);
	}

	
	private void transformChangesTarget() {
		// Both target maps are built before filtering, because the filter walks both of them.
		transformChangesMapTarget();
		transformAddListTarget();
		filterByUserRights();
	}

	
	/**filter changes if user is not allowed to account operation on affected bean*/
	private void filterByUserRights() {
		filterByUserRights(changesMapTarget);
		filterByUserRights(addListTarget);
	}

	
	/**filter changes if user is not allowed to account operation on affected bean*/
	private void filterByUserRights(Map<IDABean, ?> map) {
		// Beans are collected first and removed afterwards, since removing while iterating keySet
		// would throw ConcurrentModificationException.
		List<IDABean> toRemove = new ArrayList<>(2);
		for (IDABean b : map.keySet()) {
			if(!UserData.isAllowedEdit(b)) {
				
				// A person whose target key is the IDENTICAL property keeps its changes even
				// without edit rights.
				if(b instanceof Person) {
					PropertyKey<?> tpk = getTargetKey(b);
					if(tpk.getPropertyName().equals(ExpectedPersonKeys.IDENTICAL.toString())) {
						continue;
					}
				}
				toRemove.add(b);
			}
		}
		for (IDABean b : toRemove) {
			map.remove(b);
		}
	}


	private void transformAddListTarget() {
		addListTarget = new HashMap<>();
		//for every new object from backlink source
		for(Object toAddSource : addListSource) {
			//prepare target
			IDABean targetBean = BacklinkSupport.getBean(toAddSource);
			// The list is created before the duplicate check, so a target bean may end up with an
			// empty list: it counts in getTargetBeans but adds nothing to getOperationAmount.
			List<Object> aList = addListTarget.computeIfAbsent(targetBean, k -> new ArrayList<>(1));
			
			Object converted = BacklinkSupport.convert(toAddSource, createToElement(targetBean), backlink);
			
			//check if target field contains this backlink already
			if(!BacklinkSupport.contains(targetBean, getTargetKey(targetBean), converted)) aList.add(converted);
		}
	}


	/**
	 * Builds an empty element of the target key's class, or of its component type for arrays;
	 * CombinedIDAProperty is built from the key's parts, other classes need a no-argument
	 * constructor, and failure gives null.
	 */
	private Object createToElement(IDABean targetBean) {
		PropertyKey<?> targetKey = getTargetKey(targetBean);
		Class<?> toClass = targetKey.getPropertyClass();
		if(toClass.isArray()) toClass = toClass.getComponentType();

		if(toClass == CombinedIDAProperty.class) {
			return new CombinedIDAProperty<>(targetKey.getCombinedParts());
		}
		
		try {
			return toClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.error("cannot create conversion target element", e);
			return null;
		}
	}


	@SuppressWarnings({"unchecked", "rawtypes"})
	private void transformChangesMapTarget() {
		//logic:
		//retrieve Bean to switch from old source ot new source
		//find matching key+value in target bean, by searching for bean of old source
		//compose new source object for target by exchanging values in target object, if data content isn distinct comparable from old source
		//put old and new value to target-change map
		
		changesMapTarget = new HashMap<>();
		
		for (Object toChangeSourceOld : changesMapSource.keySet()) {
			//prepare target
			IDABean targetBean = BacklinkSupport.getBean(toChangeSourceOld);
			Map<Object, Object> cMap = changesMapTarget.computeIfAbsent(targetBean, k -> new HashMap<>());
			
			//retrieve new source object
			Object toChangeSourceNew = changesMapSource.get(toChangeSourceOld);
			
			
			Object toElement = createToElement(targetBean);
			Object targetOldConverted = BacklinkSupport.convert(toChangeSourceOld, toElement, backlink);
			
			PropertyKey<?> targetKey = getTargetKey(targetBean);
			Object targetOldValue = targetBean.getPropertyValue(targetKey, false);
			// For an array target only the nearest element is changed, and only if it links back
			// to the source bean; a single-valued target uses its whole current value.
			if(targetKey.getPropertyClass().isArray()) {
				Object[] targetOldA = (Object[]) targetOldValue;
				Object match = BacklinkSupport.getNearestMatch(targetOldConverted, targetOldA);
				IDABean matchBean = BacklinkSupport.getBean(match);
				if(matchBean == null || !matchBean.equals(backlink.getLinkedBean())) continue;
				targetOldValue = match;
			}
			
			// A target with no current value has nothing to remove or change.
			if(targetOldValue == null) continue;
			
			if(toChangeSourceNew == null) cMap.put(targetOldValue, null); else {
				// The new target entry is derived from the old and new source values and the entry
				// the target holds now.
				Object targetNew = BacklinkSupport.createChangeTarget(toChangeSourceOld, toChangeSourceNew, targetOldValue);
				cMap.put(targetOldValue, targetNew);
			}
		}
	}
	
	
	private Set<IDABean> performAllChangeOperations() {
		//logic:
		//check if changes map or add list are set
		//for every target bean for every addable or changable object:
		// perform remove, if both old, but not new value
		// else (new value not null): 
		//perform change, if new old value are distinct at all
		//perform  add, if both old and new are distinct at all
		Set<IDABean> changedBeans = new HashSet<>();
		// Changes and removals run before adds, so adds read the values those operations left
		// behind.
		if(changesMapTarget != null && !changesMapTarget.isEmpty()) {
			Set<IDABean> subChangedBeans = performChangesMap(); 
			if(subChangedBeans != null) changedBeans.addAll(subChangedBeans);
		}
		if(addListTarget != null && !addListTarget.isEmpty()) {
			Set<IDABean> subChangedBeans = performAdds(); 
			if(subChangedBeans != null) changedBeans.addAll(subChangedBeans);
		}
		return changedBeans;
	}
	

	private Set<IDABean> performChangesMap() {
		Set<IDABean> changedBeans = new HashSet<>();
		
		for (IDABean bean : changesMapTarget.keySet()) {
			boolean change = false;
			Map<Object, Object> map = changesMapTarget.get(bean);
			for (Object old : map.keySet()) {
				//perform remove
				Object neu = map.get(old);
				if(neu == null) {
					// The bean counts as changed if any single operation on it took effect.
					if(performRemove(bean, old)) change = true;
				}
				else {
					if(performChange(bean, old, neu)) change = true;
				}
			}
			if(change) changedBeans.add(bean);
		}
		
		return changedBeans;
	}


	private Set<IDABean> performAdds() {
		Set<IDABean> changedBeans = new HashSet<>();
		for (IDABean targetBean : addListTarget.keySet()) {
			for (Object neu : addListTarget.get(targetBean)) {
				if(performAdd(targetBean, neu)) changedBeans.add(targetBean);
			}
		}
		return changedBeans;
	}


	/**perform a backlink add operation
	 * @return true if value was added*/
	@SuppressWarnings("unchecked")
	private boolean performAdd(IDABean targetBean, Object targetNewSingle) {
		PropertyKey<?> targetKey = getTargetKey(targetBean);
		Object targetOld = targetBean.getPropertyValue(targetKey, false);
		
		Object targetNew;
		
		if(targetKey.getPropertyClass().isArray()) {
			Object[] targetNewA;
			if(targetOld != null) {
				//enlarge by one for the new value
				Object[] targetOldA = (Object[]) targetOld;
				// Grows the array by one with the old component type and appends the new value
				// last, for example [a, b] becomes [a, b, n].
				targetNewA = (Object[]) Array.newInstance(targetOld.getClass().getComponentType(), targetOldA.length + 1);
				System.arraycopy(targetOldA, 0, targetNewA, 0, targetOldA.length);
			}
			else {
				targetNewA = (Object[]) Array.newInstance(targetKey.getPropertyClass().getComponentType(), 1);
			}
			
			targetNewA[targetNewA.length - 1] = targetNewSingle;
			targetNew = targetNewA;
		}
		//single case: check for data override
		else {
			String oldDesc = targetOld == null? "" : BacklinkSupport.getDescriptionOf(targetOld);
			// A single-valued target is overwritten silently when empty or described as NO_VALUE;
			// otherwise the user is asked, and declining leaves the value and returns false.
			if(targetOld != null && !BacklinkSupport.NO_VALUE.getTranslation().equals(oldDesc)) {
				String op = ADD_LINK_TO.getTranslation(BacklinkSupport.getDescriptionOf(targetNewSingle), targetKey.getName().getTranslation(),  IDABeans.getClassName(targetBean), targetBean.getDisplayName());
				
				String title = BACKLINK_CONFLICT_TITLE.getTranslation();
				String message = IDAStringOperations.toHTML(ADD_CONFLICT.getTranslation(title, op, oldDesc));
				Window parentComponent = WindowTools.getAppWindow();
				int optionType = JOptionPane.YES_NO_OPTION;
				int messageType = JOptionPane.WARNING_MESSAGE;
				int option = JOptionPane.showConfirmDialog(parentComponent, message , title , optionType , messageType);
				// JOptionPane gives YES_OPTION and OK_OPTION the same value, so Yes continues.
				if(option != JOptionPane.OK_OPTION) return false;
			}

			targetNew = targetNewSingle;
		}
		
		setValue(targetBean, targetKey, targetNew);
		return true; 
	}


	/**perform target bean value set*/
	private void setValue(IDABean bean, PropertyKey<?> targetKey, Object val) {
		bean.setPropertyValue(targetKey, val);
	}
	
	
	/**perform a backlink remove operation
	 * @return true if value was removed*/
	private boolean performRemove(IDABean targetBean, Object old) {
		PropertyKey<?> targetKey = getTargetKey(targetBean);
		Object targetOld = targetBean.getPropertyValue(targetKey, false);
		
		Object targetNew;
		
		if(targetKey.getPropertyClass().isArray()) {
		
			Object[] targetOldA = (Object[]) targetOld;
			// An empty array has nothing to remove.
			if(targetOldA.length == 0) return false;
			List<Object> newList = new ArrayList<>(targetOldA.length - 1);
			
			Object match = BacklinkSupport.getNearestMatch(old, targetOldA);
			IDABean matchBean = BacklinkSupport.getBean(match);
			// Removes only when the nearest match links back to the source bean.
			if(matchBean == null || !matchBean.equals(backlink.getLinkedBean())) return false;
			
			
			//add each object not to be removed
			for (Object oldObj : targetOldA) {
				// Compares by identity, so only the matched instance is dropped and equal copies
				// stay; for example [a, m, c] with match m becomes [a, c].
				if(match != oldObj) newList.add(oldObj);
			}
			// Nothing was dropped, so the value is not written and false is returned.
			if(newList.size() == targetOldA.length) {
				return false;
			}
			
			// Keeps the component type of the current array.
			targetNew = newList.toArray((Object[]) Array.newInstance(targetOld.getClass().getComponentType(), newList.size()));
		}
		else {
			if(targetOld == null) return false;
			targetNew = null;
		}

		setValue(targetBean, targetKey, targetNew);
		return true;
	}
	
	
	/**perform a backlink change operation
	 * @return true if value was changed*/
	@SuppressWarnings("unchecked")
	private boolean performChange(IDABean targetBean, Object old, Object neu) {
		PropertyKey<?> targetKey = getTargetKey(targetBean);
		Object targetNew;
		
		//handle as array
		if(targetKey.getPropertyClass().isArray()) {
			Object targetOld = targetBean.getPropertyValue(targetKey, false);
			Object[] targetOldA = (Object[]) targetOld;
			
			//same size as old array
			List<Object> newList = new ArrayList<>(targetOldA.length);

			
			//add each object, replacing the changed one
			for (Object oldObj : targetOldA) {
				// Replaces every element equal to old, so the array keeps its length; this method
				// returns true even when no element matched.
				if(oldObj.equals(old)) newList.add(neu); else newList.add(oldObj);
			}
			targetNew = newList.toArray((Object[]) Array.newInstance(targetOld.getClass().getComponentType(), newList.size()));
		}
		else targetNew = neu;
		
		setValue(targetBean, targetKey, targetNew);
		
		return true; 
	}

	/**
	 * True when at least one add, change or removal is planned for any target bean.
	 */
	public boolean containsChanges() {
		return getOperationAmount() > 0;
	}
	
	
	/**
	 * Counts one per planned operation, for example one change on one bean and two adds on another
	 * give 3.
	 */
	public int getOperationAmount() {
		int a = 0;
		if(changesMapTarget != null) for (Map<Object, Object> map : changesMapTarget.values()) a+= map.size();
		if(addListTarget != null)  for (List<Object> map : addListTarget.values()) a+= map.size();
		return a;
	}


	public Set<IDABean> getTargetBeans() {
		Set<IDABean> set = new HashSet<>();
		if(changesMapTarget != null) set.addAll(changesMapTarget.keySet());
		if(addListTarget != null) set.addAll(addListTarget.keySet());
		// Returns null rather than an empty set when there are no targets.
		return set.isEmpty()?null:set;
	}


	/**
	 * One line per operation, changes and removals first, then adds; a null new value is shown as
	 * a removal.
	 */
	public String toDisplayString() {
		StringBuilder sb = new StringBuilder();
		if(changesMapTarget != null) for (IDABean targetBean : changesMapTarget.keySet()) {
			String tn = getTargetKey(targetBean).getName().getTranslation();
			String bn = targetBean.getDisplayName();
			
			Map<Object, Object> changeMap = changesMapTarget.get(targetBean);
			for (Object old : changeMap.keySet()) {
				Object neu = changeMap.get(old);
				String mainDesc = BacklinkSupport.getDescriptionOf(old);
				if(neu == null) sb.append(REMOVE_LINK_FROM.getTranslation(mainDesc, tn, IDABeans.getClassName(targetBean), bn)); 
				else sb.append(CHANGE_PROPERTIES_IN.getTranslation(mainDesc, BacklinkSupport.getDescriptionOf(neu), tn, IDABeans.getClassName(targetBean), bn));
				sb.append("\n");
			}
		}
		if(addListTarget != null) for (IDABean targetBean : addListTarget.keySet()) {
			String tn = getTargetKey(targetBean).getName().getTranslation();
			String bn = targetBean.getDisplayName();
			List<Object> addList = addListTarget.get(targetBean);
			for (Object neu : addList) {
				sb.append(ADD_LINK_TO.getTranslation(BacklinkSupport.getDescriptionOf(neu), tn, IDABeans.getClassName(targetBean), bn));
				sb.append("\n");
			}
		}
		return sb.toString();
	}


	/**
	 * True only when every target bean's key is the IDENTICAL property, and also when there are no
	 * targets; both target maps must already be built.
	 */
	public Boolean isIdenticalBL() {
		for(IDABean bean : changesMapTarget.keySet()) {
			PropertyKey<?> pk = getTargetKey(bean);
			if(!pk.getPropertyName().equals(ExpectedPersonKeys.IDENTICAL.toString())) return false;
		}
		for(IDABean bean : addListTarget.keySet()) {
			PropertyKey<?> pk = getTargetKey(bean);	
			if(!pk.getPropertyName().equals(ExpectedPersonKeys.IDENTICAL.toString())) return false;
		}
		return true;
	}
}
