package t3.utils.bson;

import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.document.ArrayField;
import t3.utils.document.ArrayField2;
import t3.utils.document.ContainerField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;

public class DocumentConverter {
   /**
    * Field order follows getFields(). Nested objects and arrays convert recursively; every other
    * field, references included, keeps its stored value unchanged.
    */
   public static Document toDocument(ArrayField2 container) {
      Document document = new Document();
      Iterator i$ = container.getFields().iterator();

      while(i$.hasNext()) {
         DocumentField field = (DocumentField)i$.next();
         if(field.getType().equals(FieldType.OBJECT)) {
            document.append(field.getName(), toDocument((ArrayField2)field));
         } else if(field.getType().equals(FieldType.ARRAY)) {
            document.append(field.getName(), toList((ArrayField)field));
         } else {
            document.put(field.getName(), field.getValue());
         }
      }

      return document;
   }

   private static List toList(ArrayField array) {
      List list = new ArrayList();
      Iterator i$ = array.getElements().iterator();

      while(i$.hasNext()) {
         DocumentField element = (DocumentField)i$.next();
         if(element.getType().equals(FieldType.OBJECT)) {
            list.add(toDocument((ArrayField2)element));
         } else if(element.getType().equals(FieldType.ARRAY)) {
            list.add(toList((ArrayField)element));
         } else {
            list.add(element.getValue());
         }
      }

      return list;
   }

   /**
    * Null input returns null rather than an empty Document2. Example: {a: 1, b: {c: 2}} queues a
    * and b; a becomes a leaf on the root; b creates ArrayField2 "b", queues c and is added to the
    * root; c is then added to b.
    */
   public static Document2 toFields(Document document) throws IllegalArgumentException {
      if(document == null) {
         return null;
      } else {
         Document2 fields = new Document2();
         Queue queue = new LinkedList();
         enqueueDocumentFields(queue, document, fields);

         // Breadth-first: each entry is one child of an already created container
         while(!queue.isEmpty()) {
            processEntry((ConversionEntry)queue.poll(), queue);
         }

         return fields;
      }
   }

   /**
    * The field is built, and any children of a container are queued, before the field is attached
    * to its parent. Every parent therefore already exists when its queued children are processed.
    */
   private static void processEntry(ConversionEntry entry, Queue queue) throws IllegalArgumentException {
      String key = entry.key;
      Object child = getChild(entry.container, key);
      DocumentField field = createField(child, entry, queue);
      addToParent(field, entry.parent);
   }

   /**
    * List entries store their index as a decimal string, which is parsed back here; for example
    * key "2" reads list.get(2).
    */
   private static Object getChild(Object container, String key) throws IllegalArgumentException {
      Object child;
      if(isDocument(container)) {
         child = ((Document)container).get(key);
      } else {
         if(!isList(container)) {
            throw new IllegalArgumentException("Unknown container type encountered");
         }

         child = ((List)container).get(Integer.parseInt(key));
      }

      return child;
   }

   /**
    * Object and array values become empty container fields. Their children are only queued here
    * and get converted later, when their entries leave the queue.
    */
   private static DocumentField createField(Object value, ConversionEntry entry, Queue queue) throws IllegalArgumentException {
      ContainerField parent = entry.parent;
      String key = entry.key;
      DocumentField field = null;
      FieldType type = typeOf(value);
      if(type.equals(FieldType.UNKNOWN)) {
         throw new IllegalArgumentException("Illegal value type");
      } else {
         if(type.equals(FieldType.OBJECT)) {
            field = createObjectField((Document)value, key, queue);
         } else if(type.equals(FieldType.ARRAY)) {
            field = createArrayField((List)value, key, queue);
         } else {
            // A Document shaped like a reference is stored as a BsonDbPointer. DBRef and
            // BsonDbPointer values are also typed DBREF, but they are stored unchanged.
            if(type.equals(FieldType.DBREF) && isDocument(value)) {
               value = toDbPointer(value);
            }

            field = new DocumentField(parent, key, type, value);
         }

         return field;
      }
   }

   /**
    * Relies on isDbRef having accepted the document, so a key count of three means $ref, $id and
    * $db. Example: {$ref: "users", $id: ..., $db: "app"} gives the namespace "app.users"; with no
    * $db it is just "users".
    */
   private static BsonDbPointer toDbPointer(Object value) {
      Document document = (Document)value;
      String ref = document.getString("$ref");
      ObjectId id = document.getObjectId("$id");
      StringBuilder builder = new StringBuilder();
      if(document.keySet().size() == 3) {
         builder.append(document.getString("$db")).append('.').append(ref);
      } else {
         builder.append(ref);
      }

      return new BsonDbPointer(builder.toString(), id);
   }

   /**
    * Only ArrayField2 and ArrayField parents are accepted. Children are appended in the order
    * their entries leave the queue.
    */
   private static void addToParent(DocumentField field, ContainerField parent) throws IllegalArgumentException {
      if(parent instanceof ArrayField2) {
         ((ArrayField2)parent).addField(field);
      } else {
         // Any other ContainerField subtype aborts the whole conversion.
         if(!(parent instanceof ArrayField)) {
            throw new IllegalArgumentException("Invalid ContainerField (parent) encountered! " + parent.getName() + " class: " + parent.getClass());
         }

         ((ArrayField)parent).addElement(field);
      }

   }

