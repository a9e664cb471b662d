/*
 * Next-state rules for the tri-state box. Gmail goes from FALSE to TRUE and from anything else to
 * FALSE, so clicking never reaches MIDDLE. Cycle runs FALSE, MIDDLE, TRUE, then back to FALSE.
 */
package t3.utils.widgets;

import app.utils.TriState;

public enum TriStateCycleMode {
	Gmail, Cycle;

	TriState next(TriState current) {
		if (this == Gmail) {
			if (current == TriState.FALSE) {
				return TriState.TRUE;
			} else if (current == TriState.MIDDLE) {
				return TriState.FALSE;
			} else {
				return TriState.FALSE;
			}
		} else if (this == Cycle) {

			if (current == TriState.FALSE) {
				return TriState.MIDDLE;
			} else if (current == TriState.MIDDLE) {
				return TriState.TRUE;
			} else {
				return TriState.FALSE;
			}
		}
		return TriState.FALSE;
	}
}
