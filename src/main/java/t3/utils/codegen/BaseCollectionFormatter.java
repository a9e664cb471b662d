package t3.utils.codegen;

import t3.utils.bson.values.ValueList;
import t3.utils.bson.values.ValueTypeInfo;
import t3.utils.bsonjson.Serializer;

/**
 * A formatter of a document or list, whose parts (entries or elements) the type information gives.
 */
public abstract class BaseCollectionFormatter extends BaseContainerFormatter {
	private final ValueTypeInfo typeInfo;

	protected BaseCollectionFormatter(BaseValueWriter writer, Serializer builder, ValueTypeInfo typeInfo) {
		super(writer, builder);
		this.typeInfo = typeInfo;
	}

	protected ValueList toValueList(Object value) {
		return typeInfo.toValueList(value);
	}
}
