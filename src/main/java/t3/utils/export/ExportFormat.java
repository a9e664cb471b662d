package t3.utils.export;

/**
 * The file formats that documents are written in. The JSON ones also choose how the JSON view and
 * the editors show documents.
 */
public enum ExportFormat {
	JSON_MONGO_SHELL(true, "mongo shell"),
	JSON_MONGOEXPORT(true, "mongoexport"),
	JSON_SIMPLE_MULTILINE(true, "simple multi-line JSON"),
	CSV(false, "CSV"),
	BSON_ARCHIVE(false, "BSON archive"),
	BSON_FOLDER(false, "BSON folder");

	public final boolean isJson;
	public final String userFriendlyString;

	ExportFormat(boolean isJson, String userFriendlyString) {
		this.isJson = isJson;
		this.userFriendlyString = userFriendlyString;
	}
}
