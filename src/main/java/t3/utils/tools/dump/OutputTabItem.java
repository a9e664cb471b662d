package t3.utils.tools.dump;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;

import t3.utils.console.OutputTab;

/**
 * An output tab nested in the tab folder of its parent output tab: the tab of one database or
 * collection of a tool run, below the tab of the whole run.
 */
public class OutputTabItem {

    private static final String FOLDER_KEY = "outputTabFolder";

    private final OutputTab outputTab;

    private OutputTabItem(OutputTab outputTab) {
        this.outputTab = outputTab;
    }

    /**
     * Opens the tab on the user interface thread; the parent gets its tab folder with the first
     * nested tab.
     */
    public static OutputTabItem open(OutputTab parent, String title, int bufferSize) {
        OutputTab[] created = new OutputTab[1];
        parent.getDisplay().syncExec(() -> {
            CTabFolder folder = (CTabFolder) parent.getData(FOLDER_KEY);
            if (folder == null) {
                folder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
                folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
                parent.setData(FOLDER_KEY, folder);
            }
            CTabItem item = new CTabItem(folder, SWT.NONE);
            item.setText(title);
            created[0] = new OutputTab(folder, bufferSize);
            created[0].setTitle(title);
            item.setControl(created[0]);
            if (folder.getSelection() == null) {
                folder.setSelection(item);
            }
            parent.layout(true, true);
        });
        return new OutputTabItem(created[0]);
    }

    public OutputTab getOutputTab() {
        return outputTab;
    }
}
