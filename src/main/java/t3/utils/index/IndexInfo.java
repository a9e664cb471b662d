package t3.utils.index;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.math3.util.Pair;
import org.bson.BSONObject;
import org.bson.Document;

import app.utils.CollationConverter;
import t3.utils.bson.DbObjectConverter;
import t3.utils.document.ArrayField2;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Implements Stateful through captureState; the IndexInfoState snapshot it returns can rebuild an
 * instance through createStorage.
 */
public final class IndexInfo implements Stateful {
   /**
    * Key-type names accepted by addField: only ASCENDING and DESCENDING become 1 and -1, and any
    * other string is stored as the key value itself.
    */
   public static final String ASCENDING = "ascending";
   public static final String DESCENDING = "descending";
   public static final String HASHED = "hashed";
   public static final String TEXT = "text";
   public static final String SPHERE_2D = "2dsphere";
   public static final String GEO_2D = "2d";
   public static final String GEO_HAYSTACK = "geoHaystack";
   /**
    * Option keys as they appear in the index descriptor; the methods below use the same strings as
    * literals.
    */
   public static final String NAME = "name";
   public static final String UNIQUE = "unique";
   public static final String SPARSE = "sparse";
   public static final String EXPIRE_AFTER_SECONDS = "expireAfterSeconds";
   public static final String BACKGROUND = "background";
   public static final String COLLATION = "collation";
   public static final String DEFAULT_LANGUAGE = "default_language";
   public static final String LANGUAGE_OVERRIDE = "language_override";
   public static final String TEXT_INDEX_VERSION = "textIndexVersion";
   public static final String WEIGHTS = "weights";
   public static final String MIN = "min";
   public static final String MAX = "max";
   public static final String BITS = "bits";
   public static final String SPHERE_INDEX_VERSION = "2dsphereIndexVersion";
   public static final String BUCKET_SIZE = "bucketSize";
   /**
    * Text-search language choices as code and display-name pairs; the last entry maps "none" to
    * itself.
    */
   public static final Pair[] LANGUAGES = new Pair[]{new Pair("da", "Danish"), new Pair("nl", "Dutch"), new Pair("en", "English"), new Pair("fi", "Finnish"), new Pair("fr", "French"), new Pair("de", "German"), new Pair("hu", "Hungarian"), new Pair("it", "Italian"), new Pair("nb", "Norwegian"), new Pair("pt", "Portuguese"), new Pair("ro", "Romanian"), new Pair("ru", "Russian"), new Pair("es", "Spanish"), new Pair("sv", "Swedish"), new Pair("tr", "Turkish"), new Pair("none", "none")};
   /**
    * Ordered index key, one field per indexed path, whose value is 1, -1 or a type string such as
    * "text".
    */
   private Document2 fields = new Document2();
   /**
    * All non-key descriptor entries, such as name, unique, weights and collation, kept apart from
    * the key so they can be edited and mapped to IndexOptions.
    */
   private Document2 options = new Document2();
   private static final String TYPE_NAME = "IndexInfo";

