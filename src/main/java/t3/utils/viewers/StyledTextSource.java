package t3.utils.viewers;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.labels.LabelSource;

/**
 * The parts of an element's label, its text also with styles.
 */
public interface StyledTextSource extends LabelSource {

	StyledString getStyledText(Object element);
}
