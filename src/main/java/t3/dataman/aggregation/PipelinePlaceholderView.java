/*
 * Output view for the whole pipeline: a StageOutputPanel with no stage, whose message label is
 * bold, whose placeholder text points to the execute button, and whose normal background comes
 * from its parent.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class PipelinePlaceholderView extends StageOutputPanel {
    /**
     * Assigned only after the super constructor returns, so methods it calls see this field as
     * null.
     */
    final PipelineOutputPanel owner;

    PipelinePlaceholderView(PipelineOutputPanel owner, Composite parent,
            AggregationComposite controller, StageEntry stage, int initialState,
            Runnable execute, Runnable applyFilter) {
        super(parent, controller, stage, initialState, execute, applyFilter);
        this.owner = owner;
    }

    @Override
    protected void buildUi() {
        super.buildUi();

        // Builds the bold font from the first font entry only; if the label's font reports no
        // data, the label keeps its font.
        FontData[] fontData = messageLabel.getFont().getFontData();
        if (fontData.length > 0) {
            Font boldFont = new Font(Display.getDefault(), fontData[0].getName(),
                    fontData[0].getHeight(), SWT.BOLD);
            this.messageLabel.setFont(boldFont);

            // A Font made with new must be disposed explicitly; tying it to the label's disposal
            // frees it together with the view.
            messageLabel.addDisposeListener((e) -> boldFont.dispose());
        }
    }

    @Override
    protected String getPlaceholderMessage() {
        return "Your pipeline hasn't been executed yet.\n" +
                "To see the output of the whole pipeline, press the execution button immediately above.";
    }

    @Override
    protected Color getNormalBackground() {
        // Takes the owning panel's background so the placeholder blends into it. The owner is the
        // parent, read from there since this runs in the super constructor, before owner is set.
        return getParent().getBackground();
    }
}
