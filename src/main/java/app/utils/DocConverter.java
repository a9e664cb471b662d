package app.utils;

import t3.utils.export.ExportFormat;

/**
 * Turns documents into text for the views: getExporter picks the format, export writes one value.
 */
public interface DocConverter {
	DocConverter getExporter(ExportFormat format);

	ExportRecord export(Object element, SerializationMode mode);
}
