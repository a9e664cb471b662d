package t3.utils.settings;

/**
 * The shared store of small UI properties (dialog choices and the like), kept in
 * "properties.settings" of the profile folder; callers take a sub-store named after their part.
 */
public final class PropertyStoreFactory {
	private static final PropertyStoreFactory INSTANCE = new PropertyStoreFactory();
	private ManagedPropertyStore store;

	private PropertyStoreFactory() {
	}

	public static PropertyStoreFactory getInstance() {
		return INSTANCE;
	}

	public static PropertyStoreFactory instance() {
		return INSTANCE;
	}

	public synchronized ManagedPropertyStore subStore(String name) {
		if (store == null) {
			store = ManagedPropertyStore.openPath("properties.settings");
		}
		return store.subStore(name);
	}
}
