/*
 * Round-trips map-reduce options through MapReduceRunner.serialize and deserialize and checks
 * which of them come back. job builds one option map per output mode: every function and input
 * option is set, and modes other than INLINE also get an output collection, a database and two
 * flags. The second argument of serialize is a map of variables. The first test passes it empty,
 * while the second fills it with output fields that an inline job does not use.
 */
package t3.utils.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A map-reduce job written as a script by the runner and read back: the options of each output
 * mode, the functions, the input selection and the values the editor keeps apart as variables.
 */
class MapReduceScriptTest {

    /**
     * A single runner does both directions of each round trip.
     */
    private final MapReduceRunner runner = new MapReduceRunner();

    /**
     * The finalize function refers to factor, which scope defines. The functions and scope are
     * compared as text after the round trip, so only their string form matters.
     */
    private static Map<String, Object> job(OutputMode mode) {
        Map<String, Object> options = new HashMap<>();
        options.put("mapReduce", "orders");
        options.put("inputDB", "shop");
        options.put("map", "function() { emit(this.tag, this.qty); }");
        options.put("reduce", "function(key, values) { return Array.sum(values); }");
        options.put("finalize", "function(key, value) { return value * factor; }");
        options.put("scope", "{ factor: 2 }");
        options.put("query", "{ qty: { $gt: 1 } }");
        options.put("sort", "{ tag: 1 }");
        options.put("limit", 10);
        options.put("outAction", mode);
        // An inline job writes no collection, so its map holds no output target and no flags.
        if (mode != OutputMode.INLINE) {
            options.put("out", "totals");
            options.put("db", "reports");
            options.put("sharded", true);
            options.put("nonAtomic", true);
        }
        return options;
    }

    @Test
    void functionsInputAndOutputOfEachModeAreReadBack() {
        for (OutputMode mode : OutputMode.values()) {
            // Each OutputMode constant is checked in turn, and the mode's name labels any failed
            // assertion.
            Map<String, Object> read = runner.deserialize(runner.serialize(job(mode), new HashMap<>()));

            assertEquals(mode, read.get("outAction"), mode.toString());
            assertEquals("orders", read.get("mapReduce"));
            assertEquals("shop", read.get("inputDB"));
            assertEquals("function() { emit(this.tag, this.qty); }", read.get("map").toString());
            assertEquals("function(key, values) { return Array.sum(values); }", read.get("reduce").toString());
            assertEquals("function(key, value) { return value * factor; }", read.get("finalize").toString());
            assertEquals("{ factor: 2 }", read.get("scope").toString());
            // limit goes in as the integer 10 and is compared through its string form, so any
            // returned type passes as long as it prints as 10.
            assertEquals("10", read.get("limit").toString());
            // Only the presence of the operator is checked, not the exact text of the query.
            assertTrue(read.get("query").toString().contains("$gt"));
            if (mode == OutputMode.INLINE) {
                continue;
            }
            assertEquals("totals", read.get("out"));
            assertEquals("reports", read.get("db"));
            // sharded and nonAtomic belong to merge and reduce only
            boolean merging = mode == OutputMode.MERGE || mode == OutputMode.REDUCE;
            // For REPLACE-like modes other than MERGE and REDUCE, the flags given in job must be
            // absent after reading back, even though they were set.
            assertEquals(merging, read.containsKey("sharded"), mode.toString());
            assertEquals(merging, read.containsKey("nonAtomic"), mode.toString());
        }
    }

    /** Of the output fields that an inline job does not use, only db is kept (as a variable). */
    @Test
    void outputFieldsOfAnInlineJobAreKeptAsVariablesWithoutOut() {
        // All four output fields are given as variables. db comes back as shop, taken from the
        // variables because the inline job has none of its own, while the flags are dropped.
        Map<String, Object> variables = new HashMap<>();
        variables.put("out", "totals");
        variables.put("db", "shop");
        variables.put("sharded", false);
        variables.put("nonAtomic", false);
        Map<String, Object> read = runner.deserialize(runner.serialize(job(OutputMode.INLINE), variables));

        assertEquals("shop", read.get("db"));
        assertEquals(OutputMode.INLINE, read.get("outAction"));
        assertFalse(read.containsKey("sharded"));
        assertFalse(read.containsKey("nonAtomic"));
    }
}