   /**
    * Returns an IndexInfo for the named index, or an empty one when no index in the collection has
    * that name; only the first match is used.
    */
   public static IndexInfo find(MongoClient m, String dbName, String collectionName, String indexName) {
      IndexInfo ii = new IndexInfo();
      // The legacy DB API returns each index as a DBObject descriptor that holds name, key and
      // options side by side.
      Iterator indexIterator = m.getDB(dbName).getCollection(collectionName).getIndexInfo().iterator();

      // The outer loop runs only once, because the return below ends it whether or not a match was
      // found.
      while(true) {
         while(indexIterator.hasNext()) {
            DBObject x = (DBObject)indexIterator.next();
            Object idxName = x.get("name");
            // Descriptors whose name is missing or is not a String are skipped.
            if (idxName instanceof String && indexName.equals(idxName)) {
               Document2 d = DbObjectConverter.fromBson(x, "");
               DocumentField ixdoc_key = d.getField("key");
               // The key's field list is edited in place, so the text expansion below changes the
               // same ArrayField2 that later becomes the key document.
               if (ixdoc_key instanceof ArrayField2) {
                  ArrayList fields = (ArrayList)((ArrayField2)ixdoc_key).getFields();
                  boolean foundText = false;

                  for(int i = 0; i < fields.size(); ++i) {
                     DocumentField f = (DocumentField)fields.get(i);
                     // A text index stores its key as an "_fts":"text" entry followed by "_ftsx";
                     // the loop notes the first entry and acts on the second.
                     if (f.getName().equals("_fts") && f.getValue().equals("text")) {
                        foundText = true;
                     } else if (foundText && f.getName().equals("_ftsx")) {
                        // a text index stores its fields as _fts/_ftsx; expand them from the weights
                        DocumentField ixdoc_weights = d.getField("weights");
                        if (ixdoc_weights instanceof ArrayField2) {
                           int d2 = 0;

                           // Each weight is inserted right after "_ftsx", in weight order, as a
                           // name:"text" field. For example, with key a:1, _fts, _ftsx and "_ftsx"
                           // at i=2, weights title and body go to positions 3 and 4.
                           for(Iterator weightIterator = ((ArrayField2)ixdoc_weights).getFields().iterator(); weightIterator.hasNext(); ++d2) {
                              DocumentField w = (DocumentField)weightIterator.next();
                              DocumentField x2 = new DocumentField(ixdoc_key, w.getName(), FieldType.STRING, "text");
                              fields.add(d2 + i + 1, x2);
                           }
                        }

                        // Removing index i first leaves "_fts" at i-1, which relies on it sitting
                        // directly before "_ftsx". Continuing the example, the key ends as a:1,
                        // title:"text", body:"text".
                        fields.remove(i);
                        fields.remove(i - 1);
                        break;
                     }
                  }

                  // The key is wrapped as its own document, so its fields keep the order they had
                  // after the expansion.
                  ii.setFields(new Document2((ArrayField2)ixdoc_key));
               }

               // The key entry is taken out so that options holds only non-key entries; if the key
               // was not an ArrayField2, the fields stay empty.
               if (ixdoc_key != null) {
                  d.removeField(ixdoc_key);
               }

               ii.setOptions(d);
               break;
            }
         }

         return ii;
      }
   }

   /**
    * Tries Stateful.instantiateSubordinate with empty Parameters first; only when that yields null
    * is the index read from the server and initialize called on the result.
    */
   public static IndexInfo getOrFind(MongoClient client, String dbName, String collName, String indexName) {
      Parameters h = new Parameters();
      IndexInfo ii = (IndexInfo)Stateful.instantiateSubordinate(IndexInfo.class, h);
      if (ii == null) {
         ii = find(client, dbName, collName, indexName);
         ii.initialize();
      }

      return ii;
   }

   /**
    * Same lookup as getOrFind, but it falls back to an empty IndexInfo that has no key fields or
    * options.
    */
   public static IndexInfo getDefault() {
      Parameters h = new Parameters();
      IndexInfo ii = (IndexInfo)Stateful.instantiateSubordinate(IndexInfo.class, h);
      if (ii == null) {
         ii = new IndexInfo();
         ii.initialize();
      }

      return ii;
   }

   public IndexInfo() {
   }

   IndexInfo(IndexInfoState state, Parameters h) {
      this();
      this.options = DbObjectConverter.fromBson(BasicDBObject.parse((String)state.get("docOptions")), "");
      this.fields = DbObjectConverter.fromBson(BasicDBObject.parse((String)state.get("docFields")), "");
   }

   public Document2 getFields2() {
      return this.fields;
   }

   /**
    * Replaces the key document as a whole, then persists through saveState.
    */
   public void setFields(Document2 fields) {
      this.fields = fields;
      this.saveState();
   }

   public Document2 getOptions() {
      return this.options;
   }

   public void setOptions(Document2 options) {
      this.options = options;
      this.saveState();
   }

   /**
    * Appends to the end of the key. For example, addField("age","descending") adds age:-1, while
    * addField("loc","2dsphere") adds loc:"2dsphere"; a null type throws at equals.
    */
   public void addField(String name, String type) {
      DocumentField x;
      if (type.equals("ascending")) {
         x = new DocumentField(name, FieldType.NUMBER_INT, new Integer(1));
      } else if (type.equals("descending")) {
         x = new DocumentField(name, FieldType.NUMBER_INT, new Integer(-1));
      } else {
         x = new DocumentField(name, FieldType.STRING, type);
      }

      this.fields.addField(x);
      this.saveState();
   }

