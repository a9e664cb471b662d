/*
 * Checks how two MongoDB documents or collections are judged equal. Most cases call
 * ComparisonRunner.documentsEqual directly, with a config from config() that varies only the
 * compare mode, the field list, strict number types, the tolerance for doubles, unordered arrays
 * and strict field order. The last test runs a full comparison against a stub MongoDB server,
 * matching documents on a key field in batches of two, then counts matched, differing and
 * one-sided documents.
 */
package t3.compare.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;

import stubs.MongoStubServer;
import t3.compare.core.CompareMode;
import t3.compare.core.ComparisonConfig;
import t3.compare.core.ComparisonResult;
import t3.compare.core.FieldList;
import t3.compare.core.Namespace;
import t3.compare.model.FieldSpec;
import t3.compare.model.FieldType2;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.model.ConnectionHandle;

/**
 * The rules by which two collections are compared: number types, fuzzy doubles, arrays, field
 * order, compare modes, and matching on fields.
 */
class ComparisonRulesTest {

    /**
     * Builds a list of absolute dotted paths, such as price.amount for a field inside an embedded
     * document.
     */
    static FieldList fields(String... paths) {
        FieldList list = new FieldList();
        for (String path : paths) {
            list.addField(new FieldSpec(path, FieldType2.ABSOLUTE_PATH));
        }
        return list;
    }

    /**
     * Only the rule settings vary between tests; the namespaces, an empty match list and a batch
     * size of 1000 stay fixed, and fields is passed in both field-list positions.
     */
    static ComparisonConfig config(CompareMode mode, FieldList fields, boolean strictTypes, double threshold, boolean unordered, boolean strictOrder) {
        return new ComparisonConfig(new Namespace("a", "b", "", ""), new Namespace("a", "c", "", ""), unordered, fields, mode, fields, new FieldList(),
                1000, strictTypes, strictOrder, threshold);
    }

    static boolean equal(Document source, Document target, ComparisonConfig config) {
        return ComparisonRunner.documentsEqual(source, target, config);
    }

    @Test
    void valuesAreComparedByTheChosenRules() {
        // strict and loose differ only in strictTypes.
        ComparisonConfig strict = config(CompareMode.ALL_FIELDS, null, true, 0, false, false);
        ComparisonConfig loose = config(CompareMode.ALL_FIELDS, null, false, 0, false, false);
        Document intFive = new Document("n", 5);
        // With strict types an int 5 and a long 5 differ; loose types compare by numeric value, so
        // int 5 equals double 5.0 but not 5.5.
        assertFalse(equal(intFive, new Document("n", 5L), strict));
        assertTrue(equal(intFive, new Document("n", 5.0), loose));
        assertFalse(equal(intFive, new Document("n", 5.5), loose));
        // A field set to null does not equal a missing field.
        assertFalse(equal(new Document("n", null), new Document(), strict));

        ComparisonConfig fuzzy = config(CompareMode.ALL_FIELDS, null, true, 1e-6, false, false);
        // The tolerance is relative: 1000000 and 1000001 differ by 1, which is 1e-6 of the value
        // and passes; a difference of 2 is 2e-6 and fails.
        assertTrue(equal(new Document("d", 1000000.0), new Document("d", 1000001.0), fuzzy));
        assertFalse(equal(new Document("d", 1000000.0), new Document("d", 1000002.0), fuzzy));
        // With threshold 0, even a difference of about 1e-6 fails.
        assertFalse(equal(new Document("d", 1.0), new Document("d", 1.000001), strict));

        Document tags = new Document("tags", Arrays.asList("a", "b", "b"));
        // Arrays keep their order by default; with unordered set, [a,b,b] equals [b,a,b] because
        // the counts match, but not [b,a,a], since duplicates are counted.
        assertFalse(equal(tags, new Document("tags", Arrays.asList("b", "a", "b")), strict));
        assertTrue(equal(tags, new Document("tags", Arrays.asList("b", "a", "b")), config(CompareMode.ALL_FIELDS, null, true, 0, true, false)));
        assertFalse(equal(tags, new Document("tags", Arrays.asList("b", "a", "a")), config(CompareMode.ALL_FIELDS, null, true, 0, true, false)));

        Document ab = new Document("x", new Document("a", 1).append("b", 2));
        Document ba = new Document("x", new Document("b", 2).append("a", 1));
        // Field order inside an embedded document is ignored unless strictOrder is set.
        assertTrue(equal(ab, ba, strict));
        assertFalse(equal(ab, ba, config(CompareMode.ALL_FIELDS, null, true, 0, false, true)));
    }

