package t3.utils.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.migration.Dataset;
import t3.utils.migration.JoinCondition;

/**
 * How the rows of a dataset are found: all rows of the unit's table for the root, otherwise the
 * rows whose child columns equal the parent columns of the current row of the source dataset.
 * Datasets linked one-to-one to this one add one row each to every row of it.
 */
public class RelationLink {
    private final Dataset dataset;
    private final String sourceTable;
    private final List<JoinCondition> joins;
    private final List<RelationLink> oneToOneLinks = new ArrayList<>();

    /**
     * @param dataset the dataset read
     * @param sourceTable the name of the dataset whose row gives the join values; null for the root
     * @param joins the join conditions; null for the root
     */
    public RelationLink(Dataset dataset, String sourceTable, List<JoinCondition> joins) {
        this.dataset = dataset;
        this.sourceTable = sourceTable;
        this.joins = joins == null ? null : new ArrayList<>(joins);
    }

    public Dataset getDataset() {
        return dataset;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public List<JoinCondition> getJoins() {
        return joins;
    }

    /**
     * The datasets linked one-to-one to this one.
     */
    public List<RelationLink> getLinks() {
        return oneToOneLinks;
    }

    public List<RelationLink> getOneToOneLinks() {
        return oneToOneLinks;
    }

    /**
     * Links the dataset one-to-one: for each row read here, its row whose columns match the
     * conditions on the row of the named source dataset.
     */
    public void configure(Dataset linked, String sourceTableName, List<JoinCondition> conditions) {
        oneToOneLinks.add(new RelationLink(linked, sourceTableName, conditions));
    }

    /**
     * This dataset and all datasets linked to it.
     */
    public List<Dataset> getDatasets() {
        List<Dataset> result = new ArrayList<>();
        result.add(dataset);
        for (RelationLink link : oneToOneLinks) {
            result.addAll(link.getDatasets());
        }
        return result;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("dataset", dataset.toMap());
        map.put("sourceTable", sourceTable);
        if (joins != null) {
            map.put("joins", joins.stream().map(j -> {
                List<String> pair = new ArrayList<>();
                pair.add(j.getParentColumn());
                pair.add(j.getChildColumn());
                return pair;
            }).collect(Collectors.toList()));
        }
        map.put("links", oneToOneLinks.stream().map(RelationLink::toMap).collect(Collectors.toList()));
        return map;
    }

    public static RelationLink fromMap(Map<String, Object> map) {
        List<List<String>> joins = (List<List<String>>) map.get("joins");
        RelationLink link = new RelationLink(Dataset.fromMap((Map<String, Object>) map.get("dataset")), (String) map.get("sourceTable"),
                joins == null ? null : joins.stream().map(p -> new JoinCondition(p.get(0), p.get(1))).collect(Collectors.toList()));
        for (Map<String, Object> linked : (List<Map<String, Object>>) map.get("links")) {
            link.oneToOneLinks.add(fromMap(linked));
        }
        return link;
    }
}