   public boolean hasField(String name) {
      return this.fields.hasField(name);
   }

   public Collection getFieldList() {
      return this.fields.getFields();
   }

   /**
    * Matches by identity, not equals, so df must be the very object taken from getFieldList;
    * returns its 0-based position, or -1 if it is not there.
    */
   public int indexOfField(DocumentField df) {
      int i = 0;
      Iterator iterator = ((Collection)this.fields.getFields()).iterator();

      DocumentField dd;
      do {
         if (!iterator.hasNext()) {
            return -1;
         }

         dd = (DocumentField)iterator.next();
         if (dd == df) {
            return i;
         }

         ++i;
      } while(true);
   }

   /**
    * Same identity search over the weights list; returns -1 also when no weights are stored.
    */
   public int indexOfWeight(DocumentField df) {
      int i = 0;
      Iterator iterator = this.getWeightFields().iterator();

      DocumentField dd;
      do {
         if (!iterator.hasNext()) {
            return -1;
         }

         dd = (DocumentField)iterator.next();
         if (dd == df) {
            return i;
         }

         ++i;
      } while(true);
   }

   /**
    * Makes sure options holds a "weights" array, then appends fieldName with the value of its
    * first existing entry, or 1 if it has none.
    */
   public void setWeight(String fieldName) {
      DocumentField doc_weights = this.options.getField("weights");
      // A missing weights entry also reaches this branch, and null is then passed to removeField
      // before a fresh array is made.
      if (!(doc_weights instanceof ArrayField2)) {
         this.options.removeField(doc_weights);
         doc_weights = null;
      }

      if (doc_weights == null) {
         doc_weights = new ArrayField2("weights");
         this.options.addField(doc_weights);
      }

      // Default weight is 1; copying an existing entry's value means re-adding a field keeps its
      // weight.
      Object weight = 1;
      Iterator iterator = ((ArrayField2)doc_weights).getFields().iterator();

      while(iterator.hasNext()) {
         DocumentField df = (DocumentField)iterator.next();
         if (df.getName().equals(fieldName)) {
            weight = df.getValue();
            break;
         }
      }

      ((ArrayField2)doc_weights).addField(new DocumentField(fieldName, FieldType.NUMBER_INT, weight));
      this.saveState();
   }

   public boolean hasWeight(String fieldName) {
      DocumentField doc_weights = this.options.getField("weights");
      if (!(doc_weights instanceof ArrayField2)) {
         return false;
      } else {
         ArrayField2 af = (ArrayField2)doc_weights;
         return af.hasField(fieldName);
      }
   }

   /**
    * Removes the given entry object and drops the whole weights option once it is empty; does
    * nothing if no weights array is stored.
    */
   public void removeWeight(DocumentField df) {
      DocumentField doc_weights = this.options.getField("weights");
      if (!(doc_weights instanceof ArrayField2)) {
         return;
      }

      ArrayField2 afw = (ArrayField2)doc_weights;
      afw.removeField(df);
      this.removeEmptyWeights(afw);
      this.saveState();
   }

   /**
    * Same as removeWeight, but the entry is chosen by name instead of by object.
    */
   public void removeWeightField(String fieldName) {
      DocumentField doc_weights = this.options.getField("weights");
      if (!(doc_weights instanceof ArrayField2)) {
         return;
      }

      ArrayField2 afw = (ArrayField2)doc_weights;
      afw.removeFieldByName(fieldName);
      this.removeEmptyWeights(afw);
      this.saveState();
   }

   /**
    * An emptied weights array is removed from options, so no empty weights document is kept or
    * serialised.
    */
   private void removeEmptyWeights(ArrayField2 afw) {
      if (afw.getFields().size() == 0) {
         this.options.removeField(afw);
         this.saveState();
      }

   }

   /**
    * Returns the live weights list, so changes made through it alter options; without a weights
    * array it returns a new empty list that is not attached to anything.
    */
   public Collection getWeightFields() {
      DocumentField doc_weights = this.options.getField("weights");
      return (Collection)(doc_weights instanceof ArrayField2 ? ((ArrayField2)doc_weights).getFields() : new ArrayList());
   }

