/*
 * Collects aggregate calls met while a parsed shell script is walked and passes each one to the
 * owning AggregationScript. visitCall reads the collection and accepts two call shapes: an array
 * of stage objects with an optional options object, or a plain list of stage objects. It turns
 * every stage into an enabled (operator, source) tuple. applyDisabledStages then puts back stages
 * stored under one of the script's disabled-stage keys. Results go to addAggregation, and any
 * failure goes to addError instead of propagating.
 */
package t3.dataman.aggregation;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.pmw.tinylog.Logger;

import app.utils.StageTuple;
import app.utils.StringUtils3;
import t3.utils.bson.shell.ast.AccessorProperty;
import t3.utils.bson.shell.ast.ArrayLiteralContext;
import t3.utils.bson.shell.ast.ContextUtil;
import t3.utils.bson.shell.ast.MemberExpression;
import t3.utils.bson.shell.ast.ObjectLiteralContext;
import t3.utils.bson.shell.ast.ValueCollector;

public class AggregateCallVisitor extends ValueCollector {

    /**
     * The owning script; its source string is what the superclass was built with, so context text
     * extracted here comes from that script.
     */
    final AggregationScript owner;

    AggregateCallVisitor(AggregationScript ast) {
        super(ast.source);
        this.owner = ast;
    }


    @Override
    protected void visitCall(MemberExpression expr) {

        // db.runCommand calls are skipped and add neither an aggregation nor an error.
        if (expr.callee().getText().equals("db.runCommand")) {
            Logger.warn("found a db.runCommand call(.) ignoring...");
            return;
        }



        String methodName = stringArgOf(expr, "aggregate");

        String collection = StringUtils3.toStringOrEmpty(methodName);


        // An empty collection string means the call is not handled, and nothing is recorded for
        // it.
        if (collection.isEmpty()) return;

        // One try covers all argument and stage checks, so a cast failure or rule violation
        // anywhere becomes an AggregationException for this collection.
        try {
            // extract params (args)
            List<?> params = ContextUtil.argsOfCall(expr).stream().map(this::unwrapExpression).collect(Collectors.toList());


            // extract stages / options
            List<ObjectLiteralContext> stages;
            Map options = Collections.emptyMap();

            // A call with no arguments still yields an aggregation, with no options and only the
            // stages that applyDisabledStages may add.
            if (params.isEmpty()) {

                Logger.debug("empty aggregate command");
                stages = Collections.emptyList();

            } else if (params.get(0) instanceof ArrayLiteralContext) {

                Logger.debug("db.{0}.aggregate( [array], <possible options>)", collection);
                if (!params.isEmpty() && params.size() > 1) {
                    try {
                        // Options come only from the second argument; any arguments after it are
                        // ignored with a warning.
                        options = objectToMap((ObjectLiteralContext) params.get(1));
                        Logger.debug("aggregate options found");
                    } catch (ClassCastException ex) {
                        throw new IllegalArgumentException("2nd argument (options) should be an object literal", ex);
                    }
                }
                // Array elements are unwrapped the same way as the call arguments before their
                // types are checked.
                List<?> pipeline = ContextUtil.paramsOf((ArrayLiteralContext)params.get(0)).stream().map(this::unwrapExpression).collect(Collectors.toList());
                try {
                    // The cast runs while collect drains the stream, which is still inside this
                    // try, so a non-object element is caught here.
                    stages = pipeline.stream().map(ObjectLiteralContext.class::cast).collect(Collectors.toList());
                } catch (ClassCastException ex) {
                    throw new IllegalArgumentException("all stages must be object literals", ex);
                }
                if (params.size() > 2) Logger.warn("db.{0}.aggregate([stages], {options}, more args): extra args ignored", collection);

            } else {

                // Without a leading array each argument is one stage, so aggregate({$match:{}},
                // {$limit:5}) gives two stages; a single non-object argument rejects the whole
                // call.
                if (!params.stream().allMatch(ObjectLiteralContext.class::isInstance)) throw new IllegalArgumentException("invalid aggregate call signature, wrong arguments");

                Logger.debug("db.{0}.aggregate({stage 1 obj}, {stage 2 obj}...", collection);

                stages = params.stream().map(ObjectLiteralContext.class::cast).collect(Collectors.toList());

            }

            if (stages == null) throw new NullPointerException("no stages found");
            // toStageValue rejects any stage object that does not have exactly one property, such
            // as {$match:{}, $limit:1}.
            List<StageTuple> stageEntries = stages.stream().map(ctx -> this.toStageValue(ctx, true)).collect(Collectors.toList());
            // Runs before addAggregation because addAggregation numbers stage positions from this
            // list, after the disabled stages have been inserted into it in place.
            this.applyDisabledStages(stageEntries);
            owner.addAggregation(collection, stageEntries, resolveMap(options));

        } catch (Exception e) {
            this.owner.addError(new AggregationException(this.owner, collection, e));
        }

    }

