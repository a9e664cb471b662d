package t3.utils.gui;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The status line under a result: for now the time the operation took.
 */
public class StatusLine extends Composite {

	private final DurationLabel durationLabel;

	public StatusLine(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		durationLabel = new DurationLabel(this);
	}

	public DurationLabel getDurationLabel() {
		return durationLabel;
	}

	/** A label showing how long an operation took. */
	public static final class DurationLabel {
		private final Label label;

		DurationLabel(Composite parent) {
			label = new Label(parent, SWT.NONE);
			label.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		}

		public void setDuration(Duration duration) {
			setDuration(duration == null ? -1 : duration.toMillis());
		}

		/** Shows the time in milliseconds; a negative value shows nothing. */
		public void setDuration(long millis) {
			if (label.isDisposed()) {
				return;
			}
			label.setText(millis < 0 ? "" : String.format("%.3f sec.", millis / 1000.0));
			label.getParent().layout(true);
		}
	}
}
