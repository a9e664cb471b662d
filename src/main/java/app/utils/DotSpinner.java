/*
 * Cycles a dot count from min up to max and wraps, so with 0 and 3 it yields one, two, three, then
 * zero dots.
 */
package app.utils;

import com.google.common.base.Strings;

class DotSpinner {
	int count;
	private final int min;
	private final int max;
	
	public DotSpinner(int min, int max) {
		this.min = min;
		this.max = max;
		// Starting above max makes the first call wrap to 1 (0 to 3: (4 + 1) % 4 = 1).
		this.count = max + 1;
	}
	
	public String nextDots() {
		this.count = Math.max(min, (this.count + 1) % (this.max + 1));
		return Strings.repeat(".", this.count);
	}
	
}
