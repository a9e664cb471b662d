package t3.utils.gridfs;

import java.util.Comparator;
import java.util.Date;

/**
 * What the files of a GridFS bucket can be sorted by, with the order of each.
 */
public enum GridFsSortField {
	NAME(Comparator.comparing(GridFsFile::getName, String.CASE_INSENSITIVE_ORDER)),
	SIZE(Comparator.comparingLong(GridFsFile::getLength)),
	UPLOAD_DATE(Comparator.comparing(GridFsFile::getUploadDate, Comparator.nullsFirst(Comparator.<Date>naturalOrder()))),
	CONTENT_TYPE(Comparator.comparing(GridFsFile::getContentType, String.CASE_INSENSITIVE_ORDER)),
	ID(Comparator.comparing(GridFsFile::getIdText));

	private final Comparator<GridFsFile> comparator;

	GridFsSortField(Comparator<GridFsFile> comparator) {
		this.comparator = comparator;
	}

	public Comparator<GridFsFile> comparator(boolean ascending) {
		return ascending ? comparator : comparator.reversed();
	}
}
