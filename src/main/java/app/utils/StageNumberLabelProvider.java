/*
 * Fills the Stage # column with each stage's describe(false) text; child lines get the base
 * class's empty detail text.
 */
package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.aggregation.StageEntry;

class StageNumberLabelProvider extends PipelineLabelProvider {

	final Composite composite;
	final PipelineView owner;

	StageNumberLabelProvider(PipelineView owner, Composite composite) {
		super(owner, composite);
		this.owner = owner;
		this.composite = composite;
	}

	@Override
	public String textFor(StageEntry stage) {
		return stage.describe(false);
	}
}
