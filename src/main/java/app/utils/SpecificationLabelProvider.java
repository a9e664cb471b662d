/*
 * Fills the Specification column. A collapsed stage shows its normalized specification on its own
 * row, an expanded stage shows nothing, and its child lines each show their own text instead.
 */
package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.aggregation.StageEntry;
import t3.dataman.aggregation.StageLine;

class SpecificationLabelProvider extends PipelineLabelProvider {

	final Composite composite;
	final PipelineView owner;

	SpecificationLabelProvider(PipelineView owner, Composite composite) {
		super(owner, composite);
		this.owner = owner;
		this.composite = composite;
	}

	@Override
	public String textFor(StageEntry stage) {
		return !owner.treeViewer.getExpandedState(stage) ? stage.getNormalizedSpecification() : null;
	}

	@Override
	public String detailFor(StageLine line) {
		return line.line;
	}
}
