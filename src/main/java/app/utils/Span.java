/*
 * An integer range ordered by begin only. compareTo casts its argument, so a non-Span throws
 * ClassCastException.
 */
package app.utils;

public class Span implements Comparable {
	
	public int begin, end;
	
	public Span(int begin, int end) {
		this.begin = begin;
		this.end = end;
	}
	
	public int compareBegin(Span t) {
		return this.begin - t.begin;
	}

	@Override
	public int compareTo(Object o) {
		return compareBegin((Span) o);
	}
}
