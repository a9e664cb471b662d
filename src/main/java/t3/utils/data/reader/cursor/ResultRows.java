package t3.utils.data.reader.cursor;

import java.util.Iterator;

import org.apache.commons.math3.util.Pair;

import com.mongodb.DBObject;

import t3.utils.document.Document2;

/**
 * The rows of an open {@link ResultCursor}: each document as a document tree, paired with the
 * driver object it was read as.
 */
public interface ResultRows extends Iterator<Pair<Document2, DBObject>> {
}
