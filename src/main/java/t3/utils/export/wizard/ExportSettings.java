/*
 * Mutable state shared by every page of the export wizards: the source choice, selected items,
 * destination, format and per-format options. Defaults are a connection-tree-item source, JSON
 * format, the MySQL SQL flavour and empty lists. Pages and wizards read and write the public
 * fields directly.
 */
package t3.utils.export.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import db.sqlnosql.SqlFormat;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.options.ExportSourceType;
import t3.utils.export.options.ExportFormat;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;

public class ExportSettings {
    /**
     * The source-selection page chooses its next page from this value.
     */
    public ExportSourceType sourceType = ExportSourceType.CONNECTION_TREE_ITEM;

    public boolean includeAll = false;

    public List treeItems;
    public CollectionQuery connection;
    public AggregateQuery database;
    /**
     * Fully qualified because that class shares this class's simple name.
     */
    public t3.utils.export.options.ExportSettings exportSettings;
    public Set selectedCollections;
    public Set selectedDatabases;

    /**
     * Replaced wholesale by SourceExportWizard's constructor with the caller's list.
     */
    public List sources = new ArrayList();

    // destination
    public CollectionRef dataSource;

    /**
     * Set by SourceExportWizard: true only for exactly one source that reports itself as a single
     * source.
     */
    public boolean singleSource = false;

    // format
    public ExportFormat format = ExportFormat.JSON;

    // CSV
    public List csvFields = new ArrayList();

    // SQL
    public SqlFormat sqlFormat = SqlFormat.MYSQL;
    public List sqlStatements = new ArrayList();
}
