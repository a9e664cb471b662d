package app.utils;

import java.util.Collection;

/**
 * Something that can be looked up by the values it lists.
 */
public interface Keyed {
    Collection getKeys();
}
