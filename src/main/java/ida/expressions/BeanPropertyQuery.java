/*
 * Reads one property value from either a source bean or a linked target bean, so a condition can
 * refer to fields of the edited object or of the object it links to. parse turns a two-part text
 * such as SOURCE.x or TARGET.x into a query bound to one property key. The caller then supplies
 * the beans through the setters and calls evaluate, which reads the value without user formatting.
 */
package ida.expressions;

import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.PropertyObjectDefinition;
import ida.data.properties.PropertySeparator;
import ida.properties.PropertyKey;

public class BeanPropertyQuery<T> implements Expression<T> {

	private final PropertyKey<T> pk;

	private final Class<? extends IDABean> sourceBeanClass;

	private final Class<? extends IDABean> targetBeanClass;

	private IDABean sourceBean;

	private IDABean targetBean;

	/**
	 * Chooses which bean evaluate reads: true for the target bean, false for the source bean.
	 */
	private final boolean queryTarget;

	public BeanPropertyQuery(PropertyKey<T> pk, Class<? extends IDABean> sourceBeanClass, Class<? extends IDABean> targetBeanClass, boolean queryTarget) {
		this.pk = pk;
		this.sourceBeanClass = sourceBeanClass;
		this.targetBeanClass = targetBeanClass;
		this.queryTarget = queryTarget;
	}

	@Override
	public T evaluate() {
		IDABean queryBean;
		if (queryTarget) {
			queryBean = targetBean;
		} else {
			if (sourceBean == null)
				throw new IllegalStateException("cannot evaluate bean property query without bean");
			queryBean = sourceBean;
		}
		if (queryBean == null)
			return null;
		return queryBean.getPropertyValue(pk, false);
	}

	public Class<? extends IDABean> getSourceBeanClass() {
		return sourceBeanClass;
	}

	public IDABean getSourceBean() {
		return sourceBean;
	}

	@Override
	public void setSourceBean(IDABean sourceBean) {
		if (sourceBeanClass != null && sourceBean != null)
			if (!sourceBeanClass.isAssignableFrom(sourceBean.getClass()))
				throw new IllegalArgumentException("illegal bean class " + sourceBean.getClass().getName() + ", expected " + sourceBeanClass.getName());
		this.sourceBean = sourceBean;
	}

	public Class<? extends IDABean> getTargetBeanClass() {
		return targetBeanClass;
	}

	public IDABean getTargetBean() {
		return targetBean;
	}

	@Override
	public void setTargetBean(IDABean targetBean) {
		if (targetBeanClass != null && targetBean != null)
			if (!targetBeanClass.isAssignableFrom(targetBean.getClass()))
				throw new IllegalArgumentException("illegal bean class " + targetBean.getClass().getName() + ", expected " + targetBeanClass.getName());
		this.targetBean = targetBean;
	}

	/**
	 * The text must split on '.' into exactly two parts: THIS and SOURCE look the key up in the
	 * owning definition, TARGET in the definition of the class linked by defKey. For example
	 * TARGET.status gives a query with queryTarget true and targetBeanClass set to the linked
	 * class; the source class is set in every case.
	 */
	public static BeanPropertyQuery<?> parse(PropertyKey<?> defKey, PropertyObjectDefinition def, String str) {
		String[] parts = PropertySeparator.separateOutsideQuotes(str, '.');
		if (parts.length != 2)
			throw new IllegalArgumentException("expression can have only two parts devided by ., but has " + parts.length);

		String beanIdentifier = parts[0];
		String keyIdentifier = parts[1];

		Class<? extends IDABean> sourceBeanClass = (Class<? extends IDABean>) def.getPropertyObjectClass();
		Class<? extends IDABean> targetBeanClass = null;

		PropertyKey<?> pk;
		boolean queryTarget;
		if (beanIdentifier.equals("THIS") || beanIdentifier.equals("SOURCE")) {
			pk = def.getPropertyKey(keyIdentifier);
			queryTarget = false;
		} else if (beanIdentifier.equals("TARGET")) {
			targetBeanClass = IDABeans.getLinkedClass(defKey);
			PropertyObjectDefinition targetDef = IDABeans.getDefinition(targetBeanClass);
			pk = targetDef.getPropertyKey(keyIdentifier);
			queryTarget = true;
		} else
			throw new IllegalArgumentException("unknown bean identifier '" + beanIdentifier + "' in property key definition " + defKey.getPropertyName());

		return new BeanPropertyQuery<Object>((PropertyKey<Object>) pk, sourceBeanClass, targetBeanClass, queryTarget);
	}

	public PropertyKey<T> getPk() {
		return pk;
	}
}
