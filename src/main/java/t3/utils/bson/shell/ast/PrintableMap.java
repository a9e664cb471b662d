/*
 * HashMap whose toString prints entries as key: value pairs between braces, using each key's and
 * value's own toString without quoting. resolveMap returns its results as this type.
 */
package t3.utils.bson.shell.ast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrintableMap extends HashMap {

    public PrintableMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public PrintableMap(int initialCapacity) {
        super(initialCapacity);
    }

    public PrintableMap() {
    }

    public PrintableMap(Map m) {
        super(m);
    }
    
    /**
     * The first forEach call finds the flag false, so no comma comes before the first pair; an
     * empty map prints "{  }".
     */
    public String toString() {
        AtomicBoolean putComma = new AtomicBoolean(false);
        StringBuilder sb = new StringBuilder("{ ");
        
        this.forEach((key, val) -> {
            if (putComma.getAndSet(true)) {
               sb.append(", "); 
            }
            sb.append(key);
            sb.append(": ");
            sb.append(val);
        });
        sb.append(" }");
        return sb.toString();
    }
}
