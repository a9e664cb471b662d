/*
 * Maps an SWT control to the state binding for its kind, so callers can persist a Text, Combo,
 * SourceEditor or checkbox under an id without knowing its class.
 */
package t3.utils.state;

import org.apache.commons.lang3.NotImplementedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.utils.appstate.widget.CheckboxState;
import t3.utils.appstate.widget.ComboState;
import t3.utils.appstate.widget.EditorState;
import t3.utils.appstate.widget.TextState;
import t3.utils.l.editor.SourceEditor;

/**
 * Creates the binding matching the type of the given control
 */
public abstract class ControlBinding implements Stateful {
	
	public static ControlBinding forControl(Control control, String id) {
		if (control instanceof Text) {
			return TextState.bind((Text)control, id);
		} else if (control instanceof Combo) {
			return ComboState.bind((Combo)control, id);
		} else if (control instanceof SourceEditor) {
			return EditorState.bind((SourceEditor)control, id);
		} else if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
			return CheckboxState.bind((Button)control, id);
		} else {
			throw new NotImplementedException("not implemented");
		}
	}

}
