package app.utils.docsview;

/**
 * The kind of a line of output shown to the user (shell output, export progress).
 */
public enum MessageType {
	NORMAL, NOTICE, WARNING, ERROR
}
