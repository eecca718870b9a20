/*
 * Carries a persistence notification to listeners: the kind of change, plus the beans and bean
 * parts it concerns.
 */
package ida.io.persistence;

import ida.data.BeanPart;
import ida.data.IDABean;

import java.util.EventObject;

public class PersistenceEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	
	private final PEventType eventType;
	private final IDABean[] beans;
	private final BeanPart[] parts;
		
	public static enum PEventType {
		StateChanged,
		BeansUpdated,
		BeansAdded,
		BeansDeleted;
	}
	
	public PEventType getEventType() {
		return eventType;
	}
	
	public IDABean[] getBeans() {
		return beans;
	}
	/**
	 * Beans come last as varargs, so parts must be passed before them; both arrays are stored as
	 * given, without copying.
	 */
	public PersistenceEvent(Object source, PEventType type,BeanPart[] parts, IDABean... beans) {
		super(source);
		this.eventType=type;
		this.beans=beans;
		this.parts=parts;
	}
	public BeanPart[] getParts() {
		return parts;
	}
}
