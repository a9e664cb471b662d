/*
 * Holds the settings of one SQL-to-MongoDB import step: the JobSource to read, the row-to-document
 * options, the target database and collection, the insertion mode, and whether the step is
 * included. toMap and fromMap turn it into a plain map tagged with a version number and back.
 * validate checks the target names through NameTemplate and returns the issues it finds rather
 * than throwing.
 */
package t3.utils.migration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.sqlnosql.schema.DefaultExportSettings;
import app.utils.NameTemplate;
import t3.utils.export.InsertionMode;

/**
 * Both serializable and directly runnable model of a SQL migration job unit.
 */
public class ImportUnit {

    /**
     * Written under the version key; fromMap accepts only a map carrying this same value.
     */
    private static final int VERSION = 1;

    private JobSource importConfiguration = null;
    private DefaultExportSettings rowToDocumentOptions = new DefaultExportSettings();
    private String targetDatabase;
    private String targetCollection;
    private InsertionMode insertionMode;
    private boolean includedInJob = true;

    /**
     * Defaults: sub-documents are turned off in the row options and rows overwrite existing
     * documents, while includedInJob starts true and the target names start null.
     */
    public ImportUnit() {
        rowToDocumentOptions.setAllowSubDocuments(false);
        insertionMode = InsertionMode.OVERWRITE_EXISTING;
    }

    public JobSource getImportConfiguration() {
        return importConfiguration;
    }

    public void setImportConfiguration(JobSource importConfiguration) {
        this.importConfiguration = importConfiguration;
    }

    public DefaultExportSettings getRowToDocumentOptions() {
        return rowToDocumentOptions;
    }

    public void setRowToDocumentOptions(DefaultExportSettings rowToDocumentOptions) {
        this.rowToDocumentOptions = rowToDocumentOptions;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(String targetCollection) {
        this.targetCollection = targetCollection;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    public boolean isIncludedInJob() {
        return includedInJob;
    }

    public boolean isExcluded() {
        return ! isIncludedInJob();
    }

    public void setIncludedInJob(boolean includedInJob) {
        this.includedInJob = includedInJob;
    }

    /**
     * importConfiguration must be set before this is called, since its own toMap result is stored
     * here; the insertion mode is stored by its enum name.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("version", VERSION);
        result.put("importConfiguration", importConfiguration.toMap());
        result.put("rowToDocumentOptions", rowToDocumentOptions.toMap());
        result.put("targetDatabase", targetDatabase);
        result.put("targetCollection", targetCollection);
        result.put("documentInsertionMode", insertionMode.name());
        result.put("includedInJob", includedInJob);
        return result;
    }

    public static ImportUnit fromMap(Map<String, Object> root) {
        // The version must be present as an Integer; any other version falls through to the
        // UnsupportedOperationException below.
        final int version = (Integer) root.get("version");
        final ImportUnit result = new ImportUnit();
        if (version == VERSION) {
            result.setImportConfiguration(JobSource.fromMap((Map<String, Object>) root.get("importConfiguration")));
            result.setRowToDocumentOptions(DefaultExportSettings.fromMap((Map<String, Object>) root.get("rowToDocumentOptions")));
            result.setTargetDatabase((String) root.get("targetDatabase"));
            result.setTargetCollection((String) root.get("targetCollection"));
            // valueOf needs the exact enum name that toMap wrote.
            result.setInsertionMode(InsertionMode.valueOf((String) root.get("documentInsertionMode")));
            // includedInJob must be present as a Boolean, because it is unboxed for the setter.
            result.setIncludedInJob((Boolean) root.get("includedInJob"));
            return result;
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Collects every problem instead of stopping at the first, so one unit may return several
     * issues: one per invalid name that NameTemplate reports, plus one for a combined database and
     * collection error.
     */
    public List<ValidationIssue> validate() {
        List<ValidationIssue> issues = new ArrayList<>();

        for (String name : NameTemplate.invalidDatabaseNames(targetDatabase)) {
            issues.add(new ValidationIssue("Invalid database name", name));
        }
        for (String name : NameTemplate.invalidCollectionNames(targetCollection)) {
            issues.add(new ValidationIssue("Invalid collection name", name));
        }

        // An empty message means the pair is acceptable; any other text is reported, also under
        // the collection-name title.
        String combinedNameError = NameTemplate.combinedNameError(targetDatabase, targetCollection);
        if (!combinedNameError.isEmpty()) {
            issues.add(new ValidationIssue("Invalid collection name", combinedNameError));
        }

        return issues;
    }
}
