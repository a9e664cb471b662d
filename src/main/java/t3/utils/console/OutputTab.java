package t3.utils.console;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import app.utils.docsview.MessageType;

/**
 * A console tab for the output of a MongoDB tool run (one database or collection of a dump or
 * restore): a title, a status line, a progress bar and the tool's output, of which at most
 * bufferSize characters are kept. It may be updated from any thread.
 */
public class OutputTab extends Composite
{
	private final int bufferSize;
	private final Label title;
	private final Label status;
	private final ProgressBar progress;
	private final StyledText output;

	public OutputTab(Composite parent, int bufferSize)
	{
		super(parent, SWT.NONE);
		this.bufferSize = bufferSize;
		setLayout(new GridLayout(2, false));
		title = new Label(this, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		status = new Label(this, SWT.NONE);
		status.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		progress = new ProgressBar(this, SWT.HORIZONTAL);
		progress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		output = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		output.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
	}

	private void ui(Runnable action)
	{
		if (isDisposed())
			return;
		getDisplay().asyncExec(() -> {
			if (!isDisposed())
				action.run();
		});
	}

	public void setTitle(String text)
	{
		ui(() -> {
			title.setText(text);
			layout();
		});
	}

	public void setStatus(String text)
	{
		ui(() -> {
			status.setText(text);
			layout();
		});
	}

	/**
	 * Adds a line of output; the oldest text is dropped beyond the buffer size.
	 */
	public void appendOutput(String line, MessageType type)
	{
		ui(() -> {
			output.append(line + "\n");
			int excess = output.getCharCount() - bufferSize;
			if (bufferSize > 0 && excess > 0)
				output.replaceTextRange(0, excess, "");
			output.setTopIndex(output.getLineCount() - 1);
		});
	}

	public void updateProgress(long done, long total)
	{
		ui(() -> {
			progress.setMaximum(1000);
			progress.setSelection(total <= 0 ? 0 : (int) Math.min(1000, done * 1000 / total));
			status.setText(done + " / " + total);
			layout();
		});
	}

	/**
	 * The run of this tab is complete.
	 */
	public void markDone()
	{
		ui(() -> {
			progress.setSelection(progress.getMaximum());
			status.setText("Done");
			layout();
		});
	}
}
