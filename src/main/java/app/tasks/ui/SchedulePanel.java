/*
 * Base for a mode panel: getSchedule reads its widgets into a Schedule, and applySchedule writes
 * one back and selects its mode.
 */
package app.tasks.ui;

import app.task.Schedule;

abstract class SchedulePanel {

    SchedulePanel(ScheduleEditorDialog dialog) {
        this.dialog = dialog;
    }

    final ScheduleEditorDialog dialog;

    abstract Schedule getSchedule();

    abstract void applySchedule(Schedule schedule);
}
