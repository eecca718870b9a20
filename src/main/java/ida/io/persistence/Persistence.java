/*
 * Declares the contract of a storage backend for IDABean objects: opening and closing the source,
 * saving whole beans by BeanPart or single fields by PropertyKey, loading, listing saved ids,
 * deleting and tracking unsaved changes. Save calls return a SaveOperation rather than a plain
 * flag.
 */
package ida.io.persistence;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.properties.PropertyKey;

import java.util.Map;
import java.util.Set;

public interface Persistence
{

	public boolean init() throws Exception;

	public boolean close();

	public String getDataSourceName();

	public <B extends IDABean> SaveOperation saveBean(B bean,
			Set<BeanPart> parts, boolean notifyOrganizer);

	public <B extends IDABean> SaveOperation saveFields(B bean,
			boolean notifyOrganizer, PropertyKey<?>... keys);

	public Set<String> getAllSavedIDs(Class<? extends IDABean> beanClass);

	public <B extends IDABean> boolean isPersistent(Class<B> beanClass,
			String id);

	public <B extends IDABean> B loadBean(Class<B> beanClass, String id,
			Set<BeanPart> parts);

	/**
	 * Fills an existing bean in place instead of creating a new one.
	 */
	public <B extends IDABean> void loadToBean(B bean, Set<BeanPart> parts);

	public <B extends IDABean> boolean deleteBean(Class<B> beanClass, String id);

	public SaveOperation setChanged(IDABean bean);

	public <B extends IDABean> Map<String, B> loadAllHeaders(Class<B> beanClass);

	public boolean isChanged();

}
