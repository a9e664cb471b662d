/*
 * The write side copies the store's map into a Properties object and stores it as UTF-8 text. The
 * read side loads such text and sets each key back through setProperty, which adds or overwrites
 * entries but never removes any entry already in the store.
 */
package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * Writes the entries of a property store as a properties text (UTF-8) and reads them back.
 */
public class PropertySerializer {
	private final boolean persistent;

	private PropertySerializer(boolean persistent) {
		this.persistent = persistent;
	}

	/**
	 * For stores without a file: writing gives an empty text.
	 */
	public static PropertySerializer createDefault() {
		return new PropertySerializer(false);
	}

	public static PropertySerializer createPersistent() {
		return new PropertySerializer(true);
	}

	public void write(PropertyStore store, OutputStream out) throws IOException {
		Properties properties = new Properties();
		if (persistent) {
			for (Object entry : store.toMap().entrySet()) {
				Map.Entry e = (Map.Entry) entry;
				// Properties rejects null keys and values, so such entries are dropped instead of
				// failing the whole write.
				if (e.getKey() != null && e.getValue() != null) {
					properties.setProperty(e.getKey().toString(), e.getValue().toString());
				}
			}
		}
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		properties.store(writer, null);
		// The writer is flushed but not closed, leaving the stream open for the caller.
		writer.flush();
	}

	public void read(PropertyStore store, InputStream in) throws IOException {
		Properties properties = new Properties();
		// The stream is not closed here, so the caller keeps ownership of it.
		properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String key : properties.stringPropertyNames()) {
			store.setProperty(key, properties.getProperty(key));
		}
	}
}
