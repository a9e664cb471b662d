/*
 * Compares pairs of MongoDB collections document by document and copies documents from one side to
 * the other to sync them. The compare overload that takes a ComparisonResult runs every pair on a
 * background thread and hands the outcomes back through setResults. For each pair, run streams
 * source documents in batches, and findTargets fetches the matching target documents with one
 * query per batch. key normalizes the match values so both sides can be joined in a HashMap, and
 * documentsEqual, valuesEqual and numbersEqual decide equality under the configuration's options.
 * A second pass over the target finds keys the source lacks, and sync and findDocument work on one
 * document by _id at a time.
 */
package t3.compare.engine;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.NamedThread;
import t3.compare.core.CompareMode;
import t3.compare.core.ComparisonConfig;
import t3.compare.core.Namespace;
import t3.compare.result.ComparisonResult;
import t3.datacompare.ui.ComparisonResultsPanel;
import t3.diff.view.DiffEntry;
import t3.utils.bson2.JsonParser2;
import t3.utils.connman.Connection3;
import t3.utils.document.DiffType;
import t3.utils.json.JsonParseException;

/**
 * Compares the pairs of collections of a data comparison and syncs the documents that differ.
 * Source documents are read in batches; for each batch the matching target documents are looked
 * up by _id or by the match fields, and each matched pair is compared on the chosen fields. Target
 * documents whose key no source document has are found in a last pass over the target.
 */
public class ComparisonRunner {

    /** Stands for a field a document does not have. */
    private static final Object MISSING = new Object();

    /**
     * Formats the run time in a tab title to the minute, so two runs within the same minute get
     * the same title.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * Compares all pairs of the comparison in the background and hands the outcomes to it (on the
     * UI thread of the caller, when it has one). A run not started from the comparison's own tab
     * (such as a saved task) first opens a tab titled with the name and time that shows them.
     */
    public void compare(Connection3 source, Connection3 target, ComparisonResult comparison, boolean interactive, String name,
            LocalDateTime time) {
        // Read on the calling thread, because Display.getCurrent() is null unless the caller is an
        // SWT UI thread. The worker thread below needs this display to post the results back.
        Display display = Display.getCurrent();
        // An interactive run is shown by the comparison's own tab, so only other runs with a UI
        // get a new tab. That tab receives the connections and owns them, so it closes them when
        // it is disposed.
        if (!interactive && display != null) {
            ComparisonResultsPanel.open(time == null ? name : name + " (" + TIME_FORMAT.format(time) + ")", comparison, source, target);
        }
        // Copied before the thread starts, so the worker iterates its own list even if the
        // comparison's pairs are changed during the run.
        List<ComparisonConfig> pairs = new ArrayList<>(comparison.getComparisonConfigs());
        new NamedThread(() -> {
            // A failing pair still yields an outcome carrying its error, because compare catches
            // every Exception, so the results stay in the order of the pairs.
            List<t3.compare.core.ComparisonResult> results = new ArrayList<>();
            for (ComparisonConfig pair : pairs) {
                results.add(compare(source, target, pair));
            }
            // Without a UI thread the listeners run on this worker thread. With one, they run on
            // the UI thread because they update widgets, and setResults is skipped once the
            // display is disposed.
            if (display == null) {
                comparison.setResults(results);
            } else if (!display.isDisposed()) {
                display.asyncExec(() -> comparison.setResults(results));
            }
        }, "Data compare " + name).start();
    }

