/*
 * Parses shell script text and extracts the single aggregation it must contain. getAggregation
 * parses the source and walks the tree with an AggregateCallVisitor, which calls back
 * addAggregation and addError. It then throws on syntax errors, on recorded errors, or unless
 * exactly one aggregation was found. toMongoAggregation turns that result into an AggregateQuery
 * from the enabled stages and the allowDiskUse and collation options. Each getAggregation call,
 * including the one inside toMongoAggregation, parses again into the same lists, so only the first
 * such call on an instance can succeed.
 */
package t3.dataman.aggregation;

import com.google.gson.Gson;
import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.CollationPanel;
import app.utils.StageTuple;
import app.utils.StringUtils3;
import t3.utils.bson2.JsonParser2;
import t3.utils.bson.shell.ast.ProgramContext;
import t3.utils.bson.shell.ast.ShellParser;
import t3.utils.json.JsonParseException;
import t3.utils.query.model.AggregateQuery;

/**
 * Parses a script expected to contain a single aggregation query
 */
public class AggregationScript {

    /**
     * Script text; the visitor's superclass is built with it, and parse hands it to the
     * ShellParser.
     */
    String source;
    private AggregateCallVisitor visitor;
    private List<AggregationRequest> aggregations = new ArrayList<>();
    private List<AggregationException> errors = new ArrayList<>();


    public AggregationScript(String script) {
        this.source = script;
        this.visitor = new AggregateCallVisitor(this);
    }

    private void parse() {
        final ShellParser parser = new ShellParser(source);
        ProgramContext program =parser.parseProgram();
        ParseTreeWalker.DEFAULT.walk(this.visitor, program.body());
    }

    private List<String> getSyntaxErrors() {
        return this.visitor.getErrors();
    }


    /**
     * Either key name may hold the disabled stages, and AggregateCallVisitor looks up both.
     */
    final static List<String> KEY_NAMES = Collections.unmodifiableList(
            Arrays.asList("__3tsoftwarelabs_disabled_aggregation_stages",
                    "__3t_MongoChef_disabled_aggregation_stages"
            ));
    /**
     * Same value as the first entry of KEY_NAMES; the visitor uses it in a log message.
     */
    public  final static String DISABLED_STAGES_KEY = "__3tsoftwarelabs_disabled_aggregation_stages";

    /**
     * Property names inside each disabled-stage object: the 1-based position and the stage object
     * itself.
     */
    public static final String STAGE_KEY = "stage";
    public static final String SOURCE_KEY = "source";

    /** add a reported error */
    final void addError(AggregationException e) {
        errors.add(e);
        Logger.debug(e);
    }

    /**
     * Matches a whole line that starts with at least one whitespace character followed by other
     * text; blank and unindented lines do not match, so they never set the minimum.
     */
    private static Pattern indentPattern = Pattern.compile("(\\s+)[^\\s].*");

    /** In a code block, finds the smallest leading whitespace among indented lines
     * and removes up to that many leading whitespace chars from every line */
    static String normalizeIndent(final String s) {
        // The input is trimmed first, so the first line's own indent never counts, and tabs become
        // four spaces before measuring.
        List<String> lineStrs = Arrays.asList(s.trim().split("\\n")).stream().map(line -> line.replace("\t", "    ")).collect(Collectors.toList());
        AtomicBoolean aFound = new AtomicBoolean(false); AtomicInteger smallestIdx = new AtomicInteger(Integer.MAX_VALUE);
        lineStrs.forEach((line) -> {
           Matcher m = indentPattern.matcher(line);
           if (m.matches()) {
               aFound.set(true);
               int l = StringUtils3.normalize(m.group(1)).length();
               int idx = Math.min(smallestIdx.get(), l);
               smallestIdx.set(idx);
           }
        });
        if (aFound.get()) {
            // Each line loses at most the minimum count of leading whitespace, and a line with
            // fewer loses all it has. For lines "{", "    a: 1,", "      b: 2" and "}" with
            // indents measured as 4 and 6, the minimum is 4 and the result is "{", "a: 1,", "  b:
            // 2" and "}".
            lineStrs = lineStrs.stream().map(line -> line.replaceFirst("^\\s{0,"+ smallestIdx.get() +"}","")).collect(Collectors.toList());
        }
        return lineStrs.stream().collect(Collectors.joining("\n"));
    }