   /**
    * Swaps df with a neighbour: dir 128 moves it one place earlier, 1024 one place later, and any
    * other value or a df not in the key does nothing. A move past either end is ignored by
    * swapElements.
    */
   public void moveField(DocumentField df, int dir) {
      int i = this.indexOfField(df);
      if (i >= 0) {
         int j;
         if (dir == 128) {
            j = i - 1;
         } else {
            if (dir != 1024) {
               return;
            }

            j = i + 1;
         }

         swapElements((ArrayList)this.getFieldList(), i, j);
         this.saveState();
      }
   }

   /**
    * Same moves as moveField, applied to the weights list, which sets the order in which
    * toIndexOptions writes the weights.
    */
   public void moveWeight(DocumentField df, int dir) {
      int i = this.indexOfWeight(df);
      if (i >= 0) {
         int j;
         if (dir == 128) {
            j = i - 1;
         } else {
            if (dir != 1024) {
               return;
            }

            j = i + 1;
         }

         swapElements((ArrayList)this.getWeightFields(), i, j);
         this.saveState();
      }
   }

   /**
    * Swaps two positions using only add and remove. Trace for [A,B,C] with i=2 and j=0: x=A;
    * adding C at 0 gives [C,A,B,C]; removing 3 gives [C,A,B]; removing 1 gives [C,B]; adding A at
    * 2 gives [C,B,A].
    */
   private static void swapElements(List list, int i, int j) {
      int i1;
      int i2;
      if (i < j) {
         i1 = i;
         i2 = j;
      } else {
         i1 = j;
         i2 = i;
      }

      // Bounds are checked on the sorted pair, so moving before the first or after the last
      // element changes nothing.
      if (i1 >= 0) {
         if (i2 < list.size()) {
            Object x = list.get(i1);
            list.add(i1, list.get(i2));
            list.remove(i2 + 1);
            list.remove(i1 + 1);
            list.add(i2, x);
         }
      }
   }

   /**
    * Moves the key field at dfIndex to just before the field identical to before, or just after it
    * when insertAfter is set; nothing happens if before is not in the key. Trace for [A,B,C,D],
    * dfIndex 3, before B: adding at 1 gives [A,D,B,C,D], and the old copy, now at 4, is removed,
    * leaving [A,D,B,C].
    */
   public void insertFieldBefore(DocumentField before, int dfIndex, boolean insertAfter) {
      ArrayList d = (ArrayList)this.getFieldList();
      int k = -1;
      int sz = d.size();

      for(int k2 = 0; k2 < sz; ++k2) {
         if (d.get(k2) == before) {
            k = k2;
            break;
         }
      }

      if (k != -1) {
         if (insertAfter) {
            ++k;
         }

         d.add(k, (DocumentField)d.get(dfIndex));
         // When the source lay after the insertion point, the add shifted it right by one;
         // otherwise it stays at dfIndex. For example, moving A at 0 after C adds at 3, giving
         // [A,B,C,A,D], and removing 0 gives [B,C,A,D].
         if (dfIndex > k) {
            d.remove(dfIndex + 1);
         } else {
            d.remove(dfIndex);
         }

      }
   }

   /**
    * Arguments that are not a DocumentField are ignored and nothing is saved.
    */
   public void removeField(Object obj) {
      if (obj instanceof DocumentField) {
         this.fields.removeField((DocumentField)obj);
         this.saveState();
      }

   }

   public Object getName() {
      return this.options.getFieldValue("name");
   }

   /**
    * A null or blank name removes the option; otherwise an existing entry is reused and forced to
    * STRING type.
    */
   public void setName(String name) {
      if (name != null && !name.trim().isEmpty()) {
         DocumentField x = this.options.getField("name");
         if (x == null) {
            x = new DocumentField("name", FieldType.STRING);
            this.options.addField(x);
         }

         x.setType(FieldType.STRING);
         x.setValue(name);
         this.saveState();
      } else {
         this.options.removeFieldByName("name");
         this.saveState();
      }
   }

   public Object getUnique() {
      return this.options.getFieldValue("unique");
   }

