package app.utils.docsview;

/**
 * The view on whose behalf a background operation runs (TaskRunner takes it with the task).
 */
public interface ExportTabController {
}
