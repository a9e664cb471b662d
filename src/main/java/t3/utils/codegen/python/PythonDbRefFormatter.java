/*
 * Writes a DBRef as a Python DBRef(collection, id[, database]) call and registers its import. The
 * id goes through writeElement, and the writer's line number is read before the id is written to
 * decide the layout of everything after it.
 */
package t3.utils.codegen.python;

import com.mongodb.DBRef;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.codegen.BaseContainerFormatter;

class PythonDbRefFormatter extends BaseContainerFormatter
{
	public PythonDbRefFormatter(PythonValueWriter writer, Serializer builder)
	{
		super(writer, builder);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		DBRef ref = (DBRef)value;
		
		writer.requireLibrary("bson.dbref.DBRef");
		
		append(sb, "DBRef(");
		
		increaseIndent();
		
		append(sb, writer.quoteString(ref.getCollectionName()) + ", ");
		
		// If writing the id moved the writer past this line, the id spanned lines. In that case
		// the database name and the closing parenthesis each start on a new line instead of
		// trailing the id.
		int lineNumber = writer.getLineNumber();
		
		Object id = ref.getId();
		
		if (writer.needsNewLine(id))
			writer.newLine(sb);
			
		writeElement(id, sb, mode);
		
		if (ref.getDatabaseName() != null)
			append(sb, ", ");
		
		if (ref.getDatabaseName() != null)
		{
			if (writer.getLineNumber() > lineNumber)
				writer.newLine(sb);
				
			append(sb, writer.quoteString(ref.getDatabaseName()));
		}
		
		decreaseIndent();
		
		if (writer.getLineNumber() > lineNumber)
			writer.newLine(sb);
			
		append(sb, ")");
	}
	
	final PythonValueWriter writer;
}
