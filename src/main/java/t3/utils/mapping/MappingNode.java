package t3.utils.mapping;

import java.util.List;
import java.util.Map;

import t3.utils.document.FieldType;
import t3.utils.migration.FieldKey;

/**
 * A node of the tree that says how the rows of a migration unit become a document: an object, an
 * array read from a related table, or a value read from a column.
 */
public abstract class MappingNode {

    /**
     * Adds this node and every node below it to the list, parents first.
     */
    public void collectNodes(List<MappingNode> nodes) {
        nodes.add(this);
    }

    public abstract Map<String, Object> toMap();

    public static MappingNode fromMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        String type = (String) map.get("type");
        switch (type) {
            case "object": {
                ObjectNode node = new ObjectNode();
                for (Map<String, Object> entry : (List<Map<String, Object>>) map.get("fields")) {
                    node.addChild((String) entry.get("name"), fromMap((Map<String, Object>) entry.get("node")));
                }
                return node;
            }
            case "array":
            case "line": {
                RelationLink link = RelationLink.fromMap((Map<String, Object>) map.get("link"));
                RelationLine line = "array".equals(type) ? new ArrayField(link) : new RelationLine(link);
                line.setContent(fromMap((Map<String, Object>) map.get("content")));
                return line;
            }
            case "value": {
                String fieldType = (String) map.get("fieldType");
                return new ColumnValue(new FieldKey((String) map.get("table"), (String) map.get("column")),
                        fieldType == null ? null : FieldType.valueOf(fieldType));
            }
            default:
                throw new IllegalArgumentException("Unknown mapping node type: " + type);
        }
    }
}