   /**
    * Only true is stored: false and null both remove the option, so after this call it is either
    * true or absent.
    */
   public void setUnique(Boolean flag) {
      DocumentField x = this.options.getField("unique");
      if (flag != null && flag) {
         if (x == null) {
            this.options.addField(new DocumentField("unique", FieldType.BOOLEAN, flag));
         } else {
            x.setType(FieldType.BOOLEAN);
            x.setValue(flag);
         }
      } else {
         this.options.removeField(x);
      }

      this.saveState();
   }

   public Object getSparse() {
      return this.options.getFieldValue("sparse");
   }

   /**
    * Same true-only rule as setUnique.
    */
   public void setSparse(Boolean flag) {
      DocumentField x = this.options.getField("sparse");
      if (flag != null && flag) {
         if (x == null) {
            this.options.addField(new DocumentField("sparse", FieldType.BOOLEAN, flag));
         } else {
            x.setType(FieldType.BOOLEAN);
            x.setValue(flag);
         }
      } else {
         this.options.removeField(x);
      }

      this.saveState();
   }

   public Object getExpireAfterSeconds() {
      return this.options.getFieldValue("expireAfterSeconds");
   }

   /**
    * Stored as NUMBER_LONG, matching the Long cast in toIndexOptions; null removes the option.
    */
   public void setExpireAfterSeconds(Long num) {
      DocumentField x = this.options.getField("expireAfterSeconds");
      if (num == null) {
         this.options.removeField(x);
      } else if (x == null) {
         this.options.addField(new DocumentField("expireAfterSeconds", FieldType.NUMBER_LONG, num));
      } else {
         x.setType(FieldType.NUMBER_LONG);
         x.setValue(num);
      }

      this.saveState();
   }

   public Object getBackground() {
      return this.options.getFieldValue("background");
   }

   /**
    * Same true-only rule as setUnique.
    */
   public void setBackground(Boolean flag) {
      DocumentField x = this.options.getField("background");
      if (flag != null && flag) {
         if (x == null) {
            this.options.addField(new DocumentField("background", FieldType.BOOLEAN, flag));
         } else {
            x.setType(FieldType.BOOLEAN);
            x.setValue(flag);
         }
      } else {
         this.options.removeField(x);
      }

      this.saveState();
   }

   public Object getDefaultLanguage() {
      return this.options.getFieldValue("default_language");
   }

   /**
    * A null or blank language removes the option; otherwise it is stored as a string.
    */
   public void setDefaultLanguage(String lang) {
      DocumentField x = this.options.getField("default_language");
      if (lang != null && !lang.trim().isEmpty()) {
         if (x == null) {
            this.options.addField(new DocumentField("default_language", FieldType.STRING, lang));
         } else {
            x.setType(FieldType.STRING);
            x.setValue(lang);
         }
      } else {
         this.options.removeField(x);
      }

      this.saveState();
   }

   public Object getLanguageOverride() {
      return this.options.getFieldValue("language_override");
   }

   /**
    * Stores the name of the document field that carries a per-document language; a null or blank
    * name removes it.
    */
   public void setLanguageOverride(String fieldName) {
      DocumentField x = this.options.getField("language_override");
      if (fieldName != null && !fieldName.trim().isEmpty()) {
         if (x == null) {
            this.options.addField(new DocumentField("language_override", FieldType.STRING, fieldName));
         } else {
            x.setType(FieldType.STRING);
            x.setValue(fieldName);
         }
      } else {
         this.options.removeField(x);
      }

      this.saveState();
   }

   public Object getTextIndexVersion() {
      return this.options.getFieldValue("textIndexVersion");
   }

   /**
    * Null removes the option; any other value is stored as NUMBER_INT, matching the Integer cast
    * in toIndexOptions.
    */
   public void setTextIndexVersion(Integer num) {
      DocumentField x = this.options.getField("textIndexVersion");
      if (num == null) {
         this.options.removeField(x);
      } else if (x == null) {
         this.options.addField(new DocumentField("textIndexVersion", FieldType.NUMBER_INT, num));
      } else {
         x.setType(FieldType.NUMBER_INT);
         x.setValue(num);
      }

      this.saveState();
   }

   public Object getMin() {
      return this.options.getFieldValue("min");
   }

