package app.utils;

/**
 * Marks a tab that edits and runs a saved task (such as the export tab).
 */
public interface TaskTab {
}
