/*
 * The three kinds of content a StageOutputPanel can show, recorded as each content panel is
 * swapped in.
 */
package t3.dataman.aggregation;

enum PanelState {
    Empty, ExecutionPlaceholder, Results
}
