package t3.utils.viewers;

import org.eclipse.jface.viewers.StyledString;

/**
 * Gives the styled text of an element's label.
 */
public interface StyledTextSource {

	StyledString getStyledText(Object element);
}
