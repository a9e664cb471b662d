/*
 * Opens the aggregation tutorial address from Links in the platform's default handler whenever the
 * widget it is attached to is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.Links;

class AggregationTutorialListener extends SelectionAdapter {
	final AggregationComposite owner;

	AggregationTutorialListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(Links.AGGREGATION_TUTORIAL.getUrl());
	}
}
