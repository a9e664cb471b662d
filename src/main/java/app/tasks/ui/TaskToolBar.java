/*
 * Composite holding one flat ToolBar with Save task, Save task as, a separator, an Execute item
 * and any number of extra items. The first three delegate to the shared TaskSaveHandler through
 * listeners that read the task field at press time; extra items each run their own Runnable.
 * setItemsEnabled toggles every push item together.
 */
package app.tasks.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.ImageLoader;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import app.utils.Platform;

public class TaskToolBar extends Composite {

    public TaskToolBar(final Composite parent, final int style,
            TaskSaveHandler task) {
        // Uses no extra items and the default Execute label.
        this(parent, style, task, Collections.emptyList());
    }

    public TaskToolBar(final Composite parent, final int style,
            TaskSaveHandler task, List<Pair<String, Runnable>> items) {
        // Uses "Execute" as both label and tooltip of the execute item.
        this(parent, style, task, "Execute", items);
    }

    public TaskToolBar(final Composite parent, final int style,
            TaskSaveHandler task,
            String executeTooltip,
            List<Pair<String, Runnable>> items) {
        super(parent, style);

        // Assigned before buildItems; the listeners read this field when pressed, not when built,
        // so a later reassignment takes effect.
        this.task = task;
        buildItems(executeTooltip, items);
    }

    private void buildItems(String executeTooltip, List<Pair<String, Runnable>> items) {
        final GridData gridData = GridDataBuilder.fillDefaults()
                .grab(false, false)
                .indent(0, 5)
                .create();
        setLayoutData(gridData);
        setLayout(LayoutBuilder.fillDefaults().create());
        // Lays out the empty composite before the tool bar is added; children added afterwards are
        // placed by the next layout.
        layout();

        final ToolBar sharedToolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        if (Platform.isMac()) {
            // On macOS the tool bar's foreground is copied from the parent; other platforms keep
            // the default.
            sharedToolBar.setForeground(getParent().getForeground());
        }

        sharedToolBar.setLayoutData(GridDataBuilder.fillDefaults().create());

        saveItem = new ToolItem(sharedToolBar, SWT.PUSH);
        saveItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
        saveItem.setText("Save task");
        saveItem.setToolTipText("Save the current configuration as a Task to be executed later");
        saveItem.addSelectionListener(new SaveTaskListener(this));

        saveAsItem = new ToolItem(sharedToolBar, SWT.PUSH);
        saveAsItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save_as.png"));
        saveAsItem.setText("Save task as...");
        saveAsItem.setToolTipText("Save the current configuration as...");
        saveAsItem.addSelectionListener(new SaveTaskAsListener(this));

        new ToolItem(sharedToolBar, SWT.SEPARATOR | SWT.VERTICAL);

        executeItem = new ToolItem(sharedToolBar, SWT.PUSH);
        executeItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
        // The same string is both tooltip and visible label.
        executeItem.setToolTipText(executeTooltip);
        executeItem.setText(executeTooltip);
        executeItem.addSelectionListener(new ExecuteTaskListener(this));

        extraItems = new ArrayList<>();
        // Extra items follow the execute item in list order and reuse the execute icon; each is
        // kept in extraItems so setItemsEnabled can reach it.
        for (Pair<String, Runnable> item : items) {
            String itemName = item.getFirst();
            Runnable action = item.getSecond();
            ToolItem extraItem = new ToolItem(sharedToolBar, SWT.PUSH);
            extraItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
            extraItem.setToolTipText(itemName);
            extraItem.setText(itemName);
            extraItem.addSelectionListener(new RunnableItemListener(this, action));
            extraItems.add(extraItem);
        }
    }

    private ToolItem saveItem;
    private ToolItem saveAsItem;

    private List<ToolItem> extraItems;

    private ToolItem executeItem;

    /**
     * Package-private so the item listeners can reach the handler through the toolbar.
     */
    TaskSaveHandler task;

    /**
     * Toggles all push items, including every extra item; the separator is left as it is.
     */
    public void setItemsEnabled(boolean enabled) {
        saveItem.setEnabled(enabled);
        saveAsItem.setEnabled(enabled);
        executeItem.setEnabled(enabled);
        extraItems.forEach(item -> item.setEnabled(enabled));
    }
}
