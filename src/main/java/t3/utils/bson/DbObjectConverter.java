/*
 * Turns driver objects into Document2 trees and back, and writes either as text. fromBson walks
 * the keys through toField, which recurses: lists become ArrayField, maps and BSON objects become
 * ArrayField2, and anything else becomes a DocumentField typed by typeOf. toDbObject and toValue
 * walk a tree the other way into BasicDBObject and BasicDBList values. An instance holds only its
 * format, which never changes. Every method that takes a format returns a new converter, so a
 * converter can be shared. export creates a JsonFormatter for the format on each call and copies
 * each field's text span into the record.
 */
package t3.utils.bson;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.DBRef;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BSONObject;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.DocConverter;
import app.utils.EditorOptions;
import app.utils.ExportRecord;
import app.utils.ExportTool;
import app.utils.JsonFormatter;
import app.utils.SerializationMode;
import app.utils.Span;
import t3.utils.bsonjson.RelaxedJsonFormatter;
import t3.utils.bsonjson.StandardJsonFormatter;
import t3.utils.bsonjson.StrictJsonFormatter;
import t3.utils.document.ArrayField;
import t3.utils.document.ArrayField2;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.ExportFormat;

/**
 * Converts between driver objects (DBObject, BSONObject) and document trees (Document2), and
 * writes either as text in an export format: mongo shell syntax (the default), mongoexport's
 * single-line JSON or simple multi-line JSON.
 */
public class DbObjectConverter implements DocConverter, ExportTool, EditorOptions {
   /**
    * Set once in the constructor; changing the format always means building another converter.
    */
   private final ExportFormat format;

   /**
    * The public constructor always gives mongo shell syntax.
    */
   public DbObjectConverter() {
      this(ExportFormat.JSON_MONGO_SHELL);
   }

   private DbObjectConverter(ExportFormat format) {
      this.format = format;
   }

   public static Document2 convert(DBObject object, String name) {
      return fromBson(object, name);
   }

   public static Document2 toDocument(DBObject object, String name) {
      return fromBson(object, name);
   }

   /**
    * A document with the given name holding the object's fields; sub-documents become object
    * fields and lists array fields. A null object gives an empty document.
    */
   public static Document2 fromBson(BSONObject object, String name) {
      Document2 document = new Document2();
      document.setName(name);
      if(object != null) {
         // Fields are added in the order that the object's keySet returns them.
         for(String key : object.keySet()) {
            document.addField(toField(key, object.get(key)));
         }
      }
      return document;
   }

   /**
    * The List test must come before the BSONObject test, because BasicDBList is both a List and a
    * DBObject. Otherwise an array would become an object with keys "0", "1" and so on. Elements
    * are named by their index, so a list [a, b] under "tags" gives an array "tags" holding fields
    * "0" and "1".
    */
   private static DocumentField toField(String name, Object value) {
      if(value instanceof List) {
         ArrayField array = new ArrayField(name);
         List<?> list = (List<?>) value;
         for(int i = 0; i < list.size(); ++i) {
            array.addElement(toField(String.valueOf(i), list.get(i)));
         }
         return array;
      }
      if(value instanceof BSONObject || value instanceof Map) {
         ArrayField2 object = new ArrayField2(name);
         // A BSONObject is read through toMap; any other Map is used as it is. Keys go through
         // String.valueOf, so a null key becomes the name "null".
         Map<?, ?> map = value instanceof BSONObject ? ((BSONObject) value).toMap() : (Map<?, ?>) value;
         for(Map.Entry<?, ?> entry : map.entrySet()) {
            object.addField(toField(String.valueOf(entry.getKey()), entry.getValue()));
         }
         return object;
      }
      // A leaf keeps the value unchanged; a null value gives a field of type NULL.
      return new DocumentField(name, typeOf(value), value);
   }

   /**
    * A Document2 is accepted where an ArrayField2 is expected, so the whole document converts like
    * an object field.
    */
   public static DBObject toDBObject(Document2 document) {
      return toDbObject(document);
   }

   /**
    * The object field as a BasicDBObject, or null for null.
    */
   public static DBObject toDbObject(ArrayField2 object) {
      if(object == null) {
         return null;
      }
      BasicDBObject result = new BasicDBObject();
      // Each field name becomes a key; when two fields share a name, the later put replaces the
      // earlier value.
      for(DocumentField field : object.getFields()) {
         result.put(field.getName(), toValue(field));
      }
      return result;
   }

   /**
    * The driver value of a field: a BasicDBObject for an object field, a BasicDBList for an array,
    * a CodeWScope for code with scope (which the DBObject encoder writes), else the value itself.
    */
   public static Object toValue(DocumentField field) {
      // Recursion mirrors toField. Element names are dropped in a list, so only their order
      // survives the trip back.
      if(field instanceof ArrayField2) {
         return toDbObject((ArrayField2) field);
      }
      if(field instanceof ArrayField) {
         BasicDBList list = new BasicDBList();
         for(DocumentField element : ((ArrayField) field).getElements()) {
            list.add(toValue(element));
         }
         return list;
      }
      // The scope is copied into a new BasicDBObject so that the CodeWScope carries a driver
      // object as its scope.
      if(field.getValue() instanceof CodeWithScope) {
         CodeWithScope code = (CodeWithScope) field.getValue();
         return new CodeWScope(code.getCode(), new BasicDBObject(code.getScope()));
      }
      return field.getValue();
   }

