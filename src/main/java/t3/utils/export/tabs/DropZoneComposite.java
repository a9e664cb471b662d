package t3.utils.export.tabs;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite belonging to an export units tab.
 */
public class DropZoneComposite extends Composite {

    /**
     * The owning tab is kept so drop handling can reach it.
     */
    final ExportUnitsTab owner;

    public DropZoneComposite(ExportUnitsTab owner, Composite parent, int style) {
        super(parent, style);
        this.owner = owner;
    }
}
