/*
 * Combines several Validatables into one. It listens to each member, recomputes a combined state
 * whenever a member reports a validation-state change, and fires its own change through
 * ValidationStateChangeSupport only when that state differs. The combined state is Invalid if any
 * member is Invalid; otherwise it is the state of the last member seen whose state is not
 * NothingChanged; otherwise it is NothingChanged. Leave checks go to a DefaultControlledCloseable
 * that wraps this container, so its dialog shows the aggregated message and a save writes the
 * beans collected from members with valid changes. init must have run before listeners, messages
 * or leave checks are used.
 */
package ida.gui.tools.valedit.tools;

import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.gui.tools.valedit.ValidationState;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Container, der den Validierungszustand mehrerer Validatables zusammenfasst.
 */
public class DefaultValidatableContainer implements ValidatableContainer, PropertyChangeListener {

	/**
	 * Created once and only ever added to, so beans from earlier saveToBeans calls stay in later
	 * results.
	 */
	private Set<IDABean> changedBeans = null;
	private final Set<Validatable> validatables = new HashSet<Validatable>();
	private ValidationStateChangeSupport changeSupport;
	private DefaultControlledCloseable closeSupport;
	private final BeanPart[] parts;

	/**
	 * Konstruktor.
	 * If v is null, {@link DefaultValidatableContainer#init(Validatable) Init} must be called later!
	 * @param v Validatable
	 * @param parts Bean-Parts
	 */
	public DefaultValidatableContainer(Validatable v, BeanPart... parts) {
		// Kept so that a later init call can pass the parts to the close support.
		this.parts = parts;
		if (v != null){
			init(v);
		}
	}

	/**
	 * Init-Methode für den Container
	 * @param v Validatable
	 */
	public void init(Validatable v){
		// v becomes the event source and counts as "this object": a member equal to it is skipped
		// when starting and when building messages.
		this.changeSupport = new ValidationStateChangeSupport(v);
		Component parent = null;
		if(v instanceof Component){
			parent = (Component) v;
		}else{
			Application a = Application.getApp();
			if(a != null){
				parent = a.getMainFrame();
			}
		}
		// The close support wraps this container, so its dialog shows the combined state and
		// message.
		this.closeSupport = new DefaultControlledCloseable(parent, this, parts);
	}

	/**
	 * Once set, addValidatable starts members as soon as they join.
	 */
	private boolean started = false;


	@Override
	public void startValidating() {

		started = true;
		for(Validatable v:getValidatables()){
			if(v != changeSupport.getSource()){ // test for this object
				v.startValidating();
			}
		}
	}
	/**
	 * Cached combined state; it is null until it is first read or a member event arrives.
	 */
	ValidationState validationState;

	@Override
	public ValidationState getValidationState() {
		if(validationState == null){
			validationState = checkValidationState();
		}
		return validationState;
	}

	@Override
	public String getValidationDisplayName() {
		// Without a source the names are joined with ", " and the last two characters are cut, so
		// "A" and "B" give "A, B", and no members give null.
		if(changeSupport != null && changeSupport.getSource() != null){
			return changeSupport.getSource().getValidationDisplayName();
		}else{ // no source, build own info
			StringBuilder names = new StringBuilder();
			for(Validatable v : getValidatables()){
				names.append(v.getValidationDisplayName()).append(", ");
			}
			if(names.length() == 0){
				return null;
			}
			return names.substring(0, names.length()-2);
		}
	}

	@Override
	public String getChangesInformationMessage() {
		return getChangesInformationMessage(true);
	}
	/**
	 * Every line is indented by two spaces, and invalid changes come before valid ones. For
	 * example, name "X" and an invalid member text "a\nb" give "X:\n  a\n  b\n". With showValid
	 * false only invalid members are listed, and null is returned when nothing is collected.
	 */
	public String getChangesInformationMessage(boolean showValid) {
		String name = getValidationDisplayName();
		StringBuilder invalidChanges = new StringBuilder();
		StringBuilder validChanges = new StringBuilder();
		for(Validatable v:getValidatables()){
			if(v == changeSupport.getSource()){ // test for this object
				continue;
			}
			ValidationState vs = v.getValidationState();
			if(vs == ValidationState.Invalid || (showValid && vs == ValidationState.ValidChange)){
				StringBuilder infos = vs == ValidationState.ValidChange?validChanges:invalidChanges;
				String componentChangeInfo = v.getChangesInformationMessage();
				if(componentChangeInfo == null || componentChangeInfo.trim().isEmpty()){
					continue;
				}else if(componentChangeInfo.contains("\n")){
					String[] lines = componentChangeInfo.split("\n");
					for(String line : lines){
						infos.append("  ").append(line).append("\n");
					}
				}else{
					infos.append("  ").append(componentChangeInfo).append("\n");
				}
			}
		}
		if(invalidChanges.length() > 0 || validChanges.length()>0){
			if(name == null){
				return invalidChanges.toString() + validChanges.toString();
			}else{
				return String.format("%s:\n%s%s",
						name,
						invalidChanges.toString(),
						validChanges.toString());
			}
		}
		return null;
	}

