package t3.utils.gridfs;

import java.util.Date;

import org.bson.BsonValue;
import org.bson.Document;

import com.mongodb.client.gridfs.model.GridFSFile;

/**
 * A file of a GridFS bucket as the GridFS tab lists it: its id, name, size, upload date and
 * content type (from the metadata, or the legacy top-level field).
 */
public class GridFsFile {
	private final BsonValue id;
	private final String name;
	private final long length;
	private final Date uploadDate;
	private final String contentType;

	public GridFsFile(BsonValue id, String name, long length, Date uploadDate, String contentType) {
		this.id = id;
		this.name = name == null ? "" : name;
		this.length = length;
		this.uploadDate = uploadDate;
		this.contentType = contentType == null ? "" : contentType;
	}

	@SuppressWarnings("deprecation")
	public static GridFsFile of(GridFSFile file) {
		Document metadata = file.getMetadata();
		String type = metadata != null && metadata.get("contentType") != null ? String.valueOf(metadata.get("contentType")) : null;
		if (type == null) {
			try {
				type = file.getContentType();
			} catch (RuntimeException e) {
				type = null;
			}
		}
		return new GridFsFile(file.getId(), file.getFilename(), file.getLength(), file.getUploadDate(), type);
	}

	public BsonValue getId() {
		return id;
	}

	/** The id as text: the hex of an ObjectId, else the value. */
	public String getIdText() {
		if (id == null) {
			return "";
		}
		return id.isObjectId() ? id.asObjectId().getValue().toHexString() : id.toString();
	}

	public String getName() {
		return name;
	}

	public long getLength() {
		return length;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public String getContentType() {
		return contentType;
	}

	@Override
	public String toString() {
		return name;
	}
}
