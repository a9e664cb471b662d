package t3.utils.codegen.ruby;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.bson.BsonNull;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.formatter.Formatter;
import t3.utils.bson.values.ValueTypes;
import t3.utils.codegen.BaseValueWriter;

class RubyValueWriter extends BaseValueWriter
{
	public RubyValueWriter(Formatter writer)
	{
		setWriter(writer);
		
		registerFormatter(ArrayList.class, new RubyArrayFormatter(this, this, ValueTypes.forClass(ArrayList.class)));
		
		registerFormatter(BasicDBList.class, new RubyArrayFormatter(this, this, ValueTypes.forClass(BasicDBList.class)));
				
		registerFormatter(BasicDBObject.class, new RubyDocumentFormatter(this, this, ValueTypes.forClass(BasicDBObject.class)));
		
		registerFormatter(Map.Entry.class,   new RubyEntryFormatter(this, this));
		registerFormatter(DBRef.class,       new RubyDbRefFormatter(this, this));
		registerFormatter(CodeWScope.class,  new RubyCodeWithScopeFormatter(this, this));
		
		registerFormatter(Pattern.class,     new RubyRegexFormatter(this, this));
		registerFormatter(ObjectId.class,    new RubyObjectIdFormatter(this));
		registerFormatter(Date.class,        new RubyDateFormatter(this));
		registerFormatter(BSONTimestamp.class, new RubyTimestampFormatter(this));
		registerFormatter(Binary.class,      new RubyBinaryFormatter(this));
		registerFormatter(MaxKey.class,      new RubyMaxKeyFormatter(this));
		registerFormatter(MinKey.class,      new RubyMinKeyFormatter(this));
		
		registerFormatter(Symbol.class,      new RubySymbolFormatter(this));
		registerFormatter(Decimal128.class,  new RubyDecimal128Formatter(this));
		registerFormatter(Integer.class,     new RubyIntegerFormatter(this));
		registerFormatter(Long.class,        new RubyInt64Formatter(this));
		registerFormatter(String.class,      new RubyStringFormatter(this));
		registerFormatter(Code.class,        new RubyCodeFormatter(this));
		registerFormatter(Double.class,      new RubyDoubleFormatter(this));
		registerFormatter(Boolean.class,     new RubyBooleanFormatter(this));
		registerFormatter(BsonNull.class,    new RubyNullFormatter(this));
		
		registerFormatter(null,              new RubyNullFormatter(this));
	}
	
	public static String toSymbolOrString(String string)
	{
		if (string.matches("^[A-Za-z_][A-Za-z0-9_]*$"))
			return ":" + string;
			
		return quoteString(string);
	}
	
  public static String quoteString(String input)
  {
  	return "\"" + escapeTranslator.translate(input) + "\"";
  }
  
  private static final CharSequenceTranslator escapeTranslator =
		new LookupTranslator(
			new String[][] {
				{ "\"", "\\\"" },
				{ "\\", "\\\\" },
				{ "#", "\\#" },
				{ "\u0007", "\\a" },
				{ "\b", "\\b" },
				{ "\t", "\\t" },
				{ "\n", "\\n" },
				{ "\u000b", "\\v" },
				{ "\f", "\\f" },
				{ "\r", "\\r" },
				{ "\u001b", "\\e" }
		}).with(new CharSequenceTranslator[] {
			new JavaUnicodeEscaper(32, 0x7f, false) {
				@Override
				protected String toUtf16Escape(int codepoint) {
					return "\\u{" + Integer.toHexString(codepoint) + "}";
				}
			}
		});
  
  static final SimpleDateFormat isoDateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
}