    @Test
    void onlyTheChosenFieldsAreCompared() {
        // The two documents differ only in _id and price.note.
        Document source = new Document("_id", 1).append("name", "pen").append("price", new Document("amount", 2).append("note", "x"));
        Document target = new Document("_id", 9).append("name", "pen").append("price", new Document("amount", 2).append("note", "y"));
        assertFalse(equal(source, target, config(CompareMode.ALL_FIELDS, null, true, 0, false, false)));
        // SPECIFIC_FIELDS compares just the listed paths, reaching into embedded documents;
        // IGNORE_FIELDS compares all but the listed paths, so both differing paths must be left
        // out for a match.
        assertTrue(equal(source, target, config(CompareMode.SPECIFIC_FIELDS, fields("name", "price.amount"), true, 0, false, false)));
        assertFalse(equal(source, target, config(CompareMode.SPECIFIC_FIELDS, fields("price.note"), true, 0, false, false)));
        assertTrue(equal(source, target, config(CompareMode.IGNORE_FIELDS, fields("_id", "price.note"), true, 0, false, false)));
        assertFalse(equal(source, target, config(CompareMode.IGNORE_FIELDS, fields("_id"), true, 0, false, false)));
    }

    @Test
    void documentsAreMatchedOnFieldsInBatches() throws Exception {
        // Port 0 lets the stub take a free port, read back through getPort.
        MongoStubServer server = MongoStubServer.start(0);
        Connection2 saved = new Connection2();
        saved.addNode(new ConnectionHandle("127.0.0.1", server.getPort()));
        try (Connection3 connection = saved.getConnection()) {
            MongoDatabase shop = connection.getDatabase("shop");
            shop.getCollection("orders").insertMany(Arrays.asList(new Document("k", 1).append("v", "a"), new Document("k", 2).append("v", "b"),
                    new Document("k", 3).append("v", "c"), new Document("k", 5).append("v", "e").append("old", true)));
            shop.getCollection("copy").insertMany(Arrays.asList(new Document("k", 1L).append("v", "a"), new Document("k", 2.0).append("v", "B"),
                    new Document("k", 4).append("v", "d"), new Document("k", 5).append("v", "x")));

            FieldList match = new FieldList();
            match.addField(new FieldSpec("k", FieldType2.N_A));
            // The source filter drops the document marked old, so k 5 is absent from the source;
            // only v is compared, k is the match field, batches hold 2, and types are strict.
            ComparisonConfig config = new ComparisonConfig(new Namespace("shop", "orders", "{old: {$exists: false}}", ""),
                    new Namespace("shop", "copy", "", ""), false, fields("v"), CompareMode.SPECIFIC_FIELDS, new FieldList(), match, 2, true, false, 0);
            ComparisonResult result = new ComparisonRunner().compare(connection, connection, config);

            // Trace: k 1 and 2 match although the target holds them as long and double, so
            // matching on k goes by numeric value even with strict types; only k 2 differs, b
            // against B; k 3 is source-only; k 4 and k 5 (filtered out of the source) are
            // target-only.
            assertEquals(null, result.getError());
            assertEquals(2, result.getMatchedCount());
            assertEquals(1, result.getDifferences().size());
            assertEquals(1, result.getSourceOnly().size());
            assertEquals(2, result.getTargetOnly().size());
            // A difference carries a non-null first side.
            assertNotNull(result.getDifferences().get(0).getFirst());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server listening.
            server.stop();
        }
    }
}
