package app.utils;

/**
 * The settings an editor takes from the converter of the documents it shows. DbObjectConverter
 * provides them.
 */
public interface EditorOptions {
}
