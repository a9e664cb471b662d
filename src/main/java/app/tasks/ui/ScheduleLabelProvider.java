/*
 * Label provider for the schedule column. The text is the schedule's type and summary,
 * capitalized. An icon and tooltip appear only as a warning, when a task has a schedule but the
 * TASK_SCHEDULING feature is unavailable. The generic getText, getImage and getToolTipText
 * overrides cast each element to TaskRow and delegate to the typed methods.
 */
package app.tasks.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Image;

import app.task.Schedule;
import app.task.Task;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.gui.ImageLoader;
import t3.utils.table.ColumnLabelProvider2;

class ScheduleLabelProvider extends ColumnLabelProvider2 {
    final TaskListDialog owner;

    ScheduleLabelProvider(TaskListDialog owner) {
        this.owner = owner;
    }

    public String getScheduleTitle(TaskRow row) {
        Schedule schedule = row.getTask().getSchedule();
        // A task without a schedule yields an empty string. For example, type "daily" and summary
        // "at noon" give "Daily at noon", since capitalize changes only the first character.
        return StringUtils.capitalize(schedule != null ? String.format("%s %s", schedule.getType(), schedule.getSummary()) : "");
    }

    public Image getScheduleIcon(TaskRow row) {
        Task task = row.getTask();
        // A task without a schedule never gets an icon, whatever features are available.
        if(task.getSchedule() == null) return null;

        if(!AppInfo.hasFeature(Feature.TASK_SCHEDULING)) {
            return ImageLoader.getImage("/t3/utils/fc/16x16/error.png");
        }

        // A scheduled task with the feature available also shows no icon.
        return null;
    }

    public String getScheduleTooltip(TaskRow item) {
        Task task = item.getTask();
        // Same rule as the icon: the tooltip appears only for a scheduled task without the
        // feature.
        if(task.getSchedule() == null) return null;

        if(!AppInfo.hasFeature(Feature.TASK_SCHEDULING)) {
            return "A scheduling has been set for this task, but task scheduling is not available in your current license.\n\n" +
                    "This setting has therefore no effect. You can still execute the task manually";
        }

        return null;
    }

    @Override
    public String getToolTipText(Object object) {
        return this.getScheduleTooltip((TaskRow)object);
    }

    @Override
    public Image getImage(Object object) {
        return this.getScheduleIcon((TaskRow)object);
    }

    @Override
    public String getText(Object object) {
        return this.getScheduleTitle((TaskRow)object);
    }
}
