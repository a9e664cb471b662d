package t3.utils.tasks;

import java.util.UUID;

/**
 * What the tasks of the main window share: the scheduler that runs them and the MongoDB connection
 * that the last one wrote to.
 */
public class TaskSettings {
    private final Scheduler scheduler = new Scheduler();
    private volatile UUID lastTarget;

    public Scheduler getScheduler() {
        return scheduler;
    }

    public void setLastTarget(UUID lastTarget) {
        this.lastTarget = lastTarget;
    }
}
