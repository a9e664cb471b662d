package t3.utils.export.fields;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.ClipboardExportTarget;
import t3.utils.export.ContainerSource;
import t3.utils.export.ContainerTarget;
import t3.utils.gui.FileChooserField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

/**
 * Wrapper for toggle between writing to file or memory, as well as selecting a path.
 */
public abstract class PathSelectorComposite extends Composite {

  private FileChooserField pathField;

  protected abstract String validatePath(String path);

  protected abstract String getDefaultPath();

  protected abstract String getMemoryLabel();
  protected abstract String getFileLabel();

  /**
   * The last path that passed validatePath. Any edit to the path field resets it to null.
   */
  private String validatedPath = null;
  private String path = "";

  private ClipboardExportTarget memoryTarget = null;

  private boolean inMemory;
  private Button fileButton;
  private Button memoryButton;

  /**
   * Converts the internal data in fileChooserField to a valid Path object, or null if in-memory is
   * toggled on.
   *
   * @return Path object, or null if writing to memory.
   */
  public Path resolvePath() {
    // Returns null for in-memory export, so callers must check isInMemory or handle null.
    if (inMemory) {
      return null;
    }

    Path path = Paths.get(this.path);
    // A relative path is resolved against the user's home directory, not the working directory.
    // For example, out/a.csv becomes <home>/out/a.csv. If user.home is unset, the relative path is
    // returned unchanged.
    if (!path.isAbsolute()) {
      String userDir = System.getProperty("user.home");
      if (userDir != null) {
        path = Paths.get(userDir, this.path);
      }
    }

    return path;
  }

  /**
   * Checks to see whether the control has already been validated.
   *
   * @return True if either the selected export path has already been validated or the export
   *      goes to memory.
   */
  private boolean isValidated() {
    if (inMemory) {
      return true;
    } else return validatedPath != null && validatedPath.equals(path);
  }

  /**
   * Creates the selector controls inside the given parent.
   */
  public PathSelectorComposite(Composite parent, int style) {
    super(parent, style);
    setLayout(new GridLayout());
    createContent(this);
  }

  private void createContent(Composite parent) {
    // Created once and returned by every in-memory getExporter call.
    memoryTarget = ClipboardExportTarget.of(parent.getDisplay());

    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(LayoutBuilder.swtDefaults().numColumns(2).equalWidth(false).create());
    container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

    // Starts in file mode, which matches the default false value of inMemory.
    boolean initialInMemory = false;

    memoryButton = new Button(container, SWT.RADIO);
    memoryButton.setLayoutData(GridDataBuilder.fillDefaults().create());
    memoryButton.addSelectionListener(new InMemoryListener(this));
    memoryButton.setSelection(initialInMemory);

    Label memoryLabel = new Label(container, SWT.NONE);
    memoryLabel.setText(getMemoryLabel());

    fileButton = new Button(container, SWT.RADIO);
    fileButton.setLayoutData(GridDataBuilder.fillDefaults().create());
    fileButton.setSelection(!initialInMemory);

    Label fileLabel = new Label(container, SWT.NONE);
    fileLabel.setText(getFileLabel());

    MouseAdapter memoryListener = clickAdapter(this::selectMemory);
    memoryLabel.addMouseListener(memoryListener);
    memoryButton.addMouseListener(memoryListener);

    MouseAdapter fileListener = clickAdapter(this::selectFile);
    fileLabel.addMouseListener(fileListener);
    fileButton.addMouseListener(fileListener);

    // Empty cell in the two-column grid, so the path field lines up under the labels.
    new Label(container, SWT.NONE);
    pathField = new FileChooserField(container, (Consumer<String>) path -> {
      this.path = path;
      this.validatedPath = null;
    }, this::getDefaultPath);
    // Starts from whatever path the chooser field already holds.
    this.path = pathField.getPath();
  }

  /**
   * Returns "" when the path is acceptable. A successful result is cached until the path changes.
   * A failed check is not cached, so it runs again on every call.
   */
  public String getErrorMessage() {
    // validate the file path
    if (!isValidated()) {
      String errorMessage = validatePath(this.path);
      if (!Strings.isNullOrEmpty(errorMessage)) {
        return errorMessage;
      } else {
        validatedPath = this.path;
      }
    }
    return "";
  }

  /**
   * Selects exportToMemory operation.
   */
  final void selectMemory() {
    this.inMemory = true;

    memoryButton.setSelection(true);
    fileButton.setSelection(false);

    TabFolderUtils.setEnabled(pathField, false);
  }

  /**
   * Selects write to file operation.
   */
  final void selectFile() {
    this.inMemory = false;

    fileButton.setSelection(true);
    memoryButton.setSelection(false);

    TabFolderUtils.setEnabled(pathField, true);

    // Revalidates only when the current path has not already passed validation.
    if (!isValidated()) {
      pathField.revalidate();
    }
  }

  /**
   * Creates a mouse adapter that runs the given action on mouse down and double-click.
   *
   * @param action Action selecting whether to write to memory or to a file.
   */
  private static MouseAdapter clickAdapter(final Runnable action) {
    return new ClickRunnableAdapter(action);
  }

  public final boolean isInMemory() {
    return inMemory;
  }

  public ContainerTarget getExporter() {
    if (inMemory) {
      return memoryTarget;
    }
    return ContainerSource.of(resolvePath());
  }

  public void setPath(String path) {
    // Switches to file mode first, so the path field is enabled before it is set.
    selectFile();
    this.path = path;
    pathField.setPath(path);
  }

  public void resetToMemory() {
    selectMemory();
    // Clears the field's text. The stored path is left to the field's change callback.
    pathField.setPath("");
  }
}
