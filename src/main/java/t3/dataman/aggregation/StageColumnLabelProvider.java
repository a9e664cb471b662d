/*
 * Base label provider for the pipeline-flow columns that dispatches on row type: StageEntry rows
 * go to getStageLabel, StageLine child rows to getGroupLabel, and any other element gets null
 * text.
 */
package t3.dataman.aggregation;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;

abstract class StageColumnLabelProvider extends ColumnLabelProvider implements IColorProvider {
        final PipelineFlowPanel owner;

        StageColumnLabelProvider(PipelineFlowPanel owner) {
            this.owner = owner;
        }

        @Override
        public Color getForeground(Object element) { return super.getForeground(element); }

        @Override
        public String getText(Object element) {
            if (element instanceof StageEntry) {
                StageEntry stage = (StageEntry) element;
                return getStageLabel(stage);
            }
            else if (element instanceof StageLine) {
                StageLine line = (StageLine) element;
                return getGroupLabel(line);
            }
            return null;
        }

        protected abstract String getStageLabel(StageEntry stage);
        /**
         * Defaults to an empty string so child line rows are blank in every column that does not
         * override it.
         */
        protected String getGroupLabel(StageLine line) {
            return "";
        }
    }
