/*
 * Builds the stage list's right-click menu anew each time it opens. menuShown disposes the
 * previous items, reads the panel's selected stage, and adds items whose enabled state depends on
 * that stage, each with an action object that captures this menu and that stage. The actions reach
 * the controller through owner. menuShown runs only when this adapter is registered as a listener
 * on the Menu it was given. Which save or view items appear depends on whether the controller
 * edits a view.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.FocusArea;
import t3.utils.gui.ImageLoader;

class StageContextMenu extends MenuAdapter {
    /**
     * Flow panel whose controller and selected stage every action reaches through this menu.
     */
    final PipelineFlowPanel owner;

    final Menu menu;

    StageContextMenu(PipelineFlowPanel owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // Opening the menu counts as focusing the stage area, so the controller's focus is updated
        // before any item acts.
        owner.controller.focusArea = FocusArea.STAGES;
        // Items are rebuilt on every show; without disposing the old ones, each opening would
        // append another full set.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        // Read once per opening and stored in each action, so an action works on the stage that
        // was selected when the menu opened. It may be null, and then the stage-specific items are
        // disabled.
        StageEntry stage = owner.getSelectedStage();

        // Pipeline-wide items come first and are always enabled; the stage items below are enabled
        // only when a stage is selected.
        ActionMenuItem executePipelineItem = new ActionMenuItem(menu, SWT.NONE);
        executePipelineItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
        executePipelineItem.setText("&Execute The Entire Pipeline");
        executePipelineItem.setAccelerator(SWT.F5);
        executePipelineItem.setEnabled(true);
        executePipelineItem.addSelectionListener(new ExecutePipelineAction(this));

        ActionMenuItem showInputItem = new ActionMenuItem(menu, SWT.NONE);
        showInputItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_input_tn.png"));
        showInputItem.setText("Show Input &To This Stage");
        showInputItem.setEnabled(stage != null);
        showInputItem.setAccelerator(SWT.F6);
        showInputItem.addSelectionListener(new ShowStageInputAction(this, stage));

        ActionMenuItem showOutputItem = new ActionMenuItem(menu, SWT.NONE);
        showOutputItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_output_tn.png"));
        showOutputItem.setText("Show Output &From This Stage");
        showOutputItem.setAccelerator(SWT.F7);
        showOutputItem.setEnabled(stage != null);
        showOutputItem.addSelectionListener(new ShowStageOutputAction(this, stage));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem addStageItem = new ActionMenuItem(menu, SWT.NONE);
        addStageItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/add_gt.png"));
        addStageItem.setText("&Add New Stage");
        // SWT.MOD1 is Ctrl on most platforms and Command on macOS.
        addStageItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'N');
        addStageItem.setEnabled(true);
        addStageItem.addSelectionListener(new AddStageAction(this));

        // Before and After both need a stage; for stage 2 the Before action adds at 2 and the
        // After action adds at 3.
        ActionMenuItem addStageBeforeItem = new ActionMenuItem(menu, SWT.NONE);
        addStageBeforeItem.setEmptyImage();
        addStageBeforeItem.setText("Add New Stage &Before Selected Stage");
        addStageBeforeItem.setEnabled(stage != null);
        addStageBeforeItem.addSelectionListener(new AddStageBeforeAction(this, stage));
        addStageBeforeItem.setEnabled(stage != null);

        ActionMenuItem addStageAfterItem = new ActionMenuItem(menu, SWT.NONE);
        addStageAfterItem.setEmptyImage();
        addStageAfterItem.setText("Add New Stage A&fter Selected Stage");
        addStageAfterItem.setEnabled(stage != null);
        addStageAfterItem.addSelectionListener(new AddStageAfterAction(this, stage));
        addStageAfterItem.setEnabled(stage != null);

        ActionMenuItem duplicateStageItem = new ActionMenuItem(menu, SWT.NONE);
        duplicateStageItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/duplicate_stage.png"));
        duplicateStageItem.setText("Duplicate Selected Stage");
        duplicateStageItem.setEnabled(stage != null);
        duplicateStageItem.addSelectionListener(new DuplicateStageAction(this, stage));

        ActionMenuItem editStageItem = new ActionMenuItem(menu, SWT.NONE);
        editStageItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/edit_gt.png"));
        editStageItem.setText("&Edit Selected Stage");
        editStageItem.setEnabled(stage != null);
        editStageItem.addSelectionListener(new EditStageAction(this, stage));

        // The include or exclude item exists only when a stage is selected; its label follows the
        // stage's current enabled flag, and it is disabled for a stage whose restore failed.
        if (stage != null) {
            ActionMenuItem toggleEnabledItem = new ActionMenuItem(menu, SWT.NONE);
            toggleEnabledItem.setEmptyImage();
            if (! stage.isEnabled()) {
                toggleEnabledItem.setText("Include Stage In Pipeline");
            } else {
                toggleEnabledItem.setText("Exclude Stage From Pipeline");
            }
            toggleEnabledItem.setEnabled(!stage.isFailedRestore());
            toggleEnabledItem.addSelectionListener(new ToggleStageEnabledAction(this, stage));
        }

        ActionMenuItem moveStageUpItem = new ActionMenuItem(menu, SWT.NONE);
        moveStageUpItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_up.png"));
        moveStageUpItem.setText("&Move Selected Stage Up");
        moveStageUpItem.setAccelerator(SWT.SHIFT | SWT.F8);
        moveStageUpItem.setEnabled(stage != null);
        moveStageUpItem.addSelectionListener(new MoveStageUpAction(this, stage));
        // Stage numbers count from 1 here, so this final setting keeps the first stage from moving
        // up: stageNum 1 disables the item and 2 enables it.
        moveStageUpItem.setEnabled((stage != null) && (stage.stageNum > 1));

        ActionMenuItem moveStageDownItem = new ActionMenuItem(menu, SWT.NONE);
        moveStageDownItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_down.png"));
        moveStageDownItem.setText("Move Selected Stage &Down");
        moveStageDownItem.setAccelerator(SWT.F8);
        moveStageDownItem.setEnabled(stage != null);
        moveStageDownItem.addSelectionListener(new MoveStageDownAction(this, stage));
        // With 3 entries, stages 1 and 2 can move down and stage 3 cannot, because 3 < 3 is false.
        moveStageDownItem.setEnabled((stage != null) && (stage.stageNum < owner.controller.stageEntries.size()));

        ActionMenuItem deleteStageItem = new ActionMenuItem(menu, SWT.NONE);
        deleteStageItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/delete_gt.png"));
        deleteStageItem.setText("Dele&te Selected Stage");
        deleteStageItem.setAccelerator(SWT.DEL);
        deleteStageItem.setEnabled(stage != null);
        deleteStageItem.addSelectionListener(new DeleteStageAction(this, stage));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem copyItem = new ActionMenuItem(menu, SWT.NONE);
        copyItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
        copyItem.setText("Cop&y Aggregate Query");
        copyItem.setEnabled(true);
        copyItem.addSelectionListener(new CopyQueryAction(this));

        ActionMenuItem pasteQueryItem = new ActionMenuItem(menu, SWT.NONE);
        pasteQueryItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/paste.png"));
        pasteQueryItem.setText("&Paste Aggregate Query");
        pasteQueryItem.setEnabled(true);
        pasteQueryItem.addSelectionListener(new PasteQueryAction(this));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem openItem = new ActionMenuItem(menu, SWT.NONE);
        openItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
        openItem.setText("&Open Aggregate Query");
        openItem.setShortcut(SWT.MOD1 + 'O', true);

        openItem.setEnabled(true);
        openItem.addSelectionListener(new OpenQueryAction(this));

        // In a view editor, Save Aggregate Query is replaced by a view item whose label reads
        // Create while the controller is creating a view and Update otherwise.
        if (! owner.controller.isViewEditor()) {
            ActionMenuItem saveItem = new ActionMenuItem(menu, SWT.NONE);
            saveItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
            saveItem.setText("&Save Aggregate Query");
            saveItem.setShortcut(SWT.MOD1 + 'S', true);
            saveItem.setEnabled(true);
            saveItem.addSelectionListener(new SaveQueryAction(this));

        } else {
            ActionMenuItem createViewItem = new ActionMenuItem(menu, SWT.NONE);
            createViewItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
            createViewItem.setText((owner.controller.isCreatingView() ? "Create" : "Update") + " Vie&w");
            createViewItem.setEnabled(true);
            createViewItem.addSelectionListener(new CreateViewAction(this));
        }

        ActionMenuItem saveAsItem = new ActionMenuItem(menu, SWT.NONE);
        saveAsItem.setEmptyImage();
        saveAsItem.setText("Save Aggregate Query &As...");
        saveAsItem.setShortcut(SWT.MOD1 + SWT.SHIFT + 'S', true);
        saveAsItem.setEnabled(true);
        saveAsItem.addSelectionListener(new SaveQueryAsAction(this));

        // Offered only outside the view editor; through CreateViewFromQueryAction it makes the
        // same saveView call as the view item.
        if (! owner.controller.isViewEditor()) {
            ActionMenuItem createFromQueryItem = new ActionMenuItem(menu, SWT.PUSH);
            createFromQueryItem.setText("Create view from this aggregation query...");
            createFromQueryItem.setEmptyImage();
            createFromQueryItem.addSelectionListener(new CreateViewFromQueryAction(this));
        }
        // The Edit item is created on every opening, even when it is disabled, so it can always be
        // set as the default item.
        menu.setDefaultItem(editStageItem);
    }

}
