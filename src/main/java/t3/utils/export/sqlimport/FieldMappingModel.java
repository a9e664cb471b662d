package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.List;

/**
 * The column mappings of the SQL table being imported, in the order of its columns; the input of
 * the field table.
 */
public class FieldMappingModel {

	private final List<FieldMapping> rows;

	public FieldMappingModel(List<FieldMapping> rows) {
		this.rows = new ArrayList<>(rows);
	}

	public List<FieldMapping> getRows() {
		return rows;
	}

	/** The mappings as a saved import keeps them. */
	public List toMaps() {
		List maps = new ArrayList();
		for (FieldMapping row : rows) {
			maps.add(row.toMap());
		}
		return maps;
	}
}
