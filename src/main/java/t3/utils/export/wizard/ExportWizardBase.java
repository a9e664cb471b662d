/*
 * Shared base for the export wizards. It owns the ExportSettings that all pages edit and turns the
 * chosen format into ExportOptions. It also builds a readable summary of the selected sources.
 * Finishing does nothing beyond returning true; the caller reads the options and settings
 * afterwards.
 */
package t3.utils.export.wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.StringUtils3;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ServerSource;
import t3.utils.export.tabs.ExportOptions;
import t3.utils.gui.controls.AppWizard;

public abstract class ExportWizardBase extends AppWizard {
    /**
     * One settings object per wizard, created with the wizard and handed to each page.
     */
    protected ExportSettings settings = new ExportSettings();

    @Override
    public boolean performFinish() {
        // Always returns true, so a finish is never refused here.
        return true;
    }

    public ExportOptions createExportOptions() {
        // A null format makes this switch throw a NullPointerException, as a Java enum switch does
        // on null.
        switch (settings.format) {
            case CSV: return ExportOptions.createCsv(this.settings.csvFields);
            case SQL: return ExportOptions.createSql(this.settings.sqlFormat, this.settings.sqlStatements);
            case COLLECTION: return ExportOptions.createCollection(this.settings.dataSource);
            case JSON: return ExportOptions.createJson();
            case MONGODUMP: return ExportOptions.createMongoDump();
        }
        // Reached for any format constant without a case above.
        return null;
    }

    @Override
    public String getWindowTitle() {
        return "Export";
    }

    public String getSourceSummary() {
        int sourceCount = this.settings.sources.size();
        String sourceText = StringUtils3.pluralize("Selected source", sourceCount) + ": ";
        // Exactly one source shows that source's own string. Zero sources take the branch below
        // and leave the text ending in ": ".
        if (sourceCount == 1) {
            sourceText += ((ExportSource)settings.sources.get(0)).getSourceString();
        } else {
            // The order of HashMap iteration is unspecified, so the order of the summary parts is
            // not fixed.
            Map counts = new HashMap();
            counts.put("server", 0);
            counts.put("database", 0);
            counts.put("collection", 0);

            // Sources that are none of the three types are not counted.
            for (ExportSource s : (List<ExportSource>)this.settings.sources) {
                if (s instanceof ServerSource) {
                    counts.replace("server", ((Integer) counts.get("server"))+1);
                } else if (s instanceof DatabaseSource) {
                    counts.replace("database", ((Integer)counts.get("database"))+1);
                } else if (s instanceof CollectionSource) {
                    counts.replace("collection", ((Integer)counts.get("collection"))+1);
                }
            }
            List summaryItems = new ArrayList();
            counts.forEach((k, v) -> {
                // Types with a zero count are left out. For 2 databases and 3 collections, the
                // summary joins "2 " plus pluralize("database", 2) and "3 " plus
                // pluralize("collection", 3) with ", ".
                if (((Integer)v) > 0) {
                    summaryItems.add(v + " " + StringUtils3.pluralize((String) k, (Integer)v));
                }
            });
            sourceText += String.join(", ", summaryItems);
        }
        return sourceText;
    }
}
