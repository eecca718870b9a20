/*
 * Holds an unordered pair of persons plus a flag saying whether the user wants them recorded as
 * identical. Equality and hash code ignore which person comes first, so a set keeps one Match per
 * pair. compareTo orders by the first person and then the second, with a missing person sorting
 * before a present one.
 */
package ida.gui.processes.findIdentics;

import ida.data.person.Person;

import java.util.Set;
import java.util.TreeSet;

public class Match implements Comparable<Match> {
	
	public Match() {}
	
	private Person p1;
	private Person p2;
	
	public Person getP1() {
		return p1;
	}
	public void setP1(Person p1) {
		this.p1 = p1;
	}
	public Person getP2() {
		return p2;
	}
	public void setP2(Person p2) {
		this.p2 = p2;
	}
	
	@Override
	public int hashCode() {
		// IDs go into a sorted set so that (A,B) and (B,A) hash alike; if both persons share an
		// ID, it is counted only once.
		Set<String> set = new TreeSet<>();
		if (p1!=null) set.add(p1.getID());
		if (p2!=null) set.add(p2.getID());
		final int prime = 31;
		int result = 1;
		for (String s : set) {
			result = prime * result + s.hashCode();
		}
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
		Match other = (Match) obj;
		// Pairs with a different number of missing persons are never equal; otherwise either order
		// of the two persons counts as equal.
		if (getNulls()!=other.getNulls()) return false;
		if (p1.equals(other.p1) && p2.equals(other.p2)) return true;
		if (p2.equals(other.p1) && p1.equals(other.p2)) return true;
		return false;
	}
	
	private int getNulls() {
		int nulls = 0;
		if (p1==null) nulls++;
		if (p2==null) nulls++;
		return nulls;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("P1:");
		sb.append(p1);
		sb.append(";P2:");
		sb.append(p2);
		return sb.toString();
	}
	
	/**
	 * Set through the table's tick column; FindIdentics.save acts only on flagged matches.
	 */
	private boolean toMarkIdentic = false;

	public boolean isToMarkIdentic() {
		return toMarkIdentic;
	}

	public void setToMarkIdentic(boolean toMarkIdentic) {
		this.toMarkIdentic = toMarkIdentic;
	}

	@Override
	public int compareTo(Match o) {
		if (p1!=null) {
			if (o.p1==null) return 1;
			int c = p1.compareTo(o.p1);
			if (c!=0) return c;
			if (p2!=null) {
				if (o.p2==null) return 1;
				return p2.compareTo(o.p2);
			} else {
				if (o.p2==null) return 0;
				return -1;
			}
		}
		if (o.p1==null) return 0;
		return -1;
	}
}
