package app.utils;

import java.io.InputStream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * Turns maps, lists and plain values into XML and back, for settings and state files. Only types
 * of the JDK, BSON and the application itself are read back.
 */
public final class XmlSerializer {
	private static final XStream XSTREAM = createXStream();

	private XmlSerializer() {
	}

	private static XStream createXStream() {
		XStream xstream = new XStream(new StaxDriver());
		xstream.allowTypesByWildcard(new String[] { "java.**", "org.bson.**", "com.mongodb.**", "t3.**", "app.**" });
		return xstream;
	}

	public static String toXML(Object value) {
		return XSTREAM.toXML(value);
	}

	public static Object fromXML(String xml) {
		return XSTREAM.fromXML(xml);
	}

	public static Object fromXML(InputStream stream) {
		return XSTREAM.fromXML(stream);
	}
}
