package ida.gui.processes.search;

import ida.data.IDABean;
import ida.properties.PropertyKey;

/**
 *  Information about the textposition like beanname and index.
 *
 */
public class TextPositionInfo {
	/**
	 * Plain holder filled through setters. Every field is null until it is set.
	 */
	private IDABean					bean;
	private PropertyKey<?> 			propertyKey;
	/**
	 * SearchResultTableModel unboxes this value to int, so it must be set before a row is
	 * displayed.
	 */
	private Integer 			index;
	/**
	 * This is the text the search result table shows in its third column.
	 */
	private String				oneLineText;
	private String				moreLineText;

	public IDABean getBean() {
		return bean;
	}

	public void setBean(IDABean linkingBean) {
		this.bean = linkingBean;
	}

	/**
	 * @return PropertyKey). Der Key für den Zugriff auf einen Teil der mit der Suchfunktion gefunden wurde
	 */
	public PropertyKey<?> getPropertyKey() {
		return propertyKey;
	}
	/**
	 * @param propertyKey - Key (PropertyKey). Der Key für den Zugriff auf einen Teil der mit der Suchfunktion gefunden wurde
	 */
	public void setPropertyKey(PropertyKey<?> propertyKey) {
		this.propertyKey = propertyKey;
	}
	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getOneLineText() {
		return oneLineText;
	}

	public void setOneLineText(String oneLineText) {
		this.oneLineText = oneLineText;
	}

	public String getMoreLineText() {
		return moreLineText;
	}

	public void setMoreLineText(String moreLineText) {
		this.moreLineText = moreLineText;
	}
}
