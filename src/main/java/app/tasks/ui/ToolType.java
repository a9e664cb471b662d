/*
 * Lists the kinds of tool a task can be built from. Each has a stable type key, a display
 * description and an optional licence feature. canBeUsedWithCurrentLicense lets featureless tools
 * through and asks AppInfo about the rest.
 */
package app.tasks.ui;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.dataman.ui.AppContext;

public enum ToolType {

    COLLECTION_IMPORT("collectionImport", "Collection Import", null),
    CSV_IMPORT("csvImport", "CSV Import", null),
    DCS("dcs", "Data Compare & Sync", Feature.COMPARE_AND_SYNC),
    JSON_IMPORT("jsonImport", "JSON Import", null),
    SQL_IMPORT("sqlImport", "SQL Import", Feature.SQL_IMPORT),
    MIGRATION_FROM_SQL("migrationFromSql", "SQL → MongoDB Migration", Feature.SQL_MIGRATION),
    MIGRATION_TO_SQL("migrationToSql", "MongoDB → SQL Migration",  Feature.SQL_MIGRATION),
    BSON_FOLDER_IMPORT("bsonFolderImport", "BSON Import - mongodump folder", null),
    BSON_ARCHIVE_IMPORT("bsonArchiveImport", "BSON Import - mongodump archive", null),
    FAILED_TO_LOAD("failedToLoad", "Failed to load", null),
    EXPORT("export", "Export", null);

    private final String type;

    private final String description;

    /**
     * Null means the tool needs no licensed feature.
     */
    private final Feature appFeature;

    ToolType(String type, String description, Feature appFeature) {
        this.type = type;
        this.description = description;
        this.appFeature = appFeature;
    }

    public String getType() {
        return this.type;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * With no feature, every licence allows the tool. When editing a task, it only queries
     * hasFeature. Otherwise it calls checkFeature, passing the application's shell.
     */
    public boolean canBeUsedWithCurrentLicense(boolean isForTaskEdit) {
        if (appFeature == null) return true;
        else if (isForTaskEdit) return AppInfo.hasFeature(this.appFeature);
        else return AppInfo.checkFeature(AppContext.getInstance().getShell(), this.appFeature);
    }
}
