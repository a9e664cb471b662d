package t3.utils.document;

/**
 * Marks an object whose fields a result table can show as rows; an array field, and so a
 * document list, is one.
 */
public interface DocumentSource {
}
