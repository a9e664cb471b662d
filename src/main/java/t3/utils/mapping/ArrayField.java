package t3.utils.mapping;

import java.util.Map;

/**
 * An array of the document: one element for each row of a related table (one-to-many), each built
 * from the array's content.
 */
public class ArrayField extends RelationLine {

    public ArrayField(RelationLink link) {
        super(link);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("type", "array");
        return map;
    }
}