   /**
    * A new entry is always typed NUMBER, while an existing one becomes NUMBER for a Double and
    * UNKNOWN otherwise. toIndexOptions reads the value through toString into a Double, so Integer
    * -180 becomes -180.0.
    */
   public void setMin(Object num) {
      DocumentField x = this.options.getField("min");
      if (num == null) {
         this.options.removeField(x);
      } else if (x == null) {
         this.options.addField(new DocumentField("min", FieldType.NUMBER, num));
      } else if (num instanceof Double) {
         x.setType(FieldType.NUMBER);
         x.setValue(num);
      } else {
         x.setType(FieldType.UNKNOWN);
         x.setValue(num);
      }

      this.saveState();
   }

   public Object getMax() {
      return this.options.getFieldValue("max");
   }

   /**
    * Same typing and conversion rules as setMin.
    */
   public void setMax(Object num) {
      DocumentField x = this.options.getField("max");
      if (num == null) {
         this.options.removeField(x);
      } else if (x == null) {
         this.options.addField(new DocumentField("max", FieldType.NUMBER, num));
      } else if (num instanceof Double) {
         x.setType(FieldType.NUMBER);
         x.setValue(num);
      } else {
         x.setType(FieldType.UNKNOWN);
         x.setValue(num);
      }

      this.saveState();
   }

   public Object getBits() {
      return this.options.getFieldValue("bits");
   }

   /**
    * Typed NUMBER_INT for a new entry or an Integer, UNKNOWN otherwise; toIndexOptions casts the
    * stored value to Integer.
    */
   public void setBits(Object num) {
      DocumentField x = this.options.getField("bits");
      if (num == null) {
         this.options.removeField(x);
      } else if (x == null) {
         this.options.addField(new DocumentField("bits", FieldType.NUMBER_INT, num));
      } else if (num instanceof Integer) {
         x.setType(FieldType.NUMBER_INT);
         x.setValue(num);
      } else {
         x.setType(FieldType.UNKNOWN);
         x.setValue(num);
      }

      this.saveState();
   }

   public Object getSphereIndexVersion() {
      return this.options.getFieldValue("2dsphereIndexVersion");
   }

   /**
    * Null and the value 3 both remove the option; any other value is stored as NUMBER_INT.
    */
   public void setSphereIndexVersion(Integer num) {
      DocumentField x = this.options.getField("2dsphereIndexVersion");
      if (num == null) {
         this.options.removeField(x);
      } else if (num.equals(3)) {
         this.options.removeField(x);
      } else if (x == null) {
         this.options.addField(new DocumentField("2dsphereIndexVersion", FieldType.NUMBER_INT, num));
      } else {
         x.setType(FieldType.NUMBER_INT);
         x.setValue(num);
      }

      this.saveState();
   }

   public Object getBucketSize() {
      return this.options.getFieldValue("bucketSize");
   }

   /**
    * Typed like setBits, but toIndexOptions converts the value through toString to a Double, so
    * Integer 2 becomes 2.0.
    */
   public void setBucketSize(Object num) {
      DocumentField x = this.options.getField("bucketSize");
      if (num == null) {
         this.options.removeField(x);
      } else if (x == null) {
         this.options.addField(new DocumentField("bucketSize", FieldType.NUMBER_INT, num));
      } else if (num instanceof Integer) {
         x.setType(FieldType.NUMBER_INT);
         x.setValue(num);
      } else {
         x.setType(FieldType.UNKNOWN);
         x.setValue(num);
      }

      this.saveState();
   }

   /**
    * Casts the stored collation entry to ArrayField2 and converts it through a BasicDBObject with
    * CollationConverter; returns null when no collation is stored.
    */
   public Collation getCollation() {
      ArrayField2 collDoc = (ArrayField2)this.options.getField("collation");
      if (collDoc == null) {
         return null;
      } else {
         BasicDBObject x = (BasicDBObject)DbObjectConverter.toDbObject(collDoc);
         return CollationConverter.toCollation(x);
      }
   }

   /**
    * Converts the partialFilterExpression entry to a BasicDBObject; toIndexOptions accepts a null
    * or empty result.
    */
   private BasicDBObject getPartialFilter() {
      ArrayField2 partialFilter = (ArrayField2)this.options.getField("partialFilterExpression");
      return (BasicDBObject)DbObjectConverter.toDbObject(partialFilter);
   }

