package app.task;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.MapFiles;
import t3.dataman.ui.AppContext;

/**
 * Keeps the saved tasks of the profile: one file per task in its "tasks" folder, named after the
 * task's id and holding the map form of the task. The files are written by the XML serializer,
 * so every value (number, flag, text, list, map) is read back with the type it was saved with.
 * A file that cannot be read becomes a {@link FailedTask}.
 */
public class TaskManager {

    private static final String EXTENSION = ".settings";

    private static final TaskManager instance = new TaskManager();

    private final List<Task> tasks = new ArrayList<>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    /** The folder of the task files; it exists after this call. */
    static Path getTaskFolder() throws IOException {
        Path folder = AppPaths.resolve("tasks");
        if (folder == null) {
            throw new IOException("The profile folder of the application is not available");
        }
        Files.createDirectories(folder);
        return folder;
    }

    private static Path fileOf(Task task) throws IOException {
        if (task instanceof FailedTask) {
            return ((FailedTask) task).getSourcePath();
        }
        return getTaskFolder().resolve(task.getId() + EXTENSION);
    }

    /**
     * Reads every task file again; the list returned is the caller's own.
     */
    public synchronized List<Task> loadTasks() {
        tasks.clear();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(getTaskFolder(), "*" + EXTENSION)) {
            for (Path file : files) {
                tasks.add(read(file));
            }
        } catch (IOException e) {
            Logger.error(e, "Could not read the saved tasks");
        }
        return getTasks();
    }

    private static Task read(Path file) {
        Map map = MapFiles.readMap(file);
        Task task = null;
        if (map != null) {
            try {
                task = Task.fromMap(map);
            } catch (RuntimeException e) {
                Logger.error(e, "Could not load the task in {0}", file);
            }
        }
        if (task != null) {
            return task;
        }
        Logger.warn("Could not load the task in {0}", file);
        Object name = map == null ? null : map.get("name");
        String fileName = file.getFileName().toString();
        return new FailedTask(name instanceof String ? (String) name : fileName.substring(0, fileName.length() - EXTENSION.length()), file);
    }

    /** The tasks read by the last {@link #loadTasks()} and saved since; the list is the caller's own. */
    public synchronized List<Task> getTasks() {
        return new ArrayList<>(tasks);
    }

    private Task findByName(String name) {
        for (Task task : tasks) {
            if (task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }

    private void write(Task task) throws IOException {
        Map map = task.toMap();
        if (map == null) {
            throw new IOException("The task '" + task.getName() + "' could not be loaded, so it cannot be saved");
        }
        if (!MapFiles.writeMap(fileOf(task), map)) {
            throw new IOException("The task '" + task.getName() + "' could not be written to " + fileOf(task));
        }
        tasks.remove(task);
        tasks.add(task);
    }

    /**
     * Saves the task. A stored task of the same name is replaced: the saved task takes over its id
     * and file. Then onSaved runs, or onError with what went wrong.
     */
    public void saveTask(Task task, Runnable onSaved, Consumer<Exception> onError) {
        try {
            synchronized (this) {
                Task stored = findByName(task.getName());
                if (stored != null && !stored.equals(task)) {
                    if (stored instanceof FailedTask) {
                        deleteTask(stored);
                    } else {
                        task.setId(stored.getId());
                    }
                }
                write(task);
            }
        } catch (Exception e) {
            Logger.error(e, "Could not save the task {0}", task.getName());
            onError.accept(e);
            return;
        }
        onSaved.run();
    }

    /**
     * Asks the user for the name of a new task, builds it with the factory and saves it; then
     * onSaved gets the task, or onError what went wrong. Nothing happens when the user cancels.
     */
    public void createTask(Function<String, Task> factory, Consumer<Task> onSaved, Consumer<Exception> onError) {
        String name = askName();
        if (name == null) {
            return;
        }
        Task task;
        try {
            task = factory.apply(name);
            synchronized (this) {
                write(task);
            }
        } catch (Exception e) {
            Logger.error(e, "Could not save the task {0}", name);
            onError.accept(e);
            return;
        }
        onSaved.accept(task);
    }

    private String askName() {
        Display display = Display.getCurrent();
        Shell shell = display == null ? null : display.getActiveShell();
        if (shell == null && AppContext.getInstance() != null) {
            shell = AppContext.getInstance().getShell();
        }
        InputDialog dialog = new InputDialog(shell, "Save Task", "Task name:", "", this::validateName);
        return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
    }

    private synchronized String validateName(String name) {
        if (name.trim().isEmpty()) {
            return "Enter a name for the task.";
        }
        if (findByName(name.trim()) != null) {
            return "A task with this name already exists.";
        }
        return null;
    }

    /**
     * Saves a copy of the task with a new id, under a name that no task has.
     */
    public synchronized void duplicateTask(Task task) throws IOException {
        Task copy = task.copy();
        if (copy == null) {
            throw new IOException("The task '" + task.getName() + "' could not be loaded, so it cannot be cloned");
        }
        String name = "Copy of " + task.getName();
        for (int i = 2; findByName(name) != null; i++) {
            name = "Copy of " + task.getName() + " (" + i + ")";
        }
        copy.setName(name);
        write(copy);
    }

    public synchronized void deleteTask(Task task) throws IOException {
        Files.deleteIfExists(fileOf(task));
        tasks.remove(task);
    }

    /**
     * Gives the task a new name and saves it.
     *
     * @throws IOException when the name is empty or taken by another task, or the file cannot be
     *             written
     */
    public synchronized void renameTask(Task task, String newName) throws IOException {
        String name = newName.trim();
        if (name.isEmpty()) {
            throw new IOException("The name of a task cannot be empty.");
        }
        Task other = findByName(name);
        if (other != null && !other.equals(task)) {
            throw new IOException("A task named '" + name + "' already exists.");
        }
        String oldName = task.getName();
        task.setName(name);
        try {
            write(task);
        } catch (IOException e) {
            task.setName(oldName);
            throw e;
        }
    }
}