   /**
    * Instance form of typeOf, so callers reach the mapping through the converter.
    */
   public FieldType getFieldType(Object value) {
      return typeOf(value);
   }

   /**
    * The order of the tests matters: CodeWScope extends Code, so code with scope is tested before
    * plain Code. List is tested before BSONObject so that a BasicDBList reports ARRAY. Float
    * counts as NUMBER and Short or Byte as NUMBER_INT. A UUID counts as BINARY, and anything
    * unmatched gives UNKNOWN.
    */
   private static FieldType typeOf(Object value) {
      if(value == null) {
         return FieldType.NULL;
      } else if(value instanceof String || value instanceof Character) {
         return FieldType.STRING;
      } else if(value instanceof Double || value instanceof Float) {
         return FieldType.NUMBER;
      } else if(value instanceof Integer || value instanceof Short || value instanceof Byte) {
         return FieldType.NUMBER_INT;
      } else if(value instanceof Long) {
         return FieldType.NUMBER_LONG;
      } else if(value instanceof Decimal128) {
         return FieldType.NUMBER_DECIMAL;
      } else if(value instanceof ObjectId) {
         return FieldType.OBJECT_ID;
      } else if(value instanceof Boolean) {
         return FieldType.BOOLEAN;
      } else if(value instanceof Date) {
         return FieldType.DATE;
      } else if(value instanceof BSONTimestamp || value instanceof BsonTimestamp) {
         return FieldType.TIMESTAMP;
      } else if(value instanceof Binary || value instanceof byte[] || value instanceof UUID) {
         return FieldType.BINARY;
      } else if(value instanceof CodeWScope || value instanceof CodeWithScope) {
         return FieldType.CODE_WITH_SCOPE;
      } else if(value instanceof Code) {
         return FieldType.CODE;
      } else if(value instanceof Pattern || value instanceof BsonRegularExpression) {
         return FieldType.REGEX;
      } else if(value instanceof MinKey) {
         return FieldType.MIN_KEY;
      } else if(value instanceof MaxKey) {
         return FieldType.MAX_KEY;
      } else if(value instanceof Symbol) {
         return FieldType.SYMBOL;
      } else if(value instanceof BsonUndefined) {
         return FieldType.UNDEFINED;
      } else if(value instanceof DBRef || value instanceof BsonDbPointer) {
         return FieldType.DBREF;
      } else if(value instanceof List) {
         return FieldType.ARRAY;
      } else if(value instanceof BSONObject || value instanceof Map) {
         return FieldType.OBJECT;
      }
      return FieldType.UNKNOWN;
   }

   /**
    * writer and getFormatter return this same converter with its format unchanged.
    */
   public DbObjectConverter writer() {
      return this;
   }

   public DbObjectConverter getFormatter() {
      return this;
   }

   /**
    * format, withFormat, getExporter and forFormat all return a new converter in the given format
    * and leave this one as it was.
    */
   public DbObjectConverter format(ExportFormat format) {
      return new DbObjectConverter(format);
   }

   public DbObjectConverter withFormat(ExportFormat format) {
      return new DbObjectConverter(format);
   }

   /**
    * Multi-line mongo shell syntax.
    */
   public DbObjectConverter withIndentation() {
      // Ignores the current format; the result is always the shell-syntax converter.
      return new DbObjectConverter(ExportFormat.JSON_MONGO_SHELL);
   }

   @Override
   public DbObjectConverter getExporter(ExportFormat format) {
      return new DbObjectConverter(format);
   }

   @Override
   public DbObjectConverter forFormat(ExportFormat format) {
      return new DbObjectConverter(format);
   }

   /**
    * Every single-argument writing method uses SerializationMode.NONE.
    */
   public ExportRecord write(Object value) {
      return export(value, SerializationMode.NONE);
   }

   public ExportRecord convert(Object value) {
      return export(value, SerializationMode.NONE);
   }

   public ExportRecord format(Object value) {
      return export(value, SerializationMode.NONE);
   }

   @Override
   public ExportRecord export(Object value) {
      return export(value, SerializationMode.NONE);
   }

   /**
    * Writes the value in this converter's format. The record also gives, per field, the offsets
    * where its value starts and ends in the text.
    */
   @Override
   public ExportRecord export(Object value, SerializationMode mode) {
      // objectIndices maps each field key to an index into items, and each value is cast to
      // Integer. The Span at that index gives the offsets. For example, a key mapped to index 3,
      // whose span runs from 10 to 25, gets start 10 and end 25.
      ExportRecord record = formatterFor(format).format(value, mode);
      for(Object entry : record.objectIndices.entrySet()) {
         Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
         Span span = record.items.get((Integer) e.getValue());
         record.startOffsets.put(e.getKey(), span.begin);
         record.endOffsets.put(e.getKey(), span.end);
      }
      return record;
   }

   /**
    * mongoexport gets StandardJsonFormatter and simple multi-line gets RelaxedJsonFormatter. Every
    * other format, shell syntax included, gets StrictJsonFormatter(false).
    */
   private static JsonFormatter formatterFor(ExportFormat format) {
      switch(format) {
      case JSON_MONGOEXPORT:
         return new StandardJsonFormatter();
      case JSON_SIMPLE_MULTILINE:
         return new RelaxedJsonFormatter();
      default:
         return new StrictJsonFormatter(false);
      }
   }
}
