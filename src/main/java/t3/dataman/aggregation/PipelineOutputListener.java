/*
 * Callbacks through which a pipeline run reports to an output view: clear it, clear it while
 * handing over a runnable for when execution ends, show a result cursor with its timing and query,
 * and switch progress styling on or off.
 */
package t3.dataman.aggregation;

import com.mongodb.Cursor;

import java.time.Duration;

import t3.utils.connman.Connection3;
import t3.utils.query.model.AggregateQuery;

public interface PipelineOutputListener {
    void clearOutput(PipelineType outputType);
    
    void clearOutputThen(PipelineType outputType, Runnable executionEnded);
    
    void showResults(Connection3 connection, Cursor results, Duration duration, AggregateQuery query, PipelineType inputType);

    void showProgress(PipelineType outputType, boolean progressStarted);

}
