/*
 * Holds a reference to a bean of a fixed class, kept as the loaded bean, as its database ID string
 * (DBID), as free text, or as a mix of these. The bean is loaded lazily from the DBID, first from
 * the cache and then, if BeanCreationPermitter allows, from persistence; a DBID is in turn derived
 * from a set bean on demand. toString and setAllFromStr convert to and from the "DBID(id):text"
 * form. Equality, ordering and hashing are based on the bean, its ID and the text.
 */
package ida.data.links;

import ida.base.data.properties.IDAProperty;
import ida.data.BeanCreationPermitter;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.tables.IDSeparator;

import java.io.Serializable;

import tf.base.Trans;

public class BeanLink<T extends IDABean> implements IDAProperty, Serializable, Comparable<Object>, Cloneable {
	private static final long serialVersionUID = 1L;

	private static final Trans LINK_TO = new Trans("LINK_TO", "Link zu %s");
	public final static String LINK_PREFIX = "DBID(";
	public final static String LINK_SUFFIX = "):";

	private final Class<T> linkedClass;
	private T linkedBean;
	private String linkedDBID;
	/**
	 * Text, der mit dem Link anzuzeigen ist bzw. ggf. "nur Text" (also kein Link zu Bean bzw. keine Bean)
	 */
	private String text;

	public BeanLink(Class<T> linkedClass) {
		this.linkedClass = linkedClass;
	}

	@Override
	public BeanLink<T> clone() {
		BeanLink<T> c;
		try {
			// Uses the runtime class's no-argument constructor, so subclasses keep their own type;
			// BeanLink itself has none and falls back to the plain constructor. The bean reference
			// is shared, not copied.
			c = (BeanLink<T>) this.getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			c = new BeanLink<T>(linkedClass);
		}
		c.linkedBean = linkedBean;
		c.text = text;
		c.linkedDBID = linkedDBID;
		return c;
	}

	/**
	 * @return null, wenn nur ein Text gesetzt wurde; ansonsten die Bean, ggf. (wenn erlaubt, lt. BeanCreationPermitter) wird sie nachgeladen
	 */
	public T getLinkedBean() {
		// Loading is tried only when a DBID exists; a text-only link returns null at once.
		if ((linkedBean == null) && linkedDBID != null) {
			linkedBean = PersistenceMakros.getInstance().loadBeanFromCache(linkedClass, getBeanID(), BeanPart.PROPERTIES);
			if (linkedBean != null) {
				return linkedBean;
			}
			// When the cache misses and loading is not permitted, null is returned and linkedBean
			// stays null, so a later call tries again.
			if (!BeanCreationPermitter.isCreationPermitted(linkedClass)) {
				return null;
			}

			linkedBean = PersistenceMakros.getInstance().loadBean(linkedClass, getBeanID(), BeanPart.PROPERTIES);
		}
		return linkedBean;
	}

	private String getBeanID() {
		// A loaded bean's own ID takes precedence over the stored DBID.
		if (linkedBean != null) {
			return linkedBean.getID();
		}
		if (linkedDBID == null) {
			return null;
		}
		// A blank DBID counts as no ID.
		if (linkedDBID.trim().isEmpty()) {
			return null;
		}

		return IDSeparator.getBeanIDFromDBID(linkedDBID);
	}

	/**
	 * @return Die DataBase ID, die anzugebmen ist, wenn es sich um einen externen Link handelt. Wenn kein Link gesetzt, aber eine Bean vorhanden ist, wird
	 *         diese zum Link.
	 */
	public String getDBID() {
		if ((linkedDBID == null) && (linkedBean != null)) {
			// Stores the derived DBID, so later calls to toString and isEmpty see it as set.
			linkedDBID = IDSeparator.getDBID(linkedClass, linkedBean.getID());
		}
		return linkedDBID;
	}

	@Override
	public boolean isEmpty() {
		return (linkedBean == null) && (linkedDBID == null) && (text == null || text.trim().isEmpty());
	}

	/**
	 * @return wenn nur ein Text erfasst wurde (sonst Bean oder DBID)
	 */
	public boolean isOnlyText() {
		return (linkedBean == null) && (linkedDBID == null) && (text != null) && (!text.trim().isEmpty());
	}

