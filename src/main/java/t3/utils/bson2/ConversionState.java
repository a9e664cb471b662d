/*
 * Holds one conversion step: a field, the container it belongs to, position and length counters
 * starting at zero, and a done flag that markDone sets.
 */
package t3.utils.bson2;

import t3.utils.document.ContainerField;
import t3.utils.document.DocumentField;

class ConversionState {
    DocumentField field;
    ContainerField parent;
    public int position = 0;
    int length = 0;
    boolean done;
    ConversionState(DocumentField field, ContainerField parent) {
        this.field = field;
        this.parent = parent;
        this.done = false;
    }

    public void markDone() {
        this.done = true;
    }
}
