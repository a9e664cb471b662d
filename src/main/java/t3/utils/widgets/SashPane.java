package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * The application's split pane: a SashForm whose weights can be remembered through
 * TabFolderUtils (restoreSashWeights, bindSashWeights).
 */
public class SashPane extends SashForm {

	public SashPane(Composite parent, int style) {
		super(parent, style);
	}
}
