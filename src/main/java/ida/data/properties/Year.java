/*
 * Holds an optional year as an IDAProperty, where a null year means the property is empty. It
 * compares against another Year or a plain Integer.
 */
package ida.data.properties;

import ida.base.data.properties.IDAProperty;

public class Year implements IDAProperty, Comparable<Object> {
	
	private Integer year;
	
	public Year() {
	}
	
	public Year(int year) {
		this.year = year;
	}
	
	@Override
	public boolean isEmpty() {
		return year == null;
	}
	
	@Override
	public String getDisplayString(boolean multiLine) {
		return year != null ? year.toString() : null;
	}
	
	public Integer getYear() {
		return year;
	}
	
	public void setYear(Integer year) {
		this.year = year;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((year == null) ? 0 : year.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Year other = (Year) obj;
		if (year == null) {
			if (other.year != null)
				return false;
		} else if (!year.equals(other.year))
			return false;
		return true;
	}
	
	@Override
	public int compareTo(Object o) {
		// A null argument, or any class other than Integer or exactly Year, makes this year sort
		// first or last regardless of its own value. An unset year sorts before a set one, so
		// Year(5) against Integer 7 gives -1 and an empty Year against Year(5) also gives -1.
		if(o == null) return -1;
		Integer oYear = null;
		if(o.getClass() == Integer.class) {
			oYear = (Integer) o;
		} else if(o.getClass() != getClass()) {
			return 1;
		}
		if(oYear == null) oYear = ((Year) o).getYear();
		Integer year = getYear();
		if(year == null && oYear == null) {
			return 0;
		} else if(year == null) {
			return -1;
		} else if(oYear == null) {
			return 1;
		}
		return year.compareTo(oYear);
	}
	@Override
	public String toString() {
		// Gives an empty string when unset, whereas getDisplayString gives null in that case.
		return year == null ? "" : year.toString();
	}
	
	@Override
	public Year clone() {
		return year == null ? new Year() : new Year(year.intValue());
	}
	
}
