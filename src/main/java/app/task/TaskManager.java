package app.task;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.MapFiles;

/**
 * Keeps the saved tasks of the profile: one settings file per task in its "tasks" folder, each
 * holding the map form of a task. So far it reads the stored maps; building task objects from
 * them comes with the task classes.
 */
public class TaskManager {

    private static final TaskManager instance = new TaskManager();

    private final List tasks = new ArrayList();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    /** The folder of the task files; it exists after this call when it could be created. */
    static Path getTaskFolder() throws IOException {
        Path folder = AppPaths.resolve("tasks");
        Files.createDirectories(folder);
        return folder;
    }

    /**
     * Reads every task file again and returns what was read. A file that cannot be read is
     * logged and skipped.
     */
    public synchronized List loadTasks() {
        tasks.clear();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(getTaskFolder(), "*.settings")) {
            for (Path file : files) {
                Map map = MapFiles.readMap(file);
                if (map == null || map.isEmpty()) {
                    Logger.warn("Could not read task file {0}", file);
                } else {
                    tasks.add(map);
                }
            }
        } catch (IOException e) {
            Logger.error(e, "Could not read the saved tasks");
        }
        return getTasks();
    }

    /** The tasks read by the last {@link #loadTasks()}. */
    public synchronized List getTasks() {
        return Collections.unmodifiableList(new ArrayList(tasks));
    }
}
