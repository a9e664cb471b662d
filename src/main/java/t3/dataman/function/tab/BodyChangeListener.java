/*
 * Marks the owning function tab unsaved and signals a state change after each edit to the body
 * editor's document; nothing is done before a change is applied.
 */
package t3.dataman.function.tab;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class BodyChangeListener implements IDocumentListener {
	final FunctionTab tab;
	BodyChangeListener(FunctionTab owner) {
		this.tab = owner;
	}
	
	@Override public void documentAboutToBeChanged(DocumentEvent event) {}
	
	@Override public void documentChanged(DocumentEvent event) {
		tab.setUnsaved(true);
		tab.notifyStateChanged();
	}
}
