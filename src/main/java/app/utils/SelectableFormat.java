package app.utils;

/**
 * A format the user picks from a list by its display name.
 */
public interface SelectableFormat {
    String getDisplayName();
}
