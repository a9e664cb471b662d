package t3.utils.migration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.mapping.ArrayField;
import t3.utils.mapping.MappingNode;
import t3.utils.mapping.ObjectNode;
import t3.utils.mapping.RelationLine;
import t3.utils.mapping.RelationLink;

/**
 * The mapping of one migration unit: the root table, whose rows become the documents, and the tree
 * of nodes that builds each document from the row and its related rows.
 */
public class JobSource {
    private static final int VERSION = 1;

    private final RelationLine root;

    /**
     * A mapping of the root table with an empty root object.
     */
    public JobSource(Dataset rootTable) {
        this(new RelationLine(new RelationLink(rootTable, null, null)));
        root.setContent(new ObjectNode());
    }

    private JobSource(RelationLine root) {
        this.root = root;
    }

    /**
     * The node that reads the root table.
     */
    public RelationLine getRootNode() {
        return root;
    }

    public RelationLine getRowSource() {
        return root;
    }

    /**
     * The object that each root row becomes.
     */
    public ObjectNode getRootObject() {
        return (ObjectNode) root.getContent();
    }

    public ObjectNode getFieldSelection() {
        return getRootObject();
    }

    /**
     * The root dataset.
     */
    public Dataset getSource() {
        return root.getLink().getDataset();
    }

    /**
     * Every node of the tree, parents first.
     */
    public List<MappingNode> getNodes() {
        List<MappingNode> nodes = new ArrayList<>();
        root.collectNodes(nodes);
        return nodes;
    }

    /**
     * Every dataset the mapping reads: the root, the arrays' datasets and those linked one-to-one.
     */
    public List<Dataset> getDatasets() {
        List<Dataset> datasets = new ArrayList<>();
        for (MappingNode node : getNodes()) {
            if (node instanceof RelationLine) {
                datasets.addAll(((RelationLine) node).getLink().getDatasets());
            }
        }
        return datasets;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("version", VERSION);
        map.put("root", root.toMap());
        return map;
    }

    public static JobSource fromMap(Map<String, Object> map) {
        if ((Integer) map.get("version") != VERSION) {
            throw new UnsupportedOperationException();
        }
        return new JobSource((RelationLine) MappingNode.fromMap((Map<String, Object>) map.get("root")));
    }
}
