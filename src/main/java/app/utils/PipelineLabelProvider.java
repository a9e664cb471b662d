/*
 * Base label provider for the pipeline tree's columns. getText passes a StageEntry to the abstract
 * textFor and a StageLine to detailFor, which is empty unless overridden. getForeground uses the
 * owner's toStage so that a disabled stage and all its child lines are drawn in the gray shadow
 * color.
 */
package app.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.aggregation.StageEntry;
import t3.dataman.aggregation.StageLine;

abstract class PipelineLabelProvider extends ColumnLabelProvider implements IColorProvider {
	final Color grayedColor;
	final Composite composite;
	final PipelineView owner;

	PipelineLabelProvider(PipelineView owner, Composite composite) {
		super();
		this.owner = owner;
		this.composite = composite;
		// System colors belong to the display, so this one is not disposed here.
		this.grayedColor = this.composite.getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	}

	@Override
	public Color getForeground(Object element) {
		StageEntry stage = owner.toStage(element);
		return stage != null && !stage.isEnabled() ? grayedColor : super.getForeground(element);
	}

	@Override
	public String getText(Object element) {
		if(element instanceof StageEntry) {
			return textFor((StageEntry) element);
		}
		else if(element instanceof StageLine) {
			return detailFor((StageLine) element);
		}
		// Rows that are neither stages nor stage lines get no text.
		return null;
	}

	protected abstract String textFor(StageEntry element);
	
	protected String detailFor(StageLine line) {
		return "";
	}
}
