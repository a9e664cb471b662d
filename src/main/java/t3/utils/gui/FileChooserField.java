package t3.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A path field with a "Browse..." button. The browse supplier opens a file or folder dialog and
 * returns the chosen path (null when cancelled); every new path, typed or chosen, goes to the
 * change consumer.
 */
public class FileChooserField extends Composite {

	private final Text pathText;
	private final Button browseButton;
	private final Consumer<String> onChange;
	private boolean settingPath;

	public FileChooserField(Composite parent, Consumer<String> onChange, Supplier<String> browse) {
		this(parent, onChange, browse, true);
	}

	/**
	 * @param editable whether the path can also be typed (else only the browse button sets it)
	 */
	public FileChooserField(Composite parent, Consumer<String> onChange, Supplier<String> browse, boolean editable) {
		super(parent, SWT.NONE);
		this.onChange = onChange;
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		pathText = new Text(this, SWT.BORDER | SWT.SINGLE | (editable ? SWT.NONE : SWT.READ_ONLY));
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pathText.addModifyListener(e -> {
			if (!settingPath) {
				notifyChange();
			}
		});

		browseButton = new Button(this, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		browseButton.addListener(SWT.Selection, e -> {
			String chosen = browse == null ? null : browse.get();
			if (chosen != null && !isDisposed()) {
				pathText.setText(chosen);
			}
		});
	}

	public String getPath() {
		return pathText.getText().trim();
	}

	/** Shows path without calling the change consumer. */
	public void setPath(String path) {
		settingPath = true;
		try {
			pathText.setText(path == null ? "" : path);
		} finally {
			settingPath = false;
		}
	}

	/** Passes the current path to the change consumer again. */
	public void revalidate() {
		notifyChange();
	}

	public void focusPath() {
		pathText.setFocus();
		pathText.selectAll();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		pathText.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}

	private void notifyChange() {
		if (onChange != null) {
			onChange.accept(getPath());
		}
	}
}