	@Override
	public String getDisplayString(boolean multiLine) {
		StringBuilder sb = new StringBuilder();
		// May load the bean; if one is found, its display name replaces both DBID and text.
		T bean = getLinkedBean();
		if (bean != null) {
			return LINK_TO.getTranslation(bean.getDisplayName());
		}
		if (linkedDBID != null) {
			sb.append(LINK_TO.getTranslation(linkedDBID));
		}
		if (text != null && !text.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(": ");
			}
			sb.append(text);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String lid = getDBID();
		if (lid != null) {
			sb.append(LINK_PREFIX);
			sb.append(lid);
			sb.append(LINK_SUFFIX);
		}
		if (text != null) {
			sb.append(text);
		}
		return sb.toString();
	}

	public void setAllFromStr(String str) {
		if (str.startsWith(LINK_PREFIX)) {
			// Example: "DBID(A1):Flute" sets linkedDBID to "A1" and the text to "Flute"; without
			// the closing "):" the whole string becomes the text. str must not be null.
			int e = str.indexOf(LINK_SUFFIX, LINK_PREFIX.length());
			if (e != -1) {
				linkedDBID = str.substring(LINK_PREFIX.length(), e);
				str = str.substring(e + LINK_SUFFIX.length());
			}
		}
		setText(str);
	}

	public String getText() {
		// Prefers the bean's display name; getOrigText returns the stored text unchanged.
		IDABean bean = getLinkedBean();
		if (bean != null) {
			return bean.getDisplayName();
		}
		return text;
	}

	public String getOrigText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBean(T bean) {
		linkedBean = bean;
		if (bean != null) {
			linkedDBID = IDSeparator.getDBID(bean);
		} else {
			linkedDBID = null;
		}
	}

	public Class<T> getLinkedClass() {
		return linkedClass;
	}

	/**
	 * 
	 * @param obj
	 * 
	 * @throws IllegalArgumentException
	 *             wenn obj nicht null ist und nicht von linkedClass ableitet
	 */
	@SuppressWarnings("unchecked")
	public void setBean2(IDABean obj) {
		if (obj == null) {
			setBean(null);
			return;
		}
		if (!linkedClass.isAssignableFrom(obj.getClass())) {
			throw new IllegalArgumentException("wrong bean class");
		}
		setBean((T) obj);
	}

	@Override
	public int compareTo(Object o) {
		// Null and links of another class sort before this one; a link without bean ID sorts
		// before one with an ID, and two links without IDs compare by text, null first.
		if (o == null) {
			return 1;
		}
		if (o.getClass() != this.getClass()) {
			return 1;
		}
		BeanLink<?> bl = (BeanLink<?>) o;
		String id = getBeanID();
		String otherID = bl.getBeanID();
		if (id == null) {
			if (otherID == null) {
				String text = getText();
				String otext = bl.getText();
				if (text == null) {
					if (otext == null) {
						return 0;
					} else {
						return -1;
					}
				} else if (otext == null) {
					return 1;
				} else {
					return text.compareTo(otext);
				}
			} else {
				return -1;
			}
		} else {
			if (otherID == null) {
				return 1;
			} else {
				return id.compareTo(otherID);
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Calls getLinkedBean, so hashing can trigger loading the bean.
		result = prime * result + ((getLinkedBean() == null) ? 0 : getLinkedBean().hashCode());
		result = prime * result + ((linkedClass == null) ? 0 : linkedClass.hashCode());
		result = prime * result + ((getBeanID() == null) ? 0 : getBeanID().hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return equals(obj, false);
	}

	public boolean equals(Object obj, boolean ignoreTextWhenBean) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		BeanLink<?> other = (BeanLink<?>) obj;
		IDABean lb = getLinkedBean();
		if (getLinkedBean() == null) {
			if (other.getLinkedBean() != null) {
				return false;
			}
		} else if (!lb.equals(other.getLinkedBean())) {
			return false;
		}
		if (linkedClass == null) {
			if (other.linkedClass != null) {
				return false;
			}
		} else if (!linkedClass.equals(other.linkedClass)) {
			return false;
		}
		if (getBeanID() == null) {
			if (other.getBeanID() != null) {
				return false;
			}
		} else if (!getBeanID().equals(other.getBeanID())) {
			return false;
		}

		// With ignoreTextWhenBean, two links to equal beans match even when their texts differ.
		if (lb != null && ignoreTextWhenBean) {
			return true;
		}
		if (text == null) {
			return other.text == null;
		} else {
			return text.equals(other.text);
		}
	}

	public boolean ignoreTextEquals(Object obj) {
		return equals(obj, true);
	}

}
