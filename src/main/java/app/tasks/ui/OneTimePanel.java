/*
 * Converts between a one-time SingularSchedule and the calendar plus hour and minute combos of the
 * one-time panel, in both directions.
 */
package app.tasks.ui;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;

import app.task.Schedule;
import app.task.SingularSchedule;

class OneTimePanel extends SchedulePanel {

    OneTimePanel(ScheduleEditorDialog dialog, DateTime dateTime, Combo hourCombo, Combo minuteCombo) {
        super(dialog);

        this.dateTime = dateTime;
        this.hourCombo = hourCombo;
        this.minuteCombo = minuteCombo;
    }

    final DateTime dateTime;
    final Combo hourCombo;
    final Combo minuteCombo;

    @Override
    Schedule getSchedule() {
        // SWT DateTime months are zero-based, hence the +1; the "0" prefix lets empty combo text
        // parse as 0, e.g. "" gives "0" and 0, while "7" gives "07" and 7.
        return new SingularSchedule(
                dateTime.getYear(),
                dateTime.getMonth() + 1, dateTime.getDay(),
                Integer.valueOf("0" + hourCombo.getText()),
                Integer.valueOf("0" + minuteCombo.getText()));
    }

    @Override
    void applySchedule(Schedule schedule) {
        SingularSchedule single = (SingularSchedule) schedule;

        dateTime.setYear(single.getYear());
        // Day is reset to 1 before the month changes so an existing day such as 31 cannot form an
        // invalid date in a shorter target month; the real day is set last.
        dateTime.setDay(1);
        dateTime.setMonth(single.getMonth() - 1);
        dateTime.setDay(single.getDay());

        hourCombo.setText(String.format("%02d", single.getHour()));
        minuteCombo.setText(String.format("%02d", single.getMinute()));

        // Index 0 is the one-time entry in the mode combo, so this shows this panel and refreshes
        // the summary.
        dialog.onModeSelected.accept(0);
    }
}
