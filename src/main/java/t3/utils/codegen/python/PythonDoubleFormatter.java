/*
 * Writes a Double as Python source, using float("nan"), float("inf") or float("-inf") for values
 * that have no literal.
 */
package t3.utils.codegen.python;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonDoubleFormatter extends BaseSerializer
{
	PythonDoubleFormatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Double d = (Double)value;
		
		// In a sort clause the value is truncated toward zero and written as an integer: -1.0
		// gives "-1", and 1.9 gives "1".
		if (mode == SerializationMode.SORT_CLAUSE)
			append(sb, String.format("%d", d.intValue()));
		else
		if (d.isNaN())
			append(sb, "float(\"nan\")");
		else
		if (d.isInfinite())
			append(sb, "float(\"" + (d.doubleValue() > 0 ? "inf" : "-inf") + "\")");
		else
			append(sb, d.toString());
	}
	
	final PythonValueWriter writer;
}
