/*
 * Holds named arguments built from alternating String keys and values, e.g. new Parameters("path",
 * p, "mode", 2) maps path to p and mode to 2.
 */
package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/** arguments for a state's createStorage method */
public final class Parameters {
    
    @SuppressWarnings("rawtypes")
    private Map parameters = new HashMap();
    
    public Parameters(Object...keyValuePairs) {
        // An odd count means a key without a value; non-String keys are rejected too, and a
        // repeated key keeps its last value.
        if (keyValuePairs.length % 2 == 1) {
            throw new IllegalArgumentException("requires String, Object pairs");
        }
        
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            Object key = keyValuePairs[i];
            
            if (key instanceof String) {
                parameters.put(key, keyValuePairs[i + 1]);
            } else {
                throw new IllegalArgumentException("not a String: " + key);
            }
        }
    }
    
    public Object get(String key) {
        return parameters.get(key);
    }
    
    public void set(String key, Object value) {
        parameters.put(key, value);
    }

}
