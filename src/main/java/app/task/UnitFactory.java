package app.task;

import java.util.Map;

import t3.utils.export.units2.BsonImportUnit;
import t3.utils.export.units2.CollectionImportUnit;
import t3.utils.export.units2.ComparisonUnit;
import t3.utils.export.units2.CsvImportUnit;
import t3.utils.export.units2.JsonImportUnit;

/**
 * Builds the unit of a saved task from its map form, by the type the unit writes in it.
 */
public final class UnitFactory {

	private UnitFactory() {
	}

	/**
	 * @throws TaskException for an unknown type
	 */
	public static ExportUnit create(String type, Map map) {
		switch (type) {
			case "CollectionImportUnit":
				return CollectionImportUnit.fromMap(map);
			case "CSVImportUnit":
				return CsvImportUnit.fromMap(map);
			case "DCSUnit":
				return ComparisonUnit.fromMap(map);
			case "BSONImportUnit":
				return BsonImportUnit.fromMap(map);
			case "JSONImportUnit":
				return JsonImportUnit.fromMap(map);
			default:
				throw new TaskException("unknown unit type: " + type);
		}
	}

}
