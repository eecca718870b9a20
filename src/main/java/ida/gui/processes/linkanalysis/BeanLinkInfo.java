/*
 * Holds one link found by the link analysis: the bean that holds the link, the property it is
 * stored in, its position, and the link itself. getBeanLinkStr and toString render the link for
 * the table and for logs.
 */
package ida.gui.processes.linkanalysis;

import ida.data.IDABean;
import ida.data.links.BeanLink;
import ida.properties.PropertyKey;

public class BeanLinkInfo
{
	IDABean linkingBean;
	PropertyKey<?> propertyKey;
	/**
	 * For array-valued properties this is the element position plus one; single values get 1.
	 */
	Integer index; // starts with 1
	BeanLink<?> bl;

	public IDABean getLinkingBean()
	{
		return linkingBean;
	}

	public void setLinkingBean(IDABean linkingBean)
	{
		this.linkingBean = linkingBean;
	}

	public PropertyKey<?> getPropertyKey()
	{
		return propertyKey;
	}

	public void setPropertyKey(PropertyKey<?> propertyKey)
	{
		this.propertyKey = propertyKey;
	}

	public Integer getIndex()
	{
		return index;
	}

	public void setIndex(Integer index)
	{
		this.index = index;
	}

	public BeanLink<?> getBl()
	{
		return bl;
	}

	public void setBl(BeanLink<?> bl)
	{
		this.bl = bl;
	}
	
	public String getBeanLinkStr(){
		return bl != null ? toString(bl) : null;
	}
	
	/**
	 * Renders "id:DisplayName" when the ID resolves to a bean, "_UNKNOWN_ID:id" when it does not,
	 * only the display name when there is a bean but no ID, and "_TEXT:" plus the link text when
	 * there is neither.
	 */
	private String toString(BeanLink<?> bl) {
		StringBuilder sb = new StringBuilder();
		String linkedID = bl.getDBID();
		IDABean bean = bl.getLinkedBean();
		
		if(linkedID != null) {
			if(bean == null) {
				sb.append("_UNKNOWN_ID:").append(linkedID);
			} else {
				sb.append(linkedID).append(":");
			}
		}
		if(bean != null) {
			sb.append(bean.getDisplayName());
		}
		if(sb.length() == 0) {
			sb.append("_TEXT:").append(bl.getText());
		}
		return sb.toString();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(linkingBean.toString());
		sb.append(",");
		sb.append(propertyKey.getPropertyName());
		sb.append("(");
		sb.append(index);
		sb.append(")->");
		sb.append(toString(bl));
		return sb.toString();
	}

}
