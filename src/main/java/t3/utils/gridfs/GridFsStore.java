package t3.utils.gridfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;

import t3.utils.connman.Connection3;

/**
 * The files of one GridFS bucket of a database: list, upload, download, rename and delete.
 * The calls block; the GridFS tab makes them off the UI thread.
 */
public class GridFsStore {
	private final GridFSBucket bucket;
	private final String bucketName;

	public GridFsStore(Connection3 connection, String database, String bucketName) {
		this.bucketName = bucketName;
		this.bucket = GridFSBuckets.create(connection.getDatabase(database), bucketName);
	}

	public String getBucketName() {
		return bucketName;
	}

	public List<GridFsFile> list() {
		List<GridFsFile> files = new ArrayList<>();
		for (GridFSFile file : bucket.find()) {
			files.add(GridFsFile.of(file));
		}
		return files;
	}

	/**
	 * Stores the stream as a file of the name. With replace, the files that have the name already
	 * are deleted once the new one is stored.
	 */
	public GridFsFile upload(String name, InputStream content, String contentType, boolean replace) {
		List<GridFSFile> existing = new ArrayList<>();
		if (replace) {
			bucket.find(Filters.eq("filename", name)).into(existing);
		}
		GridFSUploadOptions options = new GridFSUploadOptions();
		if (contentType != null && !contentType.isEmpty()) {
			options.metadata(new Document("contentType", contentType));
		}
		org.bson.types.ObjectId id = bucket.uploadFromStream(name, content, options);
		for (GridFSFile old : existing) {
			bucket.delete(old.getId());
		}
		GridFSFile stored = bucket.find(Filters.eq("_id", id)).first();
		return stored == null ? null : GridFsFile.of(stored);
	}

	public void download(GridFsFile file, OutputStream target) {
		bucket.downloadToStream(file.getId(), target);
	}

	public void rename(GridFsFile file, String newName) {
		bucket.rename(file.getId(), newName);
	}

	public void delete(GridFsFile file) {
		bucket.delete(file.getId());
	}
}
