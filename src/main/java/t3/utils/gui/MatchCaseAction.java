/*
 * Toggling the match-case box marks the count stale and re-searches the current query with the new
 * case setting, starting again at the first match.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MatchCaseAction extends SelectionAdapter {

	final FindBar findBar;

	MatchCaseAction(FindBar findBar) {
		this.findBar = findBar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		findBar.resetSearchState();
		findBar.search(findBar.searchText.getText(), 0, findBar.matchCaseButton.getSelection());
	}
}
