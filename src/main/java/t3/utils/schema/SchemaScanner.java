package t3.utils.schema;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import t3.utils.connman.Connection3;
import t3.utils.document.ArrayField;
import t3.utils.document.ArrayField2;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.settings.SchemaScanTarget;

/**
 * Scans a database table and reports the result.
 */
public abstract class SchemaScanner {
  public boolean done = true;

  public int depth;

  public SchemaScanner()
  {
    depth = 0;
  }

  /**
   * Scans a table and reports to the given callback.
   */
  public abstract void scan(Connection3 connection, String catalog,
    String table, boolean deep, ScanCallback callback,
    Collection docIds, int maxThreads,
    SchemaScanTarget options);

  public abstract void scan(Connection3 ap, String catalog,
    String table, int sampleSize, boolean deep, ScanListener listener);

  public void scan(Connection3 ap, String catalog, String table, int sampleSize,
    ScanListener listener)
  {
    scan(ap, catalog, table, sampleSize, false, listener);
  }

  public boolean isDone() {
    return done;
  }

  /**
   * Merges a collection of documents into a single document.
   * @param documents The documents to merge.
   * @param shallow If true, fields nested inside arrays are ignored.
   * @return The merged document
   */
  public static Document2 mergeAll(Collection<Document2> documents,
    boolean shallow)
  {
    Document2 result = new Document2();
    for(Document2 document : documents)
      mergeInto(result, document, shallow);
    return result;
  }

  /**
   * Merges a number of documents into a single document. Limits the number
   * of fields created by the merge.
   * @param documents The documents to merge.
   * @param shallow If true, fields nested inside arrays are ignored.
   * @param maxFields The merge stops once this many new fields have been
   * created.
   * @return The merged document.
   */
  public static Document2 mergeLimited(Collection<Document2> documents,
    boolean shallow, int maxFields)
  {
    Document2 result = new Document2();
    // One state is shared by every document, so the limit covers the whole merge rather than each
    // document.
    MergeState state = new MergeState();
    state.limit = maxFields;
    for(Document2 document : documents) {
      mergeInto(result, document, shallow, state);
      // mergeInto may return partway through a document, so stop before starting the next one.
      // With maxFields 3, the merge ends right after the third new node is created. With 0 or
      // less, the first new node already meets the limit.
      if(state.count >= state.limit)
        break;
    }
    return result;
  }

  public static void mergeInto(Document2 into, Document2 from, boolean shallow)
  {
    // Without a state, the number of created nodes is not limited.
    mergeInto(into, from, shallow, null);
  }

  /**
   * Performs the actual merging.
   * @param into The document to merge data into.
   * @param from The document to merge data from.
   * @param shallow If true, fields nested inside arrays are ignored.
   * @param state If not null, it is used to count the new fields created in
   * the merge. Once the count reaches or exceeds the limit in state, the
   * merge stops.
   */
  private static void mergeInto(Document2 into, Document2 from, boolean shallow,
    MergeState state)
  {
    /* Breadth-first traversal to stop search early when
       exceeding the limit. */
    LinkedList<DocumentField> fields = new LinkedList<>();
    for(DocumentField field : from.getFields())
      fields.addLast(field);

    while(!fields.isEmpty()) {
      // pop takes from the head and children are appended at the tail, so fields are handled level
      // by level.
      DocumentField field = fields.pop();
      List<String> path = java.util.Arrays.asList(field.getPath().split("\\."));
      /* Build path that leads to field being merged */
      ArrayField2 node = into;
      // Every missing node along the path from the root is created. A nested field queued later
      // therefore finds the nodes made for its parents.
      for(String name : path) {
        // An existing node at this name is assumed to be an ArrayField2; any other field type
        // fails the cast.
        if(node.hasField(name))
          node = (ArrayField2)node.getField(name);
        else {
          ArrayField2 newNode = new ArrayField2(node, name);
          node.addField(newNode);
          node = newNode;
          if(state != null) {
            state.count++;
            // Returns before this field's stats are recorded, so the last node created has no
            // FieldStats attachment.
            if(state.count >= state.limit)
              return;
          }
        }
      }

      /* Update field stats on new field or existing field */
      FieldStats stats = node.getAttachment(FieldStats.class, () -> new FieldStats());
      // One count per occurrence: a field seen with the same type in three documents ends with 3
      // for that type.
      stats.counts.compute(field.getType(), (k, v) -> (v == null) ? 1L : (1L + v));

      /* Add nested fields for processing */
      if(field instanceof ArrayField2) {
        // Object children are always descended into.
        for(DocumentField nestedField : ((ArrayField2)field).getFields())
          fields.addLast(nestedField);
      } else if(!shallow && (field instanceof ArrayField)) {
        // Array elements are descended into only when not shallow.
        for(DocumentField nestedField : ((ArrayField)field).getElements())
          fields.addLast(nestedField);
      }
    }
  }
}
