package t3.utils.mapreduce;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.types.Code;

import app.utils.NamedThread;
import app.utils.ThrowingRunnable;
import t3.dataman.mapreduce.MapReduceJob;
import t3.utils.bson.shell.ast.ShellParser;
import t3.utils.bson2.JsonParser2;
import t3.utils.connman.Connection3;
import t3.utils.settings.AppSettings;

/**
 * Runs the map-reduce jobs of the editor on the server, each on a thread of its own, and reports
 * to the job; it also turns a job into script text and back.
 */
public class MapReduceRunner implements MapReduceContext {

   /**
    * Runs the map function of a preview with an emit that keeps every pair apart: each pair gets a
    * key of its own, so reduce is never called and the output holds what map emitted.
    */
   private static final String PREVIEW_MAP = "function() {\n"
         + "   var __doc = this, __n = 0;\n"
         + "   (function(__emit) {\n"
         + "      var emit = function(key, value) { __emit({ doc: __doc._id, n: __n++ }, { key: key, value: value }); };\n"
         + "      (%s).call(__doc);\n"
         + "   })(emit);\n"
         + "}";
   private static final String PREVIEW_REDUCE = "function(key, values) { return values[0]; }";

   /**
    * Runs the job with the output the parameters name (outAction, out, db, sharded, nonAtomic),
    * on the documents that query, sort and limit select, with finalize and scope when given.
    */
   public void runJob(Connection3 connection, String database, String collection, String map, String reduce,
         Map<String, Object> parameters, MapReduceJob job) {
      final BasicDBObject command = new BasicDBObject("mapReduce", collection)
            .append("map", new Code(map))
            .append("reduce", new Code(reduce))
            .append("out", outDocument(parameters));
      if(parameters.get("finalize") != null) {
         command.append("finalize", new Code(parameters.get("finalize").toString()));
      }
      start(job, () -> {
         appendInput(command, parameters);
         if(parameters.get("scope") != null) {
            command.append("scope", parse(parameters.get("scope")));
         }
         final DB db = connection.getDB(database);
         final CommandResult result = db.command(command);
         result.throwOnError();
         job.finish((DBObject) result.get("counts"), resultDocuments(connection, database, parameters, result));
      });
   }

   /**
    * Shows the input of the map function (the documents that query, sort and limit select) or,
    * with applyMap, the key and value pairs that the map function emits for them.
    */
   public void runPreview(Connection3 connection, String database, String collection, String map,
         Map<String, Object> parameters, MapReduceJob job, boolean applyMap) {
      start(job, () -> {
         final DB db = connection.getDB(database);
         if(!applyMap) {
            final BasicDBObject query = parameters.get("query") != null ? parse(parameters.get("query")) : new BasicDBObject();
            final DBCursor cursor = db.getCollection(collection).find(query);
            if(parameters.get("sort") != null) {
               cursor.sort(parse(parameters.get("sort")));
            }
            if(parameters.get("limit") instanceof Number) {
               cursor.limit(((Number) parameters.get("limit")).intValue());
            }
            final List<DBObject> documents = cursor.toArray();
            job.finish(new BasicDBObject("input", documents.size()).append("output", documents.size()), documents);
            return;
         }
         final BasicDBObject command = new BasicDBObject("mapReduce", collection)
               .append("map", new Code(String.format(PREVIEW_MAP, map)))
               .append("reduce", new Code(PREVIEW_REDUCE))
               .append("out", new BasicDBObject(OutputMode.INLINE.toString(), 1));
         appendInput(command, parameters);
         if(parameters.get("scope") != null) {
            command.append("scope", parse(parameters.get("scope")));
         }
         final CommandResult result = db.command(command);
         result.throwOnError();
         final List<DBObject> pairs = new ArrayList<>();
         for(Object item : (List<?>) result.get("results")) {
            final DBObject pair = (DBObject) ((DBObject) item).get("value");
            pairs.add(new BasicDBObject("_id", pair.get("key")).append("value", pair.get("value")));
         }
         job.finish((DBObject) result.get("counts"), pairs);
      });
   }

   /** The script text of a job: the options as a db.runCommand call, the other values as variables. */
   public String serialize(Map<String, Object> options, Map<String, Object> variables) {
      return new MapReduceScriptBuilder(this).buildScript(options, variables);
   }

   /** The options of the job in a script written by serialize (or a mapReduce call). */
   public Map<String, Object> deserialize(String script) {
      final MapReduceCallVisitor visitor = new MapReduceCallVisitor(this, script);
      ParseTreeWalker.DEFAULT.walk(visitor, new ShellParser(script).parseProgram().body());
      return visitor.getOptions();
   }

   private static void start(MapReduceJob job, ThrowingRunnable task) {
      job.start();
      new NamedThread(() -> {
         try {
            task.run();
         }
         catch(Throwable error) {
            job.fail(error);
         }
      }, "MapReduceRunner").start();
   }

   private static BasicDBObject outDocument(Map<String, Object> parameters) {
      final OutputMode mode = parameters.get("outAction") instanceof OutputMode ? (OutputMode) parameters.get("outAction") : OutputMode.INLINE;
      if(mode == OutputMode.INLINE) {
         return new BasicDBObject(mode.toString(), 1);
      }
      final BasicDBObject out = new BasicDBObject(mode.toString(), parameters.get("out"));
      if(parameters.get("db") != null) {
         out.append("db", parameters.get("db"));
      }
      if(parameters.get("sharded") != null) {
         out.append("sharded", parameters.get("sharded"));
      }
      if(parameters.get("nonAtomic") != null) {
         out.append("nonAtomic", parameters.get("nonAtomic"));
      }
      return out;
   }

   private static void appendInput(BasicDBObject command, Map<String, Object> parameters) throws Exception {
      if(parameters.get("query") != null) {
         command.append("query", parse(parameters.get("query")));
      }
      if(parameters.get("sort") != null) {
         command.append("sort", parse(parameters.get("sort")));
      }
      if(parameters.get("limit") instanceof Number) {
         command.append("limit", ((Number) parameters.get("limit")).intValue());
      }
   }

   /** The inline results, or the first page of the output collection. */
   private static List<DBObject> resultDocuments(Connection3 connection, String database, Map<String, Object> parameters,
         CommandResult result) {
      if(result.get("results") instanceof List) {
         final List<DBObject> documents = new ArrayList<>();
         ((List<?>) result.get("results")).forEach(item -> documents.add((DBObject) item));
         return documents;
      }
      final String outDatabase = parameters.get("db") != null ? parameters.get("db").toString() : database;
      return connection.getDB(outDatabase).getCollection(parameters.get("out").toString()).find()
            .limit(AppSettings.getInstance().getPageSize()).toArray();
   }

   /** A document option: a document as it is, or its JSON (or shell) text. */
   private static BasicDBObject parse(Object value) throws Exception {
      if(value instanceof BasicDBObject) {
         return (BasicDBObject) value;
      }
      return new JsonParser2().parse(value.toString());
   }
}
