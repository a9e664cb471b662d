/*
 * Three expand modes; getIndex and fromIndex map them to 0, 1 and 2 and back.
 */
package t3.dataman.aggregation;

enum ExpandState {
    Split,
    InputCollapsed,
    OutputCollapsed;

    static int getIndex(ExpandState expandState) {
        if (expandState == Split) {
            return 0;
        }
        if (expandState == InputCollapsed) {
            return 1;
        }
        if (expandState == OutputCollapsed) {
            return 2;
        }
        // Only reached for null; fromIndex likewise returns null for any index outside 0 to 2.
        return -1;
    }

    static ExpandState fromIndex(int index) {
        switch (index) {
            case 0: return Split;
            case 1: return InputCollapsed;
            case 2: return OutputCollapsed;
            default: return null;
        }
    }
}
