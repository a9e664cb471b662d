package t3.utils.connman;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.ErrorFormatter;

/**
 * A window that shows the steps of a connection attempt or another long task run on a background
 * thread. It may be told of progress from any thread; it opens at the first news and closes when
 * the task is done, unless a failure is shown, which stays until the user closes it.
 */
public class ProgressDialog implements ConnectionListener
{
	private final Shell parent;
	private final Display display;
	private final boolean cancelable;
	private final List<ProgressCallback> cancelCallbacks = new CopyOnWriteArrayList<>();
	private final List<ProgressCallback> completionCallbacks = new CopyOnWriteArrayList<>();
	private volatile String title = "Progress";
	private volatile String currentTask = "";
	private volatile boolean failed;
	private volatile boolean finished;
	private volatile boolean canceled;
	private Shell shell;
	private Label messageLabel;
	private Text log;
	private ProgressBar bar;
	private Button button;

	public ProgressDialog(Shell parent)
	{
		this(parent, true);
	}

	public ProgressDialog(Shell parent, boolean cancelable)
	{
		this.parent = parent;
		this.display = parent.getDisplay();
		this.cancelable = cancelable;
	}

	/** Opens the window; a null title or message keeps the one set before. */
	public void open(String newTitle, String message)
	{
		if (newTitle != null)
			setTitle(newTitle);
		ui(() -> {
			ensureOpen();
			if (message != null)
				messageLabel.setText(message);
		});
	}

	public void setTitle(String newTitle)
	{
		title = newTitle;
		ui(() -> {
			if (shell != null)
				shell.setText(newTitle);
		});
	}

	public void setMessage(String message)
	{
		ui(() -> {
			ensureOpen();
			messageLabel.setText(message);
		});
	}

	/** Shows the task and the object it works on, e.g. "Testing connection: Local". */
	public void setTaskLabel(String task, String name)
	{
		currentTask = task;
		setMessage(name == null || name.isEmpty() ? task : task + ": " + name);
	}

	public String getCurrentTask()
	{
		return currentTask;
	}

	public void setCallback(ProgressCallback callback)
	{
		addCancelCallback(callback);
	}

	public void setCancelCallback(ProgressCallback callback)
	{
		addCancelCallback(callback);
	}

	public void addCancelCallback(ProgressCallback callback)
	{
		cancelCallbacks.add(callback);
	}

	public void addCompletionCallback(ProgressCallback callback)
	{
		completionCallbacks.add(callback);
	}

	/**
	 * Shows that a task failed and keeps the window open until the user closes it. With details,
	 * the stack trace is shown too; with close, the window closes at once.
	 */
	public void showFailure(String task, boolean details, Throwable error, boolean close)
	{
		failed = !close;
		String text = (task == null || task.isEmpty() ? "" : task + " failed: ") + ErrorFormatter.getMessage(error)
				+ (details ? "\n" + ErrorFormatter.getStackTrace(error) : "");
		ui(() -> {
			ensureOpen();
			append(text);
			if (close)
				shell.close();
		});
	}

	@Override
	public void begin(String task)
	{
		currentTask = task;
		setMessage(task);
	}

	@Override
	public void progress(String message)
	{
		ui(() -> {
			ensureOpen();
			append(message);
		});
	}

	@Override
	public void info(String message)
	{
		progress(message);
	}

	@Override
	public void setStatus(String status)
	{
		setMessage(status);
	}

	@Override
	public void itemCompleted()
	{
	}

	@Override
	public void itemFailed()
	{
		failed = true;
	}

	@Override
	public void success(String message)
	{
		progress(message);
	}

	@Override
	public void failure(ConnectionException exception)
	{
		showFailure(currentTask, false, exception, false);
	}

	@Override
	public void end()
	{
	}

	/** The task has finished: closes the window unless a failure is shown, and runs the completion callbacks. */
	@Override
	public void done()
	{
		if (finished)
			return;
		finished = true;
		completionCallbacks.forEach(ProgressCallback::call);
		ui(() -> {
			if (shell == null || shell.isDisposed())
				return;
			if (failed)
			{
				bar.setVisible(false);
				button.setText("Close");
				button.setEnabled(true);
			}
			else
				shell.close();
		});
	}

	private void ui(Runnable action)
	{
		if (display.isDisposed() || canceled)
			return;
		if (Display.getCurrent() == display)
			action.run();
		else
			display.asyncExec(() -> {
				if (!parent.isDisposed() && !canceled)
					action.run();
			});
	}

	private void append(String line)
	{
		if (line != null && !line.isEmpty())
			log.append(log.getCharCount() == 0 ? line : "\n" + line);
	}

	private void ensureOpen()
	{
		if (shell != null && !shell.isDisposed())
			return;
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(1, false));
		messageLabel = new Label(shell, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bar = new ProgressBar(shell, SWT.INDETERMINATE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		log = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData logData = new GridData(SWT.FILL, SWT.FILL, true, true);
		logData.widthHint = 450;
		logData.heightHint = 120;
		log.setLayoutData(logData);
		button = new Button(shell, SWT.PUSH);
		button.setText(cancelable ? "Cancel" : "Close");
		button.setEnabled(cancelable);
		button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		button.addListener(SWT.Selection, e -> shell.close());
		shell.addListener(SWT.Close, e -> {
			if (!finished)
			{
				if (!cancelable)
				{
					e.doit = false;
					return;
				}
				canceled = true;
				cancelCallbacks.forEach(ProgressCallback::call);
			}
		});
		shell.pack();
		shell.open();
	}
}
