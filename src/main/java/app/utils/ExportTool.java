package app.utils;

import t3.utils.export.ExportFormat;

/**
 * Writes documents as text in a chosen format: forFormat picks it, export writes one value.
 */
public interface ExportTool {
	ExportTool forFormat(ExportFormat format);

	ExportRecord export(Object element);
}
