/*
 * Opens the operator quick-reference address from Links in the platform's default handler whenever
 * the widget is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.Links;

class QuickReferenceListener extends SelectionAdapter {
	final AggregationComposite owner;

	QuickReferenceListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(Links.OPERATOR_QUICK_REFERENCE.getUrl());
	}
}
