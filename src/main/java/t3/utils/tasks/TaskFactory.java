package t3.utils.tasks;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Makes the tasks of the main window. The task without a parent made last is the one that
 * {@link #finish(Scheduler)} ends.
 */
public class TaskFactory {
    private Task current;

    /**
     * A task with a title and detail lines shown in its output; onSuccess and onError run when it
     * ends.
     */
    public Builder create(Task parent, Function<String, Void> onSuccess, Consumer<Throwable> onError, String title, int flags, String... details) {
        return new Builder(new Task(parent, onSuccess, onError, title, null, flags, details));
    }

    /**
     * A child task, described by one line.
     */
    public Task create(Task parent, Function<String, Void> onSuccess, Consumer<Throwable> onError, String title, String description, int flags) {
        return new Task(parent, onSuccess, onError, title, description, flags);
    }

    /**
     * Ends the current task once the tasks submitted before have run.
     */
    public void finish(Scheduler scheduler) {
        if (current != null) {
            scheduler.complete(current);
            current = null;
        }
    }

    /**
     * Shows a task when it is built.
     */
    public class Builder {
        private final Task task;

        Builder(Task task) {
            this.task = task;
        }

        public Task build() {
            task.show();
            if (task.getParent() == null) {
                current = task;
            }
            return task;
        }
    }
}
