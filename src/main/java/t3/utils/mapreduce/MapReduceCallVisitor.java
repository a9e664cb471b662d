/*
 * Collects mapReduce command options from a parsed shell script. visitCall inspects each call. For
 * db.runCommand it copies the object-literal argument into options; for a call where
 * getMapReduceArgument is non-null it stores that argument together with positional map and reduce
 * and an optional options object. getOptions merges the prefixed entries of the inherited
 * valuesByName with these options, resolves them, and flattens an out document into outAction and
 * out. Options build up in one shared map across visits, so a later call overwrites earlier keys.
 */
package t3.utils.mapreduce;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.antlr.v4.runtime.ParserRuleContext;
import org.pmw.tinylog.Logger;

import t3.utils.bson.shell.ast.ArgumentContext;
import t3.utils.bson.shell.ast.ArgumentList;
import t3.utils.bson.shell.ast.MemberExpression;
import t3.utils.bson.shell.ast.ObjectLiteralContext;
import t3.utils.bson.shell.ast.ValueCollector;

public class MapReduceCallVisitor extends ValueCollector {
   /**
    * Options taken straight from visited calls. getOptions merges them after the prefixed
    * variables, so on equal keys they override those variables.
    */
   protected Map options = new HashMap();
   final MapReduceContext context;

   public MapReduceCallVisitor(MapReduceContext context, String input) {
      super(input);
      this.context = context;
   }

   public Map getOptions() {
      Map collected = new HashMap();
      // Collected values are keyed with a known prefix, which is stripped here
      this.valuesByName.forEach((BiConsumer<String, ParserRuleContext>) (key, v) -> {
         // Keys without any known prefix are ignored, as are null or blank values.
         Optional prefix = MapReduceContext.OPTION_PREFIXES.stream().filter(key::startsWith).findAny();
         if(prefix.isPresent() && v != null && !v.toString().trim().isEmpty()) {
            // The builder writes these variables as quoted strings, so their text is unquoted.
            collected.put(key.substring(((String)prefix.get()).length()), this.unquote(this.literalValue(v)));
         }

      });
      // Direct options are applied second, overriding same-named variables; null or blank values
      // are skipped.
      this.options.forEach((key, v) -> {
         if(v != null && !v.toString().trim().isEmpty()) {
            collected.put(key, v);
         }

      });
      Map resolved = this.resolveMap(collected);
      if(resolved.containsKey("out")) {
         Object outValue = resolved.get("out");
         if(outValue instanceof Map) {
            Map outMap = (Map)outValue;
            resolved.remove("out");
            // An out document like { merge: "name" } becomes outAction plus out
            outMap.forEach((key, value) -> {
               String optKey = this.unquote(key);
               // Keys naming an OutputMode set outAction and store their value under out. Other
               // keys, such as db, are copied across under their unquoted name, so {merge: "x",
               // db: "y"} yields outAction MERGE, out "x" and db "y".
               if(OutputMode.fromString(optKey) != null) {
                  resolved.put("outAction", OutputMode.fromString(optKey));
                  optKey = "out";
               }

               resolved.put(optKey, value);
            });
         }
      }

      // out and db are unquoted whether they came as plain values or from the out document.
      if(resolved.containsKey("out")) {
         resolved.put("out", this.unquote(resolved.get("out")));
      }

      if(resolved.containsKey("db")) {
         resolved.put("db", this.unquote(resolved.get("db")));
      }

      return resolved;
   }

   @Override
   protected void visitCall(MemberExpression call) {
      super.visitCall(call);
      // runCommand takes one command document rather than positional arguments, so it is handled
      // separately.
      if(call.callee().getText().equals("db.runCommand")) {
         this.handleRunCommand(call);
      } else {
         Object argument = this.getMapReduceArgument(call);
         if(argument != null) {
            this.options.put("mapReduce", argument);
            List args = call.argumentList().arguments();
            int size = args.size();
            // Positional arguments: the first is map, the second reduce, and the third should be
            // an object literal of further options.
            if(size > 0) {
               this.options.put("map", this.argumentValue((ArgumentContext)args.get(0)));
            }

            if(size > 1) {
               this.options.put("reduce", this.argumentValue((ArgumentContext)args.get(1)));
            }

            if(size > 2) {
               if(((ArgumentContext)args.get(2)).getRuleContext() instanceof ObjectLiteralContext) {
                  this.options.putAll(this.objectToMap((ObjectLiteralContext)((ArgumentContext)args.get(2)).getRuleContext()));
               } else {
                  // A third argument that is not an object literal is logged, and its options are
                  // ignored.
                  Logger.error("was expecting object, got " + this.literalValue((ParserRuleContext) args.get(2)));
               }
            }
         }

      }
   }

   public Object getMapReduceArgument(MemberExpression call) {
      return this.stringArgOf(call, "mapReduce");
   }

   protected void handleRunCommand(MemberExpression call) {
      ArgumentList argumentList = call.argumentList();
      if(argumentList == null) {
         Logger.warn("db.mapReduce() - Empty call: " + this.literalValue((ParserRuleContext)call));
      } else {
         // Only the first argument is read.
         ArgumentContext argument = argumentList.argument(0);
         if(argument.getRuleContext() instanceof ObjectLiteralContext) {
            this.options.putAll(this.objectToMap((ObjectLiteralContext)argument.getRuleContext()));
            // If mapReduce and inputDB are still parse contexts, they are replaced by their
            // unquoted literal text so later steps see plain strings.
            Arrays.asList(new String[]{"mapReduce", "inputDB"}).forEach((key) -> {
               Object value = this.options.get(key);
               if(value instanceof ParserRuleContext) {
                  this.options.put(key, this.unquote(this.literalValue((ParserRuleContext)value)));
               }

            });
         } else {
            Logger.warn("Unexpected option in db.runCommand: object literal expected");
            Logger.warn(argument.getRuleContext().getClass());
         }

      }
   }
}
