package t3.utils.bsonjson;

/**
 * Base of the serializers of values that hold other values; each part is written through
 * valueSerializer, normally the dispatcher that picks the serializer by the part's class.
 */
public abstract class ContainerSerializer extends BaseSerializer {
	protected final Serializer valueSerializer;

	protected ContainerSerializer(Serializer valueSerializer) {
		this.valueSerializer = valueSerializer;
	}
}
