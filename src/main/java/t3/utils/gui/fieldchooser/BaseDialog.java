package t3.utils.gui.fieldchooser;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The application's base of modal dialogs (a JFace Dialog). After the contents are created it
 * fills the fields ({@link #populateFields()}), then {@link #onDataLoaded()} and
 * {@link #afterCreate()} run; {@link #dispose()} runs when the dialog closes. With a settings
 * prefix the dialog remembers its size and location for the session.
 */
public abstract class BaseDialog extends Dialog {

	private static final IDialogSettings BOUNDS = new DialogSettings("dialogs");

	private final boolean resizable;
	private String dialogTitle;
	private String settingsPrefix;

	protected BaseDialog(Shell parentShell) {
		this(parentShell, true);
	}

	protected BaseDialog(Shell parentShell, boolean resizable) {
		super(parentShell);
		this.resizable = resizable;
		if (resizable) {
			setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		}
	}

	@Override
	public void create() {
		super.create();
		if (dialogTitle != null) {
			getShell().setText(dialogTitle);
		}
		populateFields();
		onDataLoaded();
		afterCreate();
	}

	@Override
	protected boolean isResizable() {
		return resizable;
	}

	/** Sets the title of the dialog's window (now, or when it is created). */
	public void setDialogTitle(String title) {
		this.dialogTitle = title;
		if (getShell() != null && !getShell().isDisposed()) {
			getShell().setText(title);
		}
	}

	/** Makes the dialog remember its bounds under this prefix. */
	protected void setSettingsPrefix(String prefix) {
		this.settingsPrefix = prefix;
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		if (settingsPrefix == null) {
			return null;
		}
		IDialogSettings section = BOUNDS.getSection(settingsPrefix);
		return section != null ? section : BOUNDS.addNewSection(settingsPrefix);
	}

	/** Fills the fields from the model; runs once the contents exist. */
	protected void populateFields() {
	}

	/** Runs after the fields are filled, to show loaded data. */
	protected void onDataLoaded() {
	}

	/** Runs last in create(). */
	protected void afterCreate() {
	}

	/** Releases what the dialog holds; runs when the dialog closes. */
	protected void dispose() {
	}

	@Override
	public boolean close() {
		if (getShell() != null && !getShell().isDisposed()) {
			dispose();
		}
		return super.close();
	}

	@Override
	public void setReturnCode(int code) {
		super.setReturnCode(code);
	}

	/** An empty cell in the button bar that pushes the following buttons to the right. */
	protected void createSpacer(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns++;
		Label spacer = new Label(parent, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/** Sizes the shell to its contents, at least to its current minimum size. */
	protected void adjustShellSize() {
		Shell shell = getShell();
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Point min = shell.getMinimumSize();
		shell.setSize(Math.max(size.x, min.x), Math.max(size.y, min.y));
	}
}
