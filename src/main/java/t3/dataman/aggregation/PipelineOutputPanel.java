/*
 * Shows the output of the whole pipeline as a separator label above a PipelinePlaceholderView,
 * which holds either a placeholder or the results of a run. Executors drive it through
 * PipelineOutputListener; each call updates isEmpty and forwards to the view, and the view's
 * refresh callback leads back to executor.executePipeline. Because of the disposal checks in the
 * clear and showResults callbacks, calls that arrive after the panel is closed are dropped.
 */
package t3.dataman.aggregation;

import com.mongodb.Cursor;

import java.time.Duration;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.Connection3;
import app.utils.docsview.BaseDocsView;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.query.model.AggregateQuery;

public class PipelineOutputPanel extends Composite implements PipelineOutputListener {
    private AggregationComposite executor;
    protected StageOutputPanel outputView;
    /**
     * True until showResults runs and reset by either clear call; it follows the calls received,
     * not the view's state.
     */
    private boolean isEmpty = true;

    public PipelineOutputPanel(Composite parent, AggregationComposite executor) {
        super(parent, 0);

        this.executor = executor;
        setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).margins(0,0, 0, 0).numColumns(1).create());
        buildLayout();
    }
    
    private void buildLayout() {
        (new Label(this, 258)).setLayoutData(GridDataBuilder.fillDefaults().align(4, 16777216).indent(0, 10).grab(true, false).create());

        // The panel passes itself as both owner and SWT parent; the refresh callback reruns the
        // pipeline through refresh.
        outputView = new PipelinePlaceholderView(this, this, executor, null, 0, () -> {
            refresh();
        }, null);
        outputView.setMessage("Pipeline output");
        outputView.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
    }

    @Override
    public void clearOutput(PipelineType outputType) {
        if (isDisposed()) return;
        isEmpty = true;
        outputView.showPlaceholder();
    }

    @Override
    public void clearOutputThen(PipelineType outputType, Runnable executionEnded) {
        if (isDisposed()) return;
        isEmpty = true;
        outputView.showExecutionPlaceholder(executionEnded);
    }

   @Override
    public void showResults(Connection3 connection, Cursor results, Duration duration,
            AggregateQuery query, PipelineType inputType) {
        if (isDisposed()) return;
        isEmpty = false;
        outputView.showResults(connection, results, duration, query);
    }

    @Override
    public void showProgress(PipelineType outputType, boolean progressStarted) {
        outputView.applyHeaderStyle(progressStarted);
    }

    /**
     * True for both the plain placeholder and results states; only the execution placeholder
     * counts as having no output, which is why this differs from hasResults.
     */
    boolean hasOutput() {
        return this.outputView.getState() != PanelState.ExecutionPlaceholder;
    }

    boolean hasResults() {
        return this.outputView.getState() == PanelState.Results;
    }

    /**
     * Does not rerun while the view shows the execution placeholder set by clearOutputThen, so a
     * refresh in that state starts no second execution.
     */
    void refresh() {
        if (this.outputView.getState() == PanelState.ExecutionPlaceholder) {
            return;
        }
        executor.executePipeline();
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    BaseDocsView getDocsView() {
        return this.outputView.getDocsView();
    }
}
