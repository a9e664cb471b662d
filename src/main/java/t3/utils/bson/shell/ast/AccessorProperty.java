/*
 * Pairs one object-literal property assignment with the source text of its value, and keeps the
 * key's text as propertyName.
 */
package t3.utils.bson.shell.ast;

public class AccessorProperty {
    
    public final String propertyName;
    public final String source;
    public final PropertyAssignment accessor;
    
    public AccessorProperty(PropertyAssignment accessor, String source) {
        this.source = source;
        this.accessor = accessor;
        this.propertyName = accessor.getKey().getText();
    }
}
