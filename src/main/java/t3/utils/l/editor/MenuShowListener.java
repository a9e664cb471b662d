package t3.utils.l.editor;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;

/**
 * Tells the editor's annotation painter the type of an annotation (for the separator lines).
 */
final class MenuShowListener implements IAnnotationAccess {

	MenuShowListener(SourceEditor editor) {
	}

	@Override
	public Object getType(Annotation annotation) {
		return annotation.getType();
	}

	@Override
	public boolean isMultiLine(Annotation annotation) {
		return true;
	}

	@Override
	public boolean isTemporary(Annotation annotation) {
		return !annotation.isPersistent();
	}
}