   /**
    * Replaces any stored collation with the BSON object in obj, rebuilt as an ArrayField2 named
    * "collation"; an empty Optional only removes it. A present value must be a BSONObject.
    */
   public void setCollation(Optional obj) {
      if (obj.isPresent()) {
         BSONObject bo = (BSONObject)obj.get();
         ArrayField2 st = new ArrayField2("collation");
         Document2 temp = DbObjectConverter.fromBson(bo, "collation");
         st.setValue(temp.getValue());
         this.options.removeFieldByName("collation");
         this.options.addField(st);
      } else {
         this.options.removeFieldByName("collation");
      }

   }

   /**
    * Copies each option that is present into a driver IndexOptions and leaves the rest at driver
    * defaults. Casts follow the setter types, while bucketSize, min and max go through toString
    * into a Double. The key fields are not part of the result.
    */
   public IndexOptions toIndexOptions() {
      IndexOptions indexOptions = new IndexOptions();
      if (this.getBackground() != null) {
         indexOptions.background((Boolean)this.getBackground());
      }

      if (this.getBits() != null) {
         indexOptions.bits((Integer)this.getBits());
      }

      if (this.getBucketSize() != null) {
         indexOptions.bucketSize(new Double(this.getBucketSize().toString()));
      }

      if (this.getCollation() != null) {
         indexOptions.collation(this.getCollation());
      }

      if (this.getDefaultLanguage() != null) {
         indexOptions.defaultLanguage((String)this.getDefaultLanguage());
      }

      if (this.getExpireAfterSeconds() != null) {
         indexOptions.expireAfter((Long)this.getExpireAfterSeconds(), TimeUnit.SECONDS);
      }

      if (this.getLanguageOverride() != null) {
         indexOptions.languageOverride((String)this.getLanguageOverride());
      }

      if (this.getMax() != null) {
         indexOptions.max(new Double(this.getMax().toString()));
      }

      if (this.getMin() != null) {
         indexOptions.min(new Double(this.getMin().toString()));
      }

      if (this.getName() != null) {
         indexOptions.name((String)this.getName());
      }

      BasicDBObject filter = this.getPartialFilter();
      // The partial filter is passed on only when it is present and non-empty.
      if (filter != null && !filter.isEmpty()) {
         indexOptions.partialFilterExpression(filter);
      }

      if (this.getSparse() != null) {
         indexOptions.sparse((Boolean)this.getSparse());
      }

      if (this.getSphereIndexVersion() != null) {
         indexOptions.sphereVersion((Integer)this.getSphereIndexVersion());
      }

      if (this.getTextIndexVersion() != null) {
         indexOptions.textVersion((Integer)this.getTextIndexVersion());
      }

      if (this.getUnique() != null) {
         indexOptions.unique((Boolean)this.getUnique());
      }

      // Weights go into a Document in list order, so entries title:2 and body:1 give {title: 2,
      // body: 1}.
      Collection weightCollection = this.getWeightFields();
      if (weightCollection != null && !weightCollection.isEmpty()) {
         Document weights = new Document();
         Iterator weightIterator = weightCollection.iterator();

         while(weightIterator.hasNext()) {
            DocumentField weightField = (DocumentField)weightIterator.next();
            weights.put(weightField.getName(), weightField.getValue());
         }

         indexOptions.weights(weights);
      }

      return indexOptions;
   }

   public static String getSubordinateStateKey() {
      return "indexInfo";
   }

   /**
    * Builds a snapshot holding options and key as JSON strings under docOptions and docFields, the
    * form the state constructor parses back.
    */
   public final IndexInfoState toDocument() {
      IndexInfoState i = new IndexInfoState();
      this.writeOptions(i);
      this.writeFields(i);
      return i;
   }

   private void writeOptions(IndexInfoState i) {
      String to = this.options.convert(new DbObjectConverter()).toString();
      i.set("docOptions", to);
   }

   private void writeFields(IndexInfoState i) {
      String fStr = this.fields.convert(new DbObjectConverter()).toString();
      i.set("docFields", fStr);
   }

   @Override
   public State captureState() {
      return this.toDocument();
   }
}
