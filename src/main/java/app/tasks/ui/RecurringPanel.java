/*
 * Converts between a RecurringSchedule and the recurring panel's widgets: the Every day box, the
 * month-day and weekday pickers owned by the dialog, and the hour and minute combos. Day
 * selections travel as comma-separated lists of each item's "PatternKey" data.
 */
package app.tasks.ui;

import com.google.common.base.Strings;

import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.ToolItem;

import app.task.RecurringSchedule;
import app.task.Schedule;

class RecurringPanel extends SchedulePanel {

    RecurringPanel(ScheduleEditorDialog dialog, Button everyDayButton, Combo hourCombo, Combo minuteCombo) {
        super(dialog);

        this.everyDayButton = everyDayButton;
        this.hourCombo = hourCombo;
        this.minuteCombo = minuteCombo;
    }

    final Button everyDayButton;
    final Combo hourCombo;
    final Combo minuteCombo;

    @Override
    Schedule getSchedule() {
        final String days;
        final String weekdays;
        // A ticked Every day box overrides the pickers: days become "*" and weekdays an empty
        // string, whatever items are still selected.
        if (everyDayButton.getSelection()) {
            days = "*";
            weekdays = "";
        } else {
            // Joins the keys of selected items in item order, e.g. items keyed 1 and 15 selected
            // give "1,15"; with nothing selected the result is an empty string.
            days = dialog.monthDaysPicker.getPageItems().stream().filter(ToolItem::getSelection)
                    .map(x -> (String) x.getData("PatternKey"))
                    .collect(Collectors.joining(","));
            weekdays = dialog.weekdaysPicker.getDayItems().stream().filter(ToolItem::getSelection)
                    .map(x -> (String) x.getData("PatternKey"))
                    .collect(Collectors.joining(","));
        }

        // Left-pads to two digits, e.g. "7" becomes "07" and "" becomes "00"; text longer than two
        // characters gives a negative count, which Strings.repeat rejects with an exception.
        final String hour = Strings.repeat("0", 2 - hourCombo.getText().length())
                + hourCombo.getText();
        final String minute = Strings.repeat("0", 2 - minuteCombo.getText().length())
                + minuteCombo.getText();
        return new RecurringSchedule(days, weekdays, hour, minute);
    }

    @Override
    void applySchedule(Schedule schedule) {
        RecurringSchedule recurring = (RecurringSchedule) schedule;

        // Only the exact pattern "*" counts as every day; any list of days leaves the box
        // unticked.
        boolean every = recurring.getDayOfMonth().getPattern().equals("*");
        everyDayButton.setSelection(every);
        dialog.setPatternsEnabled(!every);

        // Wrapping the pattern in commas makes contains match whole keys only, e.g. "1,15" becomes
        // ",1,15," which matches ",1," and ",15," but not ",5,".
        final String days = "," + recurring.getDayOfMonth().getPattern() + ",";
        for (ToolItem item : dialog.monthDaysPicker.getPageItems()) {
            item.setSelection(days.contains("," + item.getData("PatternKey") + ","));
        }
        final String weekdays = "," + recurring.getDayOfWeek().getPattern() + ",";
        for (ToolItem item : dialog.weekdaysPicker.getDayItems()) {
            item.setSelection(
                    weekdays.contains("," + item.getData("PatternKey") + ","));
        }

        // The pattern text goes into the combo unpadded; padding only happens when getSchedule
        // reads it back.
        hourCombo.setText(recurring.getHour().getPattern());
        minuteCombo.setText(recurring.getMinute().getPattern());

        // Index 1 is the recurring entry in the mode combo.
        dialog.onModeSelected.accept(1);
    }
}