    final void addAggregation(String collectionName, List<StageTuple> stages, Map options) {

        List<StageEntry> ss = new ArrayList<>(stages.size());
        for (int i = 0; i < stages.size(); i+=1) {
            StageTuple t = stages.get(i);
            // Positions are 1-based and follow list order after the disabled stages were inserted,
            // so a disabled stage carries the slot it was put back into.
            StageEntry e = StageEntry.create(i + 1, (String) t.first, (String) t.second, (Boolean) t.third, false);
            ss.add(e);
        }
        this.aggregations.add(new AggregationRequest(collectionName, ss, options));
    }



    /** Extract aggregation found in the script or report error */
    public AggregationRequest getAggregation() throws Exception {
        parse();
        Logger.debug("Aggregate script parsing finished:\nSyntax errors: {0}\nAggr errors: {1}\nAggrs: {2}",
                getSyntaxErrors(), errors, aggregations);
        if (getSyntaxErrors().size() > 0) {
            throw new Exception("Syntax errors on script:\n" + String.join("\n", getSyntaxErrors()));
        }
        if (errors.size() > 0) {
            // A single error is rethrown as it is; several are joined into one message, with the
            // first kept as the cause.
            if (errors.size() == 1) throw errors.get(0);
            else {
                String errMsgs = String.join("\n", errors.stream().map(Throwable::getMessage).collect(Collectors.toList()));
                throw new Exception("Multiple errors:\n" + errMsgs, errors.get(0));
            }
        }
        if (aggregations.size() < 1) throw new IllegalStateException("Script does not contain a valid aggregation query");
        if (aggregations.size() > 1) throw new IllegalStateException("Script should contain only one aggregation query");

        return this.aggregations.get(0);
    }

    /** Build MongoDB driver's aggregation from parsed AST */
    public AggregateQuery toMongoAggregation() throws Exception {
        AggregationRequest parsed = getAggregation();
        AggregateQuery query = AggregateQuery.create("", parsed.getCollectionName());
        JsonParser2 parser = new JsonParser2();
        for (StageEntry s: parsed.getPipeline()) {
            // Stages excluded from the pipeline are kept in the script but not run.
            if (!s.isEnabled()) continue;
            try {
                // Wrapping the spec as {spec: ...} lets any JSON value parse as a field, which is
                // read back with get("spec"). A stage whose spec fails to parse raises an error.
                DBObject doc = parser.parse("{spec:\n" + s.getSpecification() + "\n}");
                query.addStage(s.getOperator(), doc.get("spec"));
            } catch (JsonParseException e) {
                throw new Exception("Invalid specification for stage " + s.getOperator() + ": " + e.getMessage(), e);
            }
        }
        Map options = parsed.getOptions();
        AggregationOptions.Builder optionsBuilder = AggregationOptions.builder();
        if (options.containsKey("allowDiskUse")) {
            String allowDiskUse = StringUtils3.toStringOrEmpty(options.get("allowDiskUse"));
            // Boolean.parseBoolean gives true only for the text true in any letter case, so any
            // other value, including an empty string, sets allowDiskUse to false.
            optionsBuilder.allowDiskUse(Boolean.parseBoolean(allowDiskUse));
        }
        if (options.containsKey("collation")) {
            // The collation value is serialised to JSON with Gson and parsed back into a DBObject
            // before CollationPanel converts it to a driver collation.
            DBObject collation = BasicDBObject.parse(new Gson().toJson(options.get("collation")));
            optionsBuilder.collation(CollationPanel.toCollation(collation));
        }
        // Options that are absent from the map are not set on the builder.
        query.setOptions(optionsBuilder.build());
        return query;
    }

}
