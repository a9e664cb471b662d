package t3.utils.bson.loader.events;

/**
 * Told when a DocumentLoader has loaded its documents, was cleared, or failed.
 */
public interface LoaderListener {
	void onLoaded(DocumentLoader sender);

	void onCleared(DocumentLoader sender);

	void onError(DocumentLoader sender, Throwable error);
}
