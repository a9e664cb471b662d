package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes the options of one object as child nodes and reads them back one node at a time, for one
 * version of a saved format (see {@link MarshallingConverter}).
 */
public interface Marshaller {

	void writeOptions(Object data, HierarchicalStreamWriter writer, MarshallingContext context);

	/**
	 * Reads the node the reader is on into the object.
	 *
	 * @return false when the node is not one of this format's
	 */
	boolean readOptions(Object data, String elementName, HierarchicalStreamReader reader, UnmarshallingContext context);
}