    /**
     * The unquoted property name becomes the operator, and the property's source text, re-indented
     * by normalizeIndent, becomes the specification.
     */
    protected StageTuple  toStageValue(ObjectLiteralContext ctx, boolean enabled) {
        List<AccessorProperty> stages = ContextUtil.accessorProperties(ctx, source);
        if (stages.size() != 1) throw new IllegalStateException("all stages should have exactly one element");
        AccessorProperty aStage = stages.get(0);
        String name = unquote(aStage.propertyName);
        String src = AggregationScript.normalizeIndent(aStage.source);
        return new StageTuple(name, src, enabled);
    }

    protected void applyDisabledStages(List<StageTuple> stages) {

        // Uses a context found for either recognised key; findAny does not say which one when both
        // exist. When neither exists, the pipeline is left as it is.
        Optional<?> found = AggregationScript.KEY_NAMES.stream().map(this::lookupContext).filter(Objects::nonNull).findAny();

        // nothing to do
        if (!found.isPresent()) return;
        ParserRuleContext opt = (ParserRuleContext) found.get();

        if (!(opt instanceof ArrayLiteralContext)) {
            Logger.debug("{0} is expected to be of type ArrayLiteralExpressionContext but is {1} Ignoring...\n{2}", AggregationScript.DISABLED_STAGES_KEY, opt.getClass(), ContextUtil.subSourceText(opt, source));
            return;
        }

        ArrayLiteralContext disabledOnes = (ArrayLiteralContext)opt;



        // disabled stages are object literals of format: { stage : <1-based index>, source : {...} }
        ContextUtil.paramsOf(disabledOnes).stream()
                .map(this::unwrapExpression)
                .filter(ObjectLiteralContext.class::isInstance)
                .map(ObjectLiteralContext.class::cast)
                .map(disabled ->
                {
                    // Keys are the raw property names. Collectors.toMap throws
                    // IllegalStateException on a repeated name, which escapes to visitCall and is
                    // recorded there as an error.
                    Map<String, Object> nvs =
                            ContextUtil.accessorProperties(disabled, source)
                                    .stream()
                                    .collect(Collectors.toMap(ap -> ap.propertyName, ap -> ap.accessor.valueExpression()))
                            ;
                    Logger.debug("Parsing disabled stage: {0}", ContextUtil.subSourceText((ParserRuleContext) nvs.get(AggregationScript.SOURCE_KEY), source));
                    return nvs;
                })
                .filter(disabled -> disabled.containsKey(AggregationScript.STAGE_KEY))
                .filter(disabled -> disabled.get(AggregationScript.SOURCE_KEY) instanceof ObjectLiteralContext)
                .forEach(disabled -> {

                    try {
                        // The 1-based stage value becomes an index floored at 0, so stage 3 gives
                        // 2 and stage 0 or -4 gives 0; a non-numeric value skips only this entry.
                        int index = Math.max(Integer.parseInt(ContextUtil.subSourceText((ParserRuleContext) disabled.get(AggregationScript.STAGE_KEY), source)) - 1, 0);
                        // Capping at the current size makes an out-of-range position append: with
                        // two stages, stage 10 gives min(2, 9) = 2. Entries are inserted in array
                        // order, and each insert shifts the stages after it.
                        stages.add(Math.min(stages.size(), index), this.toStageValue((ObjectLiteralContext) disabled.get(AggregationScript.SOURCE_KEY), false));
                    } catch (NumberFormatException e) {
                        Logger.debug("Error while parsing disabled stages, 'index' is not a parsable integer {0}", e);
                    }
                })
        ;
    }
}