    /**
     * Compares the two collections of one configuration; a failure is told by the outcome's
     * error.
     */
    public t3.compare.core.ComparisonResult compare(Connection3 source, Connection3 target, ComparisonConfig config) {
        t3.compare.core.ComparisonResult result = new t3.compare.core.ComparisonResult(config);
        try {
            run(source, target, config, result);
        } catch (Exception e) {
            Logger.error(e, "Comparing {0} with {1} failed", config.getSource(), config.getTarget());
            // Any Exception ends up as the outcome's error text, including the
            // IllegalArgumentException for missing match fields and JSON parse errors. toString is
            // the fallback for exceptions that have no message, such as a bare
            // NullPointerException.
            result.setError(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return result;
    }

    private void run(Connection3 source, Connection3 target, ComparisonConfig config, t3.compare.core.ComparisonResult result)
            throws JsonParseException {
        MongoCollection<Document> sourceCollection = collection(source, config.getSource());
        MongoCollection<Document> targetCollection = collection(target, config.getTarget());
        // Filters and projections are parsed from the JSON text stored with each side, so a parse
        // error aborts the pair before any query runs.
        Bson sourceFilter = parse(config.getSource().getFilter());
        Bson targetFilter = parse(config.getTarget().getFilter());
        Bson targetProjection = parse(config.getTarget().getProjection());
        // Matching on _id uses the single key path "_id", which findTargets recognizes and answers
        // with one $in query per batch.
        List<String> keyPaths = config.isMatchOnId() ? List.of("_id") : config.getKeyFields().getPaths();
        if (keyPaths.isEmpty()) {
            throw new IllegalArgumentException("No match fields are given");
        }
        // A configured batch size of zero or less becomes 1 so that batch.size() == batchSize can
        // be reached. With 0, the whole source would be gathered into one batch.
        int batchSize = Math.max(1, config.getBatchSize());

        // Holds the key of every source document read, for the target pass, so it grows with the
        // number of source documents.
        Set<Object> sourceKeys = new HashSet<>();
        long matched = 0;
        try (MongoCursor<Document> cursor = sourceCollection.find(sourceFilter).projection(parse(config.getSource().getProjection()))
                .batchSize(batchSize).iterator()) {
            List<Document> batch = new ArrayList<>();
            while (cursor.hasNext()) {
                batch.add(cursor.next());
                // A batch is flushed when it is full or when the cursor is exhausted, so the last
                // partial batch is compared too. For example, 2,500 documents with batch size
                // 1,000 give batches of 1,000, 1,000 and 500.
                if (batch.size() == batchSize || !cursor.hasNext()) {
                    // One query per batch fetches every target document that matches any key of
                    // the batch, instead of one query per source document.
                    Map<Object, Document> targets = findTargets(targetCollection, targetFilter, targetProjection, keyPaths, batch);
                    for (Document sourceDocument : batch) {
                        Object key = key(sourceDocument, keyPaths);
                        sourceKeys.add(key);
                        Document targetDocument = targets.get(key);
                        if (targetDocument == null) {
                            // Entries are recorded by _id whatever the key fields are. A source
                            // document whose _id is excluded by the projection is recorded as
                            // null.
                            result.getSourceOnly().add(sourceDocument.get("_id"));
                        } else {
                            // Several source documents with the same key all match the same target
                            // document, because findTargets keeps one target per key.
                            matched++;
                            if (!documentsEqual(sourceDocument, targetDocument, config)) {
                                result.getDifferences().add(new Pair<>(sourceDocument.get("_id"), targetDocument.get("_id")));
                            }
                        }
                    }
                    batch.clear();
                }
            }
        }
        result.setMatchedCount(matched);

        // The target pass reads only _id and the key fields, which is enough to rebuild each key.
        // It applies the target filter but not the target projection.
        Document keyProjection = new Document("_id", 1);
        for (String path : keyPaths) {
            keyProjection.put(path, 1);
        }
        try (MongoCursor<Document> cursor = targetCollection.find(targetFilter).projection(keyProjection).batchSize(batchSize).iterator()) {
            while (cursor.hasNext()) {
                Document targetDocument = cursor.next();
                // A target document counts as target only when no source document had its key, so
                // every target whose key occurs among the source keys is left out, duplicates
                // included.
                if (!sourceKeys.contains(key(targetDocument, keyPaths))) {
                    result.getTargetOnly().add(targetDocument.get("_id"));
                }
            }
        }
    }

    /** The target documents that match a document of the batch, by key. */
    private static Map<Object, Document> findTargets(MongoCollection<Document> collection, Bson filter, Bson projection, List<String> keyPaths,
            List<Document> batch) {
        // The alternatives are OR-ed and the result is AND-ed with the side's filter, so a target
        // outside that filter never matches.
        List<Bson> alternatives = new ArrayList<>();
        // Matching on _id alone needs one $in over the batch's ids. Other keys need one AND of
        // conditions per source document: for example, keys [a, b.c] and the document {a: 1} give
        // a = 1 AND b.c does not exist.
        if (keyPaths.equals(List.of("_id"))) {
            List<Object> ids = new ArrayList<>();
            for (Document document : batch) {
                ids.add(document.get("_id"));
            }
            alternatives.add(Filters.in("_id", ids));
        } else {
            for (Document document : batch) {
                List<Bson> conditions = new ArrayList<>();
                for (String path : keyPaths) {
                    Object value = valueAt(document, path);
                    // A key field the source document lacks must also be absent on the target, so
                    // it becomes an $exists: false condition rather than an equality.
                    conditions.add(value == MISSING ? Filters.exists(path, false) : Filters.eq(path, value));
                }
                alternatives.add(Filters.and(conditions));
            }
        }
        Map<Object, Document> targets = new HashMap<>();
        for (Document document : collection.find(Filters.and(filter, Filters.or(alternatives))).projection(projection)) {
            // Targets are indexed by the same normalized key as the source documents, so Int32 1,
            // Int64 1 and Double 1.0 land on one key. When several targets share a key, the first
            // one returned wins.
            targets.putIfAbsent(key(document, keyPaths), document);
        }
        return targets;
    }

    /** The values of the key fields, with numbers of any type compared by value as MongoDB does. */
    private static Object key(Document document, List<String> keyPaths) {
        // The key is a list with one normalized value per path, keeping MISSING as the shared
        // marker. List equality and hash codes make it usable in a HashMap and a HashSet. For
        // example, {a: Long 1, b: {c: Double 2.5}} with paths [a, b.c] gives the BigDecimals [1,
        // 2.5].
        List<Object> key = new ArrayList<>();
        for (String path : keyPaths) {
            Object value = valueAt(document, path);
            key.add(value == MISSING ? MISSING : normalize(value));
        }
        return key;
    }

    private static Object normalize(Object value) {
        // stripTrailingZeros makes equal numbers into equal BigDecimals whatever their text.
        // Integer 5 gives "5" and Double 5.0 gives "5.0", both become 5 with scale 0, so equals
        // and hashCode agree.
        if (value instanceof Number) {
            BigDecimal number = toBigDecimal((Number) value);
            // A number whose text BigDecimal cannot read, such as Double NaN or Infinity, stays as
            // it is.
            return number == null ? value : number.stripTrailingZeros();
        }
        if (value instanceof Map) {
            // Embedded documents and arrays are normalized recursively. The LinkedHashMap keeps
            // the field order, but its equals ignores order.
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, normalize(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(normalize(element));
            }
            return list;
        }
        return value;
    }

    private static BigDecimal toBigDecimal(Number number) {
        try {
            // Going through toString keeps the short decimal text of a Double, so 0.1 stays 0.1.
            // new BigDecimal(double) would give the full binary expansion instead.
            return new BigDecimal(number.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value at the dotted path, or MISSING. */
    private static Object valueAt(Map<?, ?> document, String path) {
        Object current = document;
        // Each dot starts a new level, and arrays are not entered, so "items.0" on a list gives
        // MISSING. For {address: {city: "A"}}, "address.city" gives "A", while "address.zip" and
        // "address.city.x" give MISSING because "A" is no Map.
        for (String part : path.split("\\.")) {
            // containsKey tells a field set to null, which returns null, from an absent field,
            // which returns MISSING.
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) {
                return MISSING;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return current;
    }

    /** A copy of the document without the field at the dotted path. */
    private static Map<String, Object> without(Map<String, Object> document, String path) {
        // Only the maps along the path are copied, so the caller's document is left unchanged.
        // Nested values off the path are shared with the original.
        Map<String, Object> copy = new LinkedHashMap<>(document);
        int dot = path.indexOf('.');
        if (dot < 0) {
            copy.remove(path);
        } else {
            String head = path.substring(0, dot);
            Object child = copy.get(head);
            // When the path runs through a non-map value or an absent head, the copy is left as it
            // is.
            if (child instanceof Map) {
                copy.put(head, without((Map<String, Object>) child, path.substring(dot + 1)));
            }
        }
        return copy;
    }

    /** Whether two matched documents are equal in the fields the configuration compares. */
    static boolean documentsEqual(Map<String, Object> source, Map<String, Object> target, ComparisonConfig config) {
        // In SPECIFIC_FIELDS mode only the listed paths count. A path absent on both sides is
        // equal, because MISSING is identical to itself, and absent on one side is a difference.
        // An empty list makes every matched pair equal.
        if (config.getCompareMode() == CompareMode.SPECIFIC_FIELDS) {
            for (String path : config.getCompareFields().getPaths()) {
                if (!valuesEqual(valueAt(source, path), valueAt(target, path), config)) {
                    return false;
                }
            }
            return true;
        }
        // IGNORE_FIELDS strips each ignored path from both sides before the whole documents are
        // compared. Any other mode compares the whole documents as they are.
        if (config.getCompareMode() == CompareMode.IGNORE_FIELDS) {
            for (String path : config.getIgnoredFields().getPaths()) {
                source = without(source, path);
                target = without(target, path);
            }
        }
        return valuesEqual(source, target, config);
    }

    private static boolean valuesEqual(Object a, Object b, ComparisonConfig config) {
        // Identity covers MISSING on both sides and the same object. After this check, null or
        // MISSING on only one side is a difference.
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a == MISSING || b == MISSING) {
            return false;
        }
        // Numbers go through numbersEqual whatever their class, so an Integer and a Long can be
        // equal here while equals would say no.
        if (a instanceof Number && b instanceof Number) {
            return numbersEqual((Number) a, (Number) b, config);
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> left = (Map<?, ?>) a;
            Map<?, ?> right = (Map<?, ?>) b;
            // Equal sizes plus every left key being present on the right means the key sets are
            // the same. strictOrder additionally requires the same field order.
            if (left.size() != right.size()) {
                return false;
            }
            if (config.isStrictOrder() && !new ArrayList<>(left.keySet()).equals(new ArrayList<>(right.keySet()))) {
                return false;
            }
            for (Map.Entry<?, ?> entry : left.entrySet()) {
                if (!right.containsKey(entry.getKey()) || !valuesEqual(entry.getValue(), right.get(entry.getKey()), config)) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof List && b instanceof List) {
            List<?> left = (List<?>) a;
            List<?> right = new ArrayList<>((List<?>) b);
            if (left.size() != right.size()) {
                return false;
            }
            // Without the unordered option, arrays compare index by index.
            if (!config.isUnordered()) {
                for (int i = 0; i < left.size(); i++) {
                    if (!valuesEqual(left.get(i), right.get(i), config)) {
                        return false;
                    }
                }
                return true;
            }
            // For unordered arrays, each left element takes the first equal element of a copy of
            // the right list, which is then removed so it cannot be used twice. For example, [1,
            // 1, 2] vs [1, 2, 2]: the first 1 takes the right 1, the second finds only [2, 2]
            // left, so the arrays differ.
            for (Object element : left) {
                int found = -1;
                for (int i = 0; i < right.size() && found < 0; i++) {
                    if (valuesEqual(element, right.get(i), config)) {
                        found = i;
                    }
                }
                if (found < 0) {
                    return false;
                }
                right.remove(found);
            }
            return true;
        }
        // Any other values are compared by equals, including a number against a string or a map
        // against an array.
        return a.equals(b);
    }

    private static boolean numbersEqual(Number a, Number b, ComparisonConfig config) {
        // With strictTypes, an Integer never equals a Long or a Double, even with the same value.
        boolean sameType = a.getClass() == b.getClass();
        if (config.isStrictTypes() && !sameType) {
            return false;
        }
        double threshold = config.getThreshold();
        // The threshold is relative and applies only when at least one side is a Double. For
        // example, threshold 0.01 makes 100.0 and 100.5 equal, since 0.5 <= 0.01 × 100.5.
        if (threshold > 0 && (a instanceof Double || b instanceof Double)) {
            double x = a.doubleValue();
            double y = b.doubleValue();
            // x == y is checked first because equal infinities give NaN for x - y, which would
            // fail the tolerance test.
            return x == y || Math.abs(x - y) <= threshold * Math.max(Math.abs(x), Math.abs(y));
        }
        if (sameType) {
            return a.equals(b);
        }
        // Mixed classes compare by exact decimal value, so Integer 5 equals Long 5 and Double 5.0.
        // When either text cannot be read as a decimal, the values are compared as doubles.
        BigDecimal x = toBigDecimal(a);
        BigDecimal y = toBigDecimal(b);
        return x != null && y != null ? x.compareTo(y) == 0 : Double.compare(a.doubleValue(), b.doubleValue()) == 0;
    }

    private static MongoCollection<Document> collection(Connection3 connection, Namespace namespace) {
        return connection.getDatabase(namespace.getDatabaseName()).getCollection(namespace.getCollectionName());
    }

    private static Bson parse(String json) throws JsonParseException {
        return new JsonParser2().parse(json);
    }

    /**
     * The document with the given _id, with the projection of its side of the comparison; null
     * when there is none.
     */
    public Document findDocument(Connection3 connection, Namespace namespace, Object id) throws JsonParseException {
        // The namespace's projection applies here, so the document shown may lack fields that sync
        // still writes.
        return collection(connection, namespace).find(Filters.eq("_id", id)).projection(parse(namespace.getProjection())).first();
    }

    /**
     * Syncs the documents of the entry: makes the target side like the source side (toTarget) or
     * the other way round. A differing document is replaced, keeping its _id; a document found only
     * on the side synced from is copied, and one found only on the side synced to is deleted. The
     * whole document is written, whatever the projection.
     *
     * @throws IllegalStateException when a document needed has no _id or no longer exists
     */
    public void sync(Connection3 source, Connection3 target, DiffEntry entry, boolean toTarget) {
        // from is the side whose document is copied and to is the side written to. The entry's
        // source and target roles swap when syncing to the source.
        Connection3 from = toTarget ? source : target;
        Connection3 to = toTarget ? target : source;
        Namespace fromNamespace = toTarget ? entry.getSourceNamespace() : entry.getTargetNamespace();
        Namespace toNamespace = toTarget ? entry.getTargetNamespace() : entry.getSourceNamespace();
        Object fromId = toTarget ? entry.getSourceValue() : entry.getTargetValue();
        Object toId = toTarget ? entry.getTargetValue() : entry.getSourceValue();
        // An entry found only on the side written to has nothing to copy from, so its document is
        // deleted there.
        DiffType onlyOnOtherSide = toTarget ? DiffType.TARGET_ONLY : DiffType.SOURCE_ONLY;
        MongoCollection<Document> toCollection = collection(to, toNamespace);

        if (entry.getDiffType() == onlyOnOtherSide) {
            requireId(toId);
            toCollection.deleteOne(Filters.eq("_id", toId));
            return;
        }
        requireId(fromId);
        // The document is read again in full, without the projection, so fields hidden in the view
        // are written too.
        Document document = collection(from, fromNamespace).find(Filters.eq("_id", fromId)).first();
        if (document == null) {
            throw new IllegalStateException("The document with _id " + fromId + " no longer exists in " + fromNamespace);
        }
        // A differing pair may have different _id values when it was matched on other fields. The
        // copy takes the destination's _id so the existing document is replaced in place.
        // replaceOne without upsert changes nothing if that document is gone.
        if (entry.getDiffType() == DiffType.DIFFERING) {
            requireId(toId);
            document.put("_id", toId);
            toCollection.replaceOne(Filters.eq("_id", toId), document);
        } else {
            // A document found only on the side copied from is upserted under its own _id, so
            // repeating the sync replaces it rather than duplicating it.
            toCollection.replaceOne(Filters.eq("_id", fromId), document, new ReplaceOptions().upsert(true));
        }
    }

    private static void requireId(Object id) {
        if (id == null) {
            throw new IllegalStateException("The document has no _id (is it excluded by the projection?), so it cannot be synced");
        }
    }
}
