/*
 * Bundles the inputs a relation editor is built from: the candidate datasets, tables and foreign
 * keys, the metadata source that lists column keys for the cell editors, and the supplier handed
 * to the child table combo. The short constructor leaves the parent dataset, child table and join
 * conditions null, which RelationState reads as a new relation and fills with defaults. The long
 * constructor supplies an existing relation to edit, and RelationState then tries to match it to
 * one of the foreign keys.
 */
package t3.dataman.migration;

import java.util.List;
import java.util.function.Supplier;

import db.sqlnosql.TableIdentifier;
import t3.utils.migration.Dataset;
import t3.utils.migration.MetadataSource;

class RelationContext {

    final List datasets;

    final List tables;

    final List foreignKeys;

    final MetadataSource metadata;

    final Supplier childTableSupplier;

    final Dataset parentDataset;
    final TableIdentifier childTable;
    final List joinConditions;

    public RelationContext(List datasets, List tables, List foreignKeys, MetadataSource metadataSource, Supplier childTableSupplier) {
        this.datasets = datasets;
        this.tables = tables;
        this.foreignKeys = foreignKeys;
        this.childTableSupplier = childTableSupplier;
        this.metadata = metadataSource;

        this.parentDataset = null;
        this.childTable = null;
        this.joinConditions = null;
    }

    public RelationContext(List datasets, List tables, List foreignKeys, MetadataSource metadataSource, Supplier childTableSupplier,
                           Dataset parentDataset, TableIdentifier childTable, List joinConditions) {
        this.datasets = datasets;
        this.tables = tables;
        this.foreignKeys = foreignKeys;
        this.childTableSupplier = childTableSupplier;
        this.metadata = metadataSource;

        this.parentDataset = parentDataset;
        this.childTable = childTable;
        this.joinConditions = joinConditions;
    }
}
