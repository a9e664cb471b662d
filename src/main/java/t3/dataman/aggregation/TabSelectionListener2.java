/*
 * On tab change, marks the stages area as focused, updates the window state, focuses the editor of
 * the selected stage tab and refreshes the stage buttons.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class TabSelectionListener2 extends SelectionAdapter {
    final AggregationComposite controller;

    TabSelectionListener2(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.focusArea = FocusArea.STAGES;
        controller.updateWindowState();
        int selectedIndex = controller.tabFolder.getSelectionIndex();
        // Tab 0 is not a stage tab, so tab i maps to stageTabs index i - 1; selecting tab 2
        // focuses stageTabs.get(1).
        if (selectedIndex >= 1 && selectedIndex <= controller.stageTabs.size()) {
            AggregationStageTab stageTab = (AggregationStageTab) controller.stageTabs.get(selectedIndex - 1);
            stageTab.focusEditor();
        }
        controller.updateStageButtons();
    }
}
