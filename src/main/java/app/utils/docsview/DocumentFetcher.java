package app.utils.docsview;

import com.mongodb.Cursor;
import com.mongodb.DBObject;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.bson.DbObjectConverter;
import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.collectionview.AppState;
import t3.utils.connman.Connection3;
import t3.utils.document.Document2;
import t3.utils.json.JsonParseException;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.CollectionSource;
import app.utils.QueryResultModel;

/**
 * Makes the jobs that read documents for the collection views: a page of a find, one document,
 * the next documents of an open cursor, and a count. The query text is parsed when the job is
 * made, so that a parse error reaches the caller at once.
 */
public class DocumentFetcher {

	/** A page of the find, from result position pageIndex; -1 reads the last page. */
	public FetchJob createFindJob(Connection3 connection, String database, String collection, String query, String projection,
			String sort, int skip, int limit, int pageIndex, int pageSize, AppState receiver) throws JsonParseException {
		CollectionQuery source = CollectionQuery.forCollection(connection, database, collection).withQuery(query, projection)
				.withSort(sort).withSkip(skip).withLimit(limit);
		return readJob(source, receiver, model -> {
			int start = pageIndex;
			if (start < 0) {
				start = (int) Math.max(0, source.getSize() - pageSize);
			}
			Cursor cursor = source.open(start, 0);
			readInto(model, cursor, start, pageSize, source);
		});
	}

	/** The first document the filter finds. */
	public FetchJob createFindOneJob(Connection3 connection, String database, String collection, String query, String projection,
			AppState receiver) throws JsonParseException {
		CollectionQuery source = CollectionQuery.forCollection(connection, database, collection).withQuery(query, projection)
				.withLimit(1);
		return readJob(source, receiver, model -> readInto(model, source.open(0, 1), 0, 1, source));
	}

	/** Reads the documents from cached on of the page at pageIndex from the open cursor of source. */
	public FetchJob createFetchMoreJob(Connection3 connection, CollectionSource source, int pageIndex, int end, int cached,
			AppState receiver) {
		if (source == null || !source.hasCursor()) {
			return null;
		}
		return readJob(source, receiver, model -> readInto(model, source.getCursor(), pageIndex + cached, end - pageIndex, source));
	}

	/** Counts the documents the filter finds, with skip and limit applied. */
	public FetchJob createQueryJob(Connection3 connection, String database, String collection, String query, int skip, int limit,
			AppState receiver, app.utils.ErrorConsumer parseErrorHandler) throws JsonParseException {
		CollectionQuery source = CollectionQuery.forCollection(connection, database, collection).withQuery(query, null)
				.withSkip(skip).withLimit(limit);
		long[] count = new long[1];
		ActionTask task = new ActionTask() {
			@Override
			public void execute() {
				count[0] = source.getSize();
			}
		};
		return new FetchJob(task, job -> new CallbackTask() {
			@Override
			public void run() {
				if (receiver.isDisposed() || job.isCancelled()) {
					return;
				}
				if (hasError()) {
					receiver.onJobFailed("Count Documents", getException());
				} else {
					receiver.showCount(count[0]);
				}
				receiver.onJobFinished();
			}
		});
	}

	/** Reads up to count documents from the cursor, which is closed once it has no more. */
	private static void readInto(QueryResultModel model, Cursor cursor, int offset, int count, CollectionSource source) {
		List<Document2> documents = new ArrayList<>();
		while (documents.size() < count && cursor.hasNext()) {
			DBObject next = cursor.next();
			documents.add(DbObjectConverter.convert(next, ""));
		}
		if (!cursor.hasNext()) {
			source.close();
		}
		model.setOffset(offset);
		model.addDocuments(documents);
	}

	private FetchJob readJob(CollectionSource source, AppState receiver, Consumer<QueryResultModel> read) {
		QueryResultModel model = new QueryResultModel(source);
		ActionTask task = new ActionTask() {
			@Override
			public void execute() {
				Instant start = Instant.now();
				read.accept(model);
				model.setDuration(Duration.between(start, Instant.now()));
			}
		};
		return new FetchJob(task, job -> new CallbackTask() {
			@Override
			public void run() {
				if (receiver.isDisposed()) {
					source.close();
					return;
				}
				if (hasError()) {
					receiver.onJobFailed("Run Query", getException());
				} else if (!job.isCancelled()) {
					model.setSelection(job);
					model.setConnection(source.getConnection());
					receiver.onResult(model, !source.hasCursor());
				}
				receiver.onJobFinished();
			}
		});
	}

	// ---------------------------------------------------------------- jobs of a documents view

	/** Counts the documents of the query; the view shows the count in its status. */
	public static FetchJob createJob(CollectionSource source, BaseDocsView view, app.utils.ErrorHandler errorHandler) {
		if (source == null) {
			return null;
		}
		long[] count = new long[1];
		ActionTask task = new ActionTask() {
			@Override
			public void execute() {
				count[0] = source.getSize();
			}
		};
		return new FetchJob(task, job -> new CallbackTask() {
			@Override
			public void run() {
				view.finishJob(job);
				if (view.isDisposed() || job.isCancelled()) {
					return;
				}
				if (hasError()) {
					if (errorHandler != null) {
						errorHandler.handleError("Count Documents", getException());
					} else {
						view.showError("Count Documents", null, getException());
					}
				} else {
					view.setStatus("Count: " + count[0] + " documents", false, false);
				}
			}
		});
	}

	/** A page of pageSize documents of the query from position skip; -1 reads the last page. */
	public static FetchJob fetchPage(Connection3 connection, CollectionSource source, int pageSize, int skip, BaseDocsView view) {
		source.close();
		return viewJob(source, view, model -> {
			int start = skip;
			if (start < 0) {
				start = (int) Math.max(0, source.getSize() - pageSize);
			}
			readInto(model, source.open(start, 0), start, pageSize, source);
		});
	}

	/**
	 * The documents still missing from the page at pageIndex, of which cached are read: they are
	 * read from the open cursor of the query, up to position end. Null when the cursor is closed.
	 */
	public static FetchJob fetchRange(Connection3 connection, CollectionSource source, int pageIndex, int end, int cached,
			BaseDocsView view) {
		if (source == null || !source.hasCursor()) {
			return null;
		}
		return viewJob(source, view, model -> readInto(model, source.getCursor(), pageIndex + cached, end - pageIndex, source));
	}

	private static FetchJob viewJob(CollectionSource source, BaseDocsView view, Consumer<QueryResultModel> read) {
		QueryResultModel model = new QueryResultModel(source);
		Duration[] took = new Duration[1];
		ActionTask task = new ActionTask() {
			@Override
			public void execute() {
				Instant start = Instant.now();
				read.accept(model);
				took[0] = Duration.between(start, Instant.now());
				model.setDuration(took[0]);
			}
		};
		return new FetchJob(task, job -> new CallbackTask() {
			@Override
			public void run() {
				view.finishJob(job);
				if (view.isDisposed() || job.isCancelled()) {
					return;
				}
				if (hasError()) {
					view.showFailure(model, getException());
				} else {
					model.setSelection(job);
					model.setConnection(source.getConnection());
					view.setDuration(took[0]);
					view.applyDocument(model, false);
				}
			}
		});
	}
}
