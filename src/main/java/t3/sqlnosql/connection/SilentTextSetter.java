package t3.sqlnosql.connection;

import org.eclipse.swt.widgets.Text;

/**
 * Sets a default text only as long as the text control has not been modified.
 */
public class SilentTextSetter {
	private boolean userEdited = false;
	private final Text text;

	public SilentTextSetter(Text text) {
		this.text = text;
		text.addModifyListener(ev -> userEdited = true);
	}

	public void setTextSilently(final String value) {
		// Once any modification has been seen, later default values are ignored.
		if (!userEdited) {
			text.setText(value);
			userEdited = false;
		}
	}

}
