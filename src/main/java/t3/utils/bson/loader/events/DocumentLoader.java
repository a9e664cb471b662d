package t3.utils.bson.loader.events;

/**
 * Loads documents in the background and tells its LoaderListeners when it is done.
 */
public interface DocumentLoader {
}
