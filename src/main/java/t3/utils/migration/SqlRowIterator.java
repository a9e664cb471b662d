/*
 * Wraps a SchemaReader's result set as a look-ahead iterator of documents. hasNext prefetches one
 * document, and next hands it out, prefetches the following one and turns the returned document
 * into a DBObject. Rows are mapped through the table's relation link and the field selection,
 * skipped rows are passed over, and a row limit stops iteration.
 */
package t3.utils.migration;

import com.mongodb.DBObject;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.data.Record;
import t3.utils.bson.DbObjectConverter;
import t3.utils.data.reader.cursor.ResultRows;
import t3.utils.mapping.ObjectNode;
import t3.utils.mapping.RelationLine;
import t3.utils.mapping.RelationLink;
import t3.utils.document.Document2;
import t3.utils.export.errors.DocumentBuildException;
import t3.utils.export.errors.RowSkipException;

/**
 * Takes the rows from a database table and converts them to documents that can be exported using the job system.
 */
class SqlRowIterator implements ResultRows {

    final Dataset table;
    final RelationLine mapping;
    final ObjectNode fieldSelection;
    final SchemaReader context;

    private final AtomicLong rowCount;

    private boolean prepared;
    private Document2 currentDocument;

    SqlRowIterator(SchemaReader context, Dataset table, RelationLine mapping, ObjectNode fieldSelection) {
        this.context = context;
        this.table = table;
        this.mapping = mapping;
        this.fieldSelection = fieldSelection;

        rowCount = new AtomicLong(0L);
        currentDocument = null;
        prepared = false;
    }

    @Override
    public boolean hasNext() {
        // With maxRows at 1000, this stops iteration once 1000 documents have been returned, even
        // if rows remain; zero or below means no limit.
        if (context.maxRows > 0 && rowCount.get() >= context.maxRows) {
            return false;
        }
        // The first call prefetches; after that next keeps currentDocument filled, so hasNext must
        // run before the first next.
        if (!prepared) {
            advance();
            prepared = true;
        }
        return currentDocument != null;
    }

    @Override
    public Pair<Document2, DBObject> next() {
        Document2 currentDocument = this.currentDocument;
        advance();

        final DBObject object = DbObjectConverter.toDbObject(currentDocument);
        rowCount.incrementAndGet();
        return new Pair<>(currentDocument, object);
    }

    private void advance() {
        currentDocument = null;
        // Keeps reading while readDocument returns null for skipped rows, stopping at the first
        // document or at the end of the result set.
        while (currentDocument == null && context.resultSet.hasNext()) {
            currentDocument = readDocument();
        }
    }

    private Document2 readDocument() {

        final Record hRecord = context.resultSet.nextRow();

        FieldMap recordMap = FieldMap.of(table.getName(), hRecord);

        RelationLink rowData = mapping.getLink();
        FieldMap applied = context.applyRow(recordMap, rowData);

        try {
            return new Document2(context.buildGroup(applied, fieldSelection.getFields()));
        } catch (DocumentBuildException e) {
            Logger.debug(e);
            return new Document2(); // empty res
        } catch (RowSkipException e) {
            return null;
        }
    }

    public long count() {
        return rowCount.get();
    }
}