   /**
    * Returns the object with no fields yet; they are added once its queued entries are processed.
    */
   private static ArrayField2 createObjectField(Document document, String key, Queue queue) {
      ArrayField2 object = new ArrayField2(key);
      enqueueDocumentFields(queue, document, object);
      return object;
   }

   /**
    * Elements are queued in index order, so they are appended to the array in that order.
    */
   private static ArrayField createArrayField(List list, String key, Queue queue) {
      ArrayField array = new ArrayField(key);
      enqueueListElements(list, array, queue);
      return array;
   }

   /**
    * Queues one entry per key, in the document's key order, and every entry targets the same
    * container.
    */
   private static void enqueueDocumentFields(Queue queue, Document document, ArrayField2 container) {
      document.keySet().forEach((key) -> {
         queue.add(new ConversionEntry(container, document, key));
      });
   }

   private static void enqueueListElements(List list, ArrayField parent, Queue queue) {
      for(int i = 0; i < list.size(); ++i) {
         queue.add(new ConversionEntry(parent, list, String.valueOf(i)));
      }

   }

   /**
    * The checks run in a fixed order and the first match wins. Strings and Characters are STRING;
    * reference-shaped Documents are DBREF before they can be OBJECT; Binary, byte[] and UUID all
    * map to BINARY; both timestamp classes map to TIMESTAMP. Anything not listed, such as a Float
    * or a Short, stays UNKNOWN, and createField rejects it.
    */
   private static FieldType typeOf(Object value) {
      FieldType type = FieldType.UNKNOWN;
      if(value == null) {
         type = FieldType.NULL;
      } else if(!(value instanceof String) && !(value instanceof Character)) {
         // This check has to come before isDocument, or reference-shaped documents would be
         // classified as plain objects.
         if(isDbRef(value)) {
            type = FieldType.DBREF;
         } else if(isDocument(value)) {
            type = FieldType.OBJECT;
         } else if(isList(value)) {
            type = FieldType.ARRAY;
         } else if(value instanceof Double) {
            type = FieldType.NUMBER;
         } else if(value instanceof Integer) {
            type = FieldType.NUMBER_INT;
         } else if(value instanceof Long) {
            type = FieldType.NUMBER_LONG;
         } else if(value instanceof Decimal128) {
            type = FieldType.NUMBER_DECIMAL;
         } else if(isObjectId(value)) {
            type = FieldType.OBJECT_ID;
         } else if(value instanceof Boolean) {
            type = FieldType.BOOLEAN;
         } else if(value instanceof Date) {
            type = FieldType.DATE;
         } else if(!(value instanceof BsonTimestamp) && !(value instanceof BSONTimestamp)) {
            if(!isBinary(value) && !isByteArray(value) && !(value instanceof UUID)) {
               // CodeWithScope is tested before Code, so a value is never classified as the more
               // general Code first.
               if(value instanceof CodeWithScope) {
                  type = FieldType.CODE_WITH_SCOPE;
               } else if(value instanceof Code) {
                  type = FieldType.CODE;
               } else if(!(value instanceof Pattern) && !(value instanceof BsonRegularExpression)) {
                  if(value instanceof MinKey) {
                     type = FieldType.MIN_KEY;
                  } else if(value instanceof MaxKey) {
                     type = FieldType.MAX_KEY;
                  } else if(value instanceof Symbol) {
                     type = FieldType.SYMBOL;
                  } else if(value instanceof BsonUndefined) {
                     type = FieldType.UNDEFINED;
                  }
               } else {
                  type = FieldType.REGEX;
               }
            } else {
               type = FieldType.BINARY;
            }
         } else {
            type = FieldType.TIMESTAMP;
         }
      } else {
         type = FieldType.STRING;
      }

      return type;
   }

   private static boolean isDocument(Object value) {
      return value instanceof Document;
   }

   private static boolean isList(Object value) {
      return value instanceof List;
   }

   private static boolean isByteArray(Object value) {
      return value instanceof byte[];
   }

   private static boolean isBinary(Object value) {
      return value instanceof Binary;
   }

   private static boolean isDbRef(Object value) {
      if(!(value instanceof BsonDbPointer) && !(value instanceof DBRef)) {
         // A document with $ref and an ObjectId $id, optionally with $db, counts as a reference
         if(isDocument(value)) {
            Document document = (Document)value;
            if(document.containsKey("$ref") && document.containsKey("$id") && isObjectId(document.get("$id"))) {
               // Example: {$ref, $id} qualifies, and so does {$ref, $id, $db}. {$ref, $id, x} does
               // not qualify and is converted as an ordinary OBJECT.
               return document.keySet().size() == 2 || document.keySet().size() == 3 && document.containsKey("$db");
            }
         }

         return false;
      } else {
         return true;
      }
   }

   private static boolean isObjectId(Object value) {
      return value instanceof ObjectId;
   }
}
