package t3.utils.mapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node that reads rows: the root of a unit, whose content becomes each document, or an array,
 * whose content becomes each element. Its link says which rows.
 */
public class RelationLine extends MappingNode {
    private final RelationLink link;
    private MappingNode content;

    public RelationLine(RelationLink link) {
        this.link = link;
    }

    public RelationLink getLink() {
        return link;
    }

    public MappingNode getContent() {
        return content;
    }

    public void setContent(MappingNode content) {
        this.content = content;
    }

    public void clearContent() {
        this.content = null;
    }

    @Override
    public void collectNodes(List<MappingNode> nodes) {
        super.collectNodes(nodes);
        if (content != null) {
            content.collectNodes(nodes);
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "line");
        map.put("link", link.toMap());
        map.put("content", content == null ? null : content.toMap());
        return map;
    }
}
