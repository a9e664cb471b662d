/*
 * Dialog for editing a task Schedule, with a one-time mode and a recurring mode picked from a
 * read-only combo. Each mode is a Composite in a StackLayout whose data holds a SchedulePanel that
 * converts between its widgets and a Schedule. createDialogArea builds the summary row, then the
 * panels, then pushes the starting schedule into the matching panel, which selects its mode.
 * Widget changes call refreshSummary, which rebuilds the schedule field from the visible panel,
 * updates the summary label and enables Save only for a non-empty summary. Save validates and
 * closes with OK; callers then read getSchedule.
 */
package app.tasks.ui;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

import app.task.Schedule;
import app.task.SingularSchedule;
import app.task.RecurringSchedule;
import app.utils.Platform;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.validation.HourVerifyListener;
import t3.utils.validation.MinuteVerifyListener;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ScheduleEditorDialog extends BaseDialog {

    /**
     * Mode selector whose item index is also the index into the panel list, so items and panels
     * must be added in the same order.
     */
    private Combo scheduleCombo;

    private Label summaryLabel;

    /**
     * Starts as the given or default schedule and is replaced on every refreshSummary, so
     * getSchedule returns what the visible panel last produced.
     */
    private Schedule schedule;

    /**
     * Set in createSchedulePanels; selects a combo item by index and runs the same switch as a
     * user selection. Panels call it at the end of applySchedule, so it must exist before
     * applyPanelSchedule runs.
     */
    Consumer<Integer> onModeSelected;

    /**
     * Null while createDialogArea runs, because JFace builds the button bar after the dialog area;
     * refreshSummary skips the button until then.
     */
    private Button saveButton = null;

    /**
     * Built with the recurring panel; RecurringPanel and setPatternsEnabled read its items
     * directly.
     */
    DayOfMonthToolbar monthDaysPicker;

    WeekdayToolbar weekdaysPicker;

    /**
     * Returns the Composite for the current combo index, or null when no valid item is selected;
     * it is a raw Supplier, so callers cast.
     */
    private Supplier selectedPanelSupplier;

    /**
     * Maps a schedule's class to its SchedulePanel, returning null for any other Schedule type.
     */
    private Function panelForSchedule;

    public ScheduleEditorDialog(final Shell parentShell, final Schedule schedule) {
        super(parentShell);

        // A null schedule becomes a one-time schedule for today at 00:00.
        this.schedule = schedule != null ? schedule : defaultSchedule();

        setDialogTitle("Task schedule editor");
    }

    public Schedule getSchedule() {
        return schedule;
    }

    private Schedule defaultSchedule() {
        // LocalDate months are 1-based, the same convention OneTimePanel produces after its +1.
        LocalDate now = LocalDate.now();
        return new SingularSchedule(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), 0,
                0);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // On Windows Save comes first, elsewhere Cancel first. Save uses NO_ID, which JFace's
        // default button handling does not act on, so closing is left to ScheduleSaveListener
        // after validation.
        if (Platform.isWindows()) {
            saveButton = createButton(parent, IDialogConstants.NO_ID, "Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
            saveButton = createButton(parent, IDialogConstants.NO_ID, "Save", true);
        }

        saveButton.addSelectionListener(new ScheduleSaveListener(this));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite base = createBaseArea(parent);

        createSummaryArea(base);

        createSchedulePanels(base);

        // Needs both panels and the onModeSelected and panelForSchedule lambdas to exist; it
        // selects the mode and fills the summary before the dialog is shown.
        applyPanelSchedule();

        return base;
    }

    private Composite createBaseArea(Composite parent) {
        final Composite base = (Composite) super.createDialogArea(parent);

        final GridData data = GridDataBuilder.swtDefaults()
                .align(4, 4)
                .grab(true, true)
                .create();

        base.setLayoutData(data);
        base.setLayout(LayoutBuilder.swtDefaults()
                .margins(0, 0)
                .create());
        return base;
    }

    private void createSummaryArea(Composite parent) {
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 4)
                .grab(true, false)
                .create());
        top.setLayout(LayoutBuilder.swtDefaults()
                .margins(10, 10)
                .numColumns(3)
                .create());

        Label executeLabel = new Label(top, SWT.NONE);
        executeLabel.setText("Execute");
        executeLabel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, 16777216)
                .grab(false, false)
                .create());

        // Read-only, so only the mode keywords added in createSchedulePanels can be chosen.
        scheduleCombo = (Combo) ControlFactory.READ_ONLY_COMBO.create(top);
        scheduleCombo.setLayoutData(GridDataBuilder.fillDefaults()
                .indent(5, 0)
                .align(SWT.LEFT, 16777216)
                .grab(false, false)
                .create());

        // Text is set by refreshSummary.
        summaryLabel = new Label(top, SWT.NONE);
        summaryLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .indent(5, 0)
                .align(SWT.LEFT, 16777216)
                .grab(true, false)
                .create());
    }

    private void createSchedulePanels(Composite parent) {
        // Only the stack's topControl is visible, so the panels share one area.
        final StackLayout stack = new StackLayout();
        stack.marginHeight = 0;
        stack.marginWidth = 0;
        final Composite middle = new Composite(parent, SWT.NONE);
        middle.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());
        middle.setLayout(stack);

        final List<Composite> panels = new ArrayList<>();

        // Each keyword is added right before its panel so combo index 0 is the one-time panel and
        // 1 the recurring panel, matching the indexes the panels pass to onModeSelected.
        scheduleCombo.add(SingularSchedule.keyword());
        Composite oneTimePanel = createOneTimePanel(middle);
        panels.add(oneTimePanel);

        scheduleCombo.add(RecurringSchedule.keyword());
        Composite recurringPanel = createRecurringPanel(middle);
        panels.add(recurringPanel);

        selectedPanelSupplier = () -> {
            final int idx = scheduleCombo.getSelectionIndex();
            // Before any selection getSelectionIndex returns -1, so this yields null and callers
            // do nothing.
            if (idx < 0 || idx >= panels.size()) {
                return null;
            }

            return panels.get(idx);
        };

        Runnable modeSelected = () -> {
            Composite panel = (Composite) selectedPanelSupplier.get();
            if (panel == null) {
                return;
            }

            // Setting topControl alone does not redraw; middle.layout applies the switch, and the
            // summary is then rebuilt from the newly visible panel.
            stack.topControl = panel;
            middle.layout();

            refreshSummary();
        };

        onModeSelected = (modeIndex) -> {
            scheduleCombo.select(modeIndex);

            modeSelected.run();
        };

        // A user selection has already changed the combo, so this path runs the switch without
        // selecting again.
        scheduleCombo.addSelectionListener(new ComboSelectionListener(this, modeSelected));

        panelForSchedule = (schedule) -> {
            if (schedule instanceof SingularSchedule) {
                // Returns the SchedulePanel stored as the Composite's data, not the Composite
                // itself.
                return (SchedulePanel) oneTimePanel.getData();
            } else if (schedule instanceof RecurringSchedule) {
                return (SchedulePanel) recurringPanel.getData();
            }

            return null;
        };
    }

    /**
     * Builds the calendar and the hour and minute combos; each control calls refreshSummary on
     * change, and the panel's data holds the OneTimePanel that reads and writes them.
     */
    private Composite createOneTimePanel(Composite parent) {
        // panel contents setup
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 4)
                .grab(true, true)
                .create());
        panel.setLayout(LayoutBuilder.swtDefaults()
                .margins(10, 0)
                .numColumns(2)
                .equalWidth(false)
                .create());

        // date
        final Composite datePanel = new Composite(panel, SWT.NONE);
        datePanel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 4)
                .grab(true, true)
                .create());
        datePanel.setLayout(LayoutBuilder.swtDefaults()
                .numColumns(1)
                .create());

        final Label dateLabel = new Label(datePanel, SWT.NONE);
        dateLabel.setText("Date:");

        final DateTime dateTime = new DateTime(datePanel, SWT.CALENDAR | SWT.BORDER);
        dateTime.setLayoutData(GridDataBuilder.swtDefaults()
                .create());
        dateTime.addSelectionListener(new DateSelectionListener(this));

        // time
        final Composite timePanel = new Composite(panel, SWT.NONE);
        timePanel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 4)
                .grab(true, true)
                .create());
        timePanel.setLayout(LayoutBuilder.swtDefaults()
                .numColumns(1)
                .create());

        final Label timeLabel = new Label(timePanel, SWT.NONE);
        timeLabel.setText("Time:");

        final Composite hourGroup = new Composite(timePanel, SWT.NONE);
        hourGroup.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 128)
                .grab(true, false)
                .create());
        hourGroup.setLayout(LayoutBuilder.swtDefaults()
                .margins(0, 4)
                .numColumns(3)
                .create());

        // An editable combo, so typed text is allowed alongside the 00 to 23 items;
        // HourVerifyListener governs what can be typed.
        final Combo hourCombo = (Combo) ControlFactory.COMBO.create(hourGroup);
        hourCombo.setItems("00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
                "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23");
        hourCombo.setVisibleItemCount(6);
        hourCombo.select(0);
        hourCombo.addVerifyListener(new HourVerifyListener());
        hourCombo.addModifyListener((e) -> refreshSummary());

        final Label hhmmSeparator = new Label(hourGroup, SWT.NONE);
        hhmmSeparator.setText(":");

        final Combo minuteCombo = (Combo) ControlFactory.COMBO.create(hourGroup);
        // Lists minutes in steps of five, but other values can be typed subject to
        // MinuteVerifyListener.
        minuteCombo.setItems("00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55");
        minuteCombo.setVisibleItemCount(6);
        minuteCombo.select(0);
        minuteCombo.addVerifyListener(new MinuteVerifyListener());
        minuteCombo.addModifyListener((e) -> refreshSummary());

        // Binds the wrapper to the Composite; panelForSchedule and refreshSummary find it through
        // getData.
        panel.setData(new OneTimePanel(this, dateTime, hourCombo, minuteCombo));

        return panel;
    }

    /**
     * Builds the day pickers, the Every day box and its own hour and minute combos, separate from
     * the one-time panel's, and binds a RecurringPanel as the Composite's data.
     */
    private Composite createRecurringPanel(Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 4)
                .grab(true, true)
                .create());
        panel.setLayout(LayoutBuilder.swtDefaults()
                .margins(10, 0)
                .numColumns(2)
                .create());

        // day patterns
        final Composite patterns = new Composite(panel, SWT.NONE);
        patterns.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 4)
                .grab(true, true)
                .create());
        patterns.setLayout(LayoutBuilder.swtDefaults()
                .numColumns(1)
                .create());

        final Label datesLabel = new Label(patterns, SWT.NONE);
        datesLabel.setText("Month days:");

        // Both pickers get a callback that refreshes the summary when an item is toggled.
        monthDaysPicker = new DayOfMonthToolbar(patterns, SWT.FLAT | SWT.BORDER,
                () -> refreshSummary());

        final Label weekdaysLabel = new Label(patterns, SWT.NONE);
        weekdaysLabel.setText("Weekdays:");
        weekdaysLabel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 4)
                .indent(0, 5)
                .grab(true, true)
                .create());

        weekdaysPicker = new WeekdayToolbar(patterns, SWT.FLAT | SWT.BORDER,
                () -> refreshSummary());

        final Button everyDay = new Button(patterns, SWT.CHECK);
        everyDay.setText("Every day");
        everyDay.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 4)
                .indent(0, 10)
                .grab(true, true)
                .create());
        // Toggles the pickers' enabled state and refreshes the summary on each click.
        everyDay.addSelectionListener(new EveryDayListener(this, everyDay));

        // time
        final Composite timePanel = new Composite(panel, SWT.NONE);
        timePanel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 4)
                .grab(true, true)
                .create());
        timePanel.setLayout(LayoutBuilder.swtDefaults()
                .numColumns(1)
                .create());
        final Label timeLabel = new Label(timePanel, SWT.NONE);
        timeLabel.setText("Time:");

        final Composite hourGroup = new Composite(timePanel, SWT.NONE);
        hourGroup.setLayoutData(GridDataBuilder.swtDefaults()
                .align(4, 128)
                .grab(true, false)
                .create());
        hourGroup.setLayout(LayoutBuilder.swtDefaults()
                .margins(0, 4)
                .numColumns(3)
                .create());

        final Combo hourCombo = (Combo) ControlFactory.COMBO.create(hourGroup);
        hourCombo.setItems("00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
                "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23");
        hourCombo.setVisibleItemCount(8);
        hourCombo.select(0);
        hourCombo.addVerifyListener(new HourVerifyListener());
        hourCombo.addModifyListener((e) -> refreshSummary());

        final Label hhmmSeparator = new Label(hourGroup, SWT.NONE);
        hhmmSeparator.setText(":");

        final Combo minuteCombo = (Combo) ControlFactory.COMBO.create(hourGroup);
        minuteCombo.setItems("00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55");
        minuteCombo.setVisibleItemCount(8);
        minuteCombo.select(0);
        minuteCombo.addVerifyListener(new MinuteVerifyListener());
        minuteCombo.addModifyListener((e) -> refreshSummary());

        panel.setData(new RecurringPanel(this, everyDay, hourCombo, minuteCombo));

        return panel;
    }

    /**
     * Enables or disables every month-day and weekday item; selections are kept, but
     * RecurringPanel ignores them while Every day is ticked.
     */
    final void setPatternsEnabled(boolean enabled) {
        for (ToolItem item : monthDaysPicker.getPageItems()) {
            item.setEnabled(enabled);
        }
        for (ToolItem item : weekdaysPicker.getDayItems()) {
            item.setEnabled(enabled);
        }
    }

    /**
     * Does nothing until a mode is selected; otherwise it overwrites schedule with a fresh one
     * from the visible panel, so the field always tracks the widgets.
     */
    final void refreshSummary() {
        Composite panel = (Composite) selectedPanelSupplier.get();
        if (panel == null) {
            return;
        }

        schedule = ((SchedulePanel) panel.getData()).getSchedule();

        String summary = schedule.getSummary();

        summaryLabel.setText(summary);
        // Re-lays out the summary row because the label's width changes with its text.
        summaryLabel.getParent().layout();

        if (saveButton != null) {
            // An empty summary disables Save, blocking that schedule from being saved.
            saveButton.setEnabled(!summary.isEmpty());
        }
    }

    /**
     * A Schedule of any type other than the two modes gets null from panelForSchedule, so this
     * call throws a NullPointerException.
     */
    private void applyPanelSchedule() {
        ((SchedulePanel) panelForSchedule.apply(schedule)).applySchedule(schedule);
    }

    /**
     * Only one-time schedules are checked; recurring schedules always pass. On failure the error
     * is shown and the dialog stays open.
     */
    final boolean validateSchedule() {
        if (schedule instanceof SingularSchedule) {
            LocalDateTime soonest = ((SingularSchedule) schedule).toLocalDateTime();
            // Compared with the clock at the time Save is pressed, e.g. the default schedule,
            // today at 00:00, fails at any later moment that day unless the user changes it.
            if (soonest.isBefore(LocalDateTime.now())) {
                DialogUtils.showError(getShell(), "Invalid schedule",
                        "The selected moment is in the past, thus scheduled task will never run.");
                return false;
            }
        }

        return true;
    }
}
