/*
 * Writes a mongo shell script for a mapReduce job from an options map and a variables map.
 * buildScript first drops variables the chosen output mode does not use, declares each remaining
 * variable as a quoted, prefixed var, and then appends the command. buildRunCommand works on a
 * copy of the options and removes each key as it is written, so whatever is left at the end goes
 * through the quoted catch-all. map, reduce, finalize and scope are declared as unquoted vars
 * ahead of the command, which refers to them by prefixed name.
 */
package t3.utils.mapreduce;

import com.google.common.base.Strings;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class MapReduceScriptBuilder {
   protected static final String TAB = "    ";
   /**
    * Platform line separator, used for every line break in the generated script.
    */
   protected final String lineSeparator;
   final MapReduceContext context;

   public MapReduceScriptBuilder(MapReduceContext context) {
      this.context = context;
      this.lineSeparator = System.getProperty("line.separator");
   }

   public String buildScript(Map options, Map variables) {
      StringBuilder script = new StringBuilder();
      script.append("// *** Acme Devtools, Query Bench: MapReduce Job ****" + this.lineSeparator + this.lineSeparator);

      // INLINE output drops the out, sharded and nonAtomic variables; REPLACE drops only
      // nonAtomic. The caller's variables map is changed in place.
      if(options != null && options.get("outAction") == OutputMode.INLINE) {
         variables.remove("out");
         variables.remove("sharded");
         variables.remove("nonAtomic");
      } else if(options != null && options.get("outAction") == OutputMode.REPLACE) {
         variables.remove("nonAtomic");
      }

      if(variables != null) {
         variables.forEach((name, value) -> {
            if(value != null) {
               // Every variable is declared quoted and escaped, whatever its type.
               script.append(this.variableDeclaration((String)name, value, true));
            }

         });
      }

      if(options != null) {
         script.append(this.buildRunCommand(options));
         script.append(this.lineSeparator);
      }

      return script.toString();
   }

   /**
    * A null value, or one whose text is empty, produces no text. Quoted values are
    * ECMAScript-escaped inside double quotes; unquoted ones are inserted verbatim. Example:
    * "reduce" with an unquoted function body gives a comment line, then a prefixed var assigned
    * that body, then a blank line.
    */
   protected String variableDeclaration(String name, Object value, boolean quoted) {
      if(value != null && !value.toString().isEmpty()) {
         StringBuilder builder = new StringBuilder();
         builder.append("// Variable for " + name + this.lineSeparator);
         builder.append("var ");
         builder.append(this.prefixedName(name));
         builder.append(" = ");
         if(quoted) {
            builder.append("\"");
            builder.append(StringEscapeUtils.escapeEcmaScript(value.toString()));
            builder.append("\";" + this.lineSeparator + this.lineSeparator);
         } else {
            builder.append(value);
            builder.append(";" + this.lineSeparator + this.lineSeparator);
         }

         return builder.toString();
      } else {
         return "";
      }
   }

   private String prefixedName(String name) {
      return "__acmedevtools_" + name;
   }

   public String buildRunCommand(Map options) {
      Map remaining = new HashMap(options);
      StringBuilder script = new StringBuilder();
      StringBuilder commandBody = new StringBuilder(this.lineSeparator);
      // Precondition: options must contain a non-null mapReduce value, since toString is called on
      // it directly.
      commandBody.append("    mapReduce: \"" + StringEscapeUtils.escapeEcmaScript(Strings.nullToEmpty(remaining.get("mapReduce").toString())) + "\"," + this.lineSeparator);
      remaining.remove("mapReduce");
      // Function-like options are declared as variables and referenced by name in the command
      Arrays.asList(new String[]{"map", "reduce", "finalize", "scope"}).forEach((key) -> {
         if(remaining.containsKey(key)) {
            script.append(this.variableDeclaration(key, remaining.get(key), false));
            commandBody.append(TAB + key + ": " + this.prefixedName(key) + "," + this.lineSeparator);
            remaining.remove(key);
         }

      });
      // The out value is built as a small document. INLINE maps its mode name to 1; any other mode
      // maps its name to the out collection name, with null written as empty.
      DBObject object = new BasicDBObject();
      OutputMode outAction = (OutputMode)remaining.get("outAction");
      if(outAction == OutputMode.INLINE) {
         object.put(OutputMode.INLINE.toString(), Integer.valueOf(1));
      } else if(outAction != null) {
         String outName = (String)remaining.get("out");
         object.put(outAction.toString(), Strings.nullToEmpty(outName));
      }

      if(remaining.containsKey("db")) {
         object.put("db", remaining.get("db").toString());
      }

      // sharded and nonAtomic are written only for MERGE and REDUCE. sharded is parsed from its
      // text, so "true" and true both give true and anything else gives false.
      if(outAction == OutputMode.MERGE || outAction == OutputMode.REDUCE) {
         Object sharded = remaining.get("sharded");
         if(sharded != null) {
            object.put("sharded", Boolean.valueOf(Boolean.parseBoolean(sharded.toString())));
         }

         Boolean nonAtomic = (Boolean)remaining.get("nonAtomic");
         if(nonAtomic != null) {
            object.put("nonAtomic", nonAtomic);
         }
      }

      // These keys are removed whether or not they were written, so none of them reaches the
      // quoted catch-all below.
      Arrays.asList(new String[]{"outAction", "db", "nonAtomic", "sharded"}).forEach((key) -> {
         remaining.remove(key);
      });
      // out is written even when no outAction was set, in which case the document is empty.
      commandBody.append(TAB + "out: " + object.toString() + "," + this.lineSeparator);
      remaining.remove("out");
      // query and sort are inserted as raw text, unquoted.
      Arrays.asList(new String[]{"query", "sort"}).forEach((key) -> {
         if(remaining.containsKey(key)) {
            commandBody.append(TAB + key + ": " + remaining.get(key) + "," + this.lineSeparator);
            remaining.remove(key);
         }

      });
      if(remaining.containsKey("limit")) {
         commandBody.append(TAB + "limit: " + remaining.get("limit").toString() + "," + this.lineSeparator);
         remaining.remove("limit");
      }

      // Any other option is written as a quoted string
      remaining.forEach((key, value) -> {
         commandBody.append(TAB + key + ": \"" + StringEscapeUtils.escapeEcmaScript(value.toString()) + "\"," + this.lineSeparator);
      });
      // The declarations for map, reduce, finalize and scope are already in script, so they come
      // before the command that refers to them.
      script.append("db.runCommand({ " + commandBody.toString() + " });");
      return script.toString();
   }
}
