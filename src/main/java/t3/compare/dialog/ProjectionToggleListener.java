package t3.compare.dialog;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Switches the projection tab between one projection for both sides and one per side. The text moves
 * along: the shared editor takes the source's text, and the source editor takes the shared one.
 */
class ProjectionToggleListener extends FilterToggleListener {

    ProjectionToggleListener(CompareDialog dialog, StackLayout stackLayout, Composite single, Composite separate, Composite editors) {
        super(dialog.sameProjectionCheck, dialog.projectionEditor, dialog.sourceProjectionEditor, stackLayout, single, separate,
                editors);
    }
}
