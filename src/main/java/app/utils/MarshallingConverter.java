package app.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * An XStream converter for one class whose saved form has versions: each version number has its
 * {@link Marshaller}. Objects are written with the newest one and read with the one of the number
 * they were saved with.
 */
public abstract class MarshallingConverter implements Converter {

	private static final String VERSION = "version";

	private final Class type;
	private final TreeMap<Integer, Supplier<Marshaller>> marshallers = new TreeMap<>();

	protected MarshallingConverter(Class type) {
		this.type = type;
		populateConverters(marshallers);
	}

	/**
	 * Puts the marshaller supplier of each version number into the map.
	 */
	protected abstract void populateConverters(Map map);

	@Override
	public boolean canConvert(Class candidate) {
		return type.equals(candidate);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Map.Entry<Integer, Supplier<Marshaller>> newest = marshallers.lastEntry();
		writer.addAttribute(VERSION, newest.getKey().toString());
		newest.getValue().get().writeOptions(source, writer, context);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		String version = reader.getAttribute(VERSION);
		Supplier<Marshaller> supplier = version == null ? marshallers.lastEntry().getValue() : marshallers.get(Integer.valueOf(version));
		if (supplier == null) {
			throw new ConversionException("Unknown version " + version + " of " + type.getName());
		}
		Marshaller marshaller = supplier.get();
		Object result;
		try {
			result = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ConversionException("Cannot create " + type.getName(), e);
		}
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if (!marshaller.readOptions(result, reader.getNodeName(), reader, context)) {
				Logger.debug("Skipping unknown element {} of {}", reader.getNodeName(), type.getName());
			}
			reader.moveUp();
		}
		return result;
	}
}
