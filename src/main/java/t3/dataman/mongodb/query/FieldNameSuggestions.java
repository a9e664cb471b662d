package t3.dataman.mongodb.query;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.widgets.Combo;

/**
 * Proposes the known field names while a field name is typed into a combo.
 */
class FieldNameSuggestions {
	private final ContentProposalAdapter adapter;

	FieldNameSuggestions(Combo combo, String[] names) {
		SimpleContentProposalProvider provider = new SimpleContentProposalProvider(names);
		provider.setFiltering(true);
		adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(), provider, null, null);
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}

	/** Stops proposing (the names are about to be replaced). */
	void unregister() {
		adapter.setEnabled(false);
	}
}