	@Override
	public void addValidatable(Validatable v) {
		validatables.add(v);
		v.addValidationStateChangedListener(this);

		if(started){
			v.startValidating();
		}
	}

	public void addValidatables(Validatable... vals) {
		validatables.addAll(Arrays.asList(vals));
		for(Validatable val : vals){
			val.addValidationStateChangedListener(this);
		}
	}

	@Override
	public boolean removeValidatable(Validatable v) {
		// A removal can change the combined state, so it is recomputed and may fire an event.
		boolean rem = validatables.remove(v);
		if(rem){
			updateValidationState();
		}
		return rem;
	}

	@Override
	public Set<Validatable> getValidatables() {
		// A copy is returned, so callers can iterate while members are added or removed.
		return new HashSet<Validatable>(validatables);
	}

	@Override
	public boolean undo() {
		boolean ok = true;
		for(Validatable v:getValidatables()){
			// undo runs on every member even after one fails, and the result is false if any of
			// them fails.
			if(v.undo() == false){
				ok = false;
			}
		}
		return ok;
	}

	@Override
	public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		changeSupport.addValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		return changeSupport.removeValidationStateChangedListener(validationStateChangedListener);
	}

	/**
	 * A null member state counts as NothingChanged. For example, {ValidChange, NothingChanged}
	 * gives ValidChange, and any Invalid member stops the loop and gives Invalid.
	 */
	private ValidationState checkValidationState(){
		ValidationState vs = ValidationState.NothingChanged;
		for(Validatable v:getValidatables()){
			ValidationState componentVS = v.getValidationState();
			if(componentVS == null){
				componentVS = ValidationState.NothingChanged;
			}
			if(componentVS == ValidationState.NothingChanged){
			}else if(componentVS == ValidationState.Invalid){
				vs = ValidationState.Invalid;
				break;
			}else{
				vs = componentVS;
			}
		}
		return vs;
	}

	private void updateValidationState(){
		// The event has this container as its source, so it passes the filter in propertyChange.
		// Its old and new values are not used, because propertyChange recomputes the state itself.
		propertyChange(new PropertyChangeEvent(this, VALIDATION_STATE_PROPERTY, validationState, checkValidationState()));
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getSource() instanceof Validatable && evt.getPropertyName().equals(VALIDATION_STATE_PROPERTY)){
			ValidationState ownOldState = validationState;
			validationState = checkValidationState();
			// On the first event the old state is null, so a change is always fired.
			if(validationState.equals(ownOldState) == false){
				changeSupport.fireValidationStateChanged(ownOldState, validationState);
			}
		}
	}

	@Override
	public Set<IDABean> saveToBeans() {
		if(changedBeans == null){
			changedBeans = new HashSet<IDABean>();
		}
		boolean error = false;
		for(Validatable v : getValidatables()){
			// Only members with valid changes are saved. A member returning null makes the whole
			// result null, but beans it added earlier stay in changedBeans.
			if(v.getValidationState().equals(ValidationState.ValidChange) == false){
				continue;
			}
			Set<IDABean> ccBeans = v.saveToBeans();
			if(ccBeans != null){
				changedBeans.addAll(ccBeans);
			}else{
				error = true;
			}
		}
		return error?null:changedBeans;
	}

	@Override
	public boolean checkLeaveOk() {
		// Delegates to the close support created in init.
		return closeSupport.checkLeaveOk();
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " for " + changeSupport.getSource().getValidationDisplayName();
	}

	/**
	 * Entfernt alle enthaltenen Validatables.
	 */
	public void clear() {
		// Only the member set is emptied; the cached state stays until the next member event.
		validatables.clear();
	}
}
