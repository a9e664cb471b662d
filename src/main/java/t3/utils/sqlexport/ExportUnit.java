package t3.utils.sqlexport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import t3.utils.sqlexport.mongomappings.SchemaMapping;

/**
 * One collection of a MongoDB to SQL migration: the source collection, the schema mapping that
 * turns its documents into rows of SQL tables, the SQL file it is written to when the job writes
 * files, and whether the job runs it.
 */
public class ExportUnit {

    private String sourceDatabase;
    private String sourceCollection;
    private SchemaMapping schemaMapping;
    private boolean included = true;
    private String targetFile;
    private final List<Consumer<ExportUnitProperty>> listeners = new CopyOnWriteArrayList<>();

    public ExportUnit(String sourceDatabase, String sourceCollection) {
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.targetFile = sourceCollection + ".sql";
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getSourceCollection() {
        return sourceCollection;
    }

    public SchemaMapping getSchemaMapping() {
        return schemaMapping;
    }

    public void setSchemaMapping(SchemaMapping schemaMapping) {
        this.schemaMapping = schemaMapping;
        fire(ExportUnitProperty.MongoSchemaMapping);
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
        fire(ExportUnitProperty.Included);
    }

    /**
     * The table that the documents become on the server: the root table of the mapping.
     */
    public String getTargetTable() {
        return schemaMapping == null ? null : schemaMapping.getRootTable().getName();
    }

    public void setTargetTable(String name) {
        if (schemaMapping != null) {
            schemaMapping.getRootTable().setName(name);
            schemaMapping.fireChanged();
        }
    }

    /**
     * The name of the SQL file in the job's target directory.
     */
    public String getTargetFile() {
        return targetFile;
    }

    public void setTargetFile(String targetFile) {
        this.targetFile = targetFile;
        fire(ExportUnitProperty.TargetFile);
    }

    public void addListener(Consumer<ExportUnitProperty> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<ExportUnitProperty> listener) {
        listeners.remove(listener);
    }

    private void fire(ExportUnitProperty property) {
        for (Consumer<ExportUnitProperty> listener : listeners) {
            listener.accept(property);
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("sourceDatabase", sourceDatabase);
        map.put("sourceCollection", sourceCollection);
        map.put("included", included);
        map.put("targetFile", targetFile);
        map.put("schemaMapping", schemaMapping == null ? null : schemaMapping.toMap());
        return map;
    }

    public static ExportUnit fromMap(Map<String, Object> map) {
        ExportUnit unit = new ExportUnit((String) map.get("sourceDatabase"), (String) map.get("sourceCollection"));
        unit.included = (Boolean) map.get("included");
        unit.targetFile = (String) map.get("targetFile");
        Map<String, Object> mapping = (Map<String, Object>) map.get("schemaMapping");
        unit.schemaMapping = mapping == null ? null : SchemaMapping.fromMap(mapping);
        return unit;
    }
}
