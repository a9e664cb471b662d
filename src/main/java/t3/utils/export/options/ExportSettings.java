/*
 * Mutable holder for export choices: boolean content and format flags, all false by default, plus
 * the sources an export may read from, which stay null until assigned.
 */
package t3.utils.export.options;

import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.NonSaveableSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.source.SerializableSingleExportSource;

public class ExportSettings {
    public boolean includeSchema = false;
    public boolean includeData = false;
    public boolean flat = false;
    public boolean nested = false;
    public CollectionSource collectionSource;
    public SerializableSingleExportSource namespaceSource;
    public NonSaveableSource documentSource;
    public SelectedDocumentsSource selection;
}
