package t3.common.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite that groups labelled content; the theme leaves the colours of its labels as they
 * are.
 */
public class LabeledComposite extends Composite {

	public LabeledComposite(Composite parent, int style) {
		super(parent, style);
	}
}
