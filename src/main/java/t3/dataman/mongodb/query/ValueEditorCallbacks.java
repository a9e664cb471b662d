/*
 * Hooks through which a value editor reports commits, changes and clearing, and queries its
 * validity.
 */
package t3.dataman.mongodb.query;

public interface ValueEditorCallbacks {
	void onCommit();
	void onValueChanged();
	void onClear();
	void setReadOnly(boolean readOnly);
	boolean isValid();
	String[] getValidationMessages();
	
	default void onRefresh() {
		
	}
}
