/*
 * Writes nil for every value. RubyValueWriter registers this formatter both for BsonNull and for
 * the null class key.
 */
package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class RubyNullFormatter extends BaseSerializer
{
	RubyNullFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		append(sb, "nil");
	}
	
	final RubyValueWriter writer;
}
