package t3.utils.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.utils.migration.OrderedPairMap;

/**
 * An object of the document: named children in the order they are written.
 */
public class ObjectNode extends MappingNode {
    private final OrderedPairMap children = new OrderedPairMap();

    public List<String> getChildNames() {
        return children.stream().map(p -> (String) p.getKey()).collect(Collectors.toList());
    }

    /**
     * The children as (name, node) pairs, in order.
     */
    public List<Pair<String, MappingNode>> getFields() {
        return children.stream().map(p -> new Pair<>((String) p.getKey(), (MappingNode) p.getValue())).collect(Collectors.toList());
    }

    /**
     * What the field registry of a reader is given: the children.
     */
    public Object getFieldSpec() {
        return getFields();
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public MappingNode getChildValue(String name) {
        Pair<Object, Object> entry = children.findByKey(name);
        return entry == null ? null : (MappingNode) entry.getValue();
    }

    public void addChild(String name, MappingNode node) {
        children.add(name, node);
    }

    public void insertBefore(String name, MappingNode node, String beforeName) {
        children.insertBefore(name, node, beforeName);
    }

    public void insertAfter(String name, MappingNode node, String afterName) {
        children.insertAfter(name, node, afterName);
    }

    /**
     * Puts the node in the place of the child named oldName, under the new name.
     */
    public void replaceChild(String oldName, String newName, MappingNode node) {
        children.replace(oldName, newName, node);
    }

    public void removeChild(String name) {
        children.remove(name);
    }

    /**
     * Swaps the child with the one before it; the first child stays.
     */
    public void moveUp(String name) {
        int index = getChildNames().indexOf(name);
        children.swap(index, index - 1);
    }

    /**
     * Swaps the child with the one after it; the last child stays.
     */
    public void moveDown(String name) {
        int index = getChildNames().indexOf(name);
        children.swap(index, index + 1);
    }

    @Override
    public void collectNodes(List<MappingNode> nodes) {
        super.collectNodes(nodes);
        for (Pair<String, MappingNode> field : getFields()) {
            field.getValue().collectNodes(nodes);
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "object");
        List<Map<String, Object>> fields = new ArrayList<>();
        for (Pair<String, MappingNode> field : getFields()) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("name", field.getKey());
            entry.put("node", field.getValue().toMap());
            fields.add(entry);
        }
        map.put("fields", fields);
        return map;
    }
}
