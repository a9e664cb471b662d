package t3.utils.editing;

import t3.utils.document.DocumentField;

/**
 * A view that takes a document back after it was changed elsewhere (e.g. after a value was set).
 */
public interface DocumentReceiver {

	void receive(DocumentField document);
}
