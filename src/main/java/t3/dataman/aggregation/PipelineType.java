/*
 * Lists three pipeline kinds; their declaration order fixes their ordinal values.
 */
package t3.dataman.aggregation;

enum PipelineType {
    Input,
    Output,
    FullPipeline;
}
