package t3.utils.widgets.tabs;

import java.util.function.BiConsumer;

/**
 * Adapts the raw BiConsumer contract to a callback that takes two ClosableTabItem arguments,
 * casting both.
 */
public interface TabPairConsumer extends BiConsumer {
    void accept(ClosableTabItem item1, ClosableTabItem item2);
    
	@Override
	default void accept(Object t, Object u) {
		accept((ClosableTabItem)t, (ClosableTabItem)u);
	}
    
}
