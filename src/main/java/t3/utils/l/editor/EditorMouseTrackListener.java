/*
 * Shows a small tool shell with an ObjectId's creation date when the mouse hovers over text that
 * the editor's properties map to a DocumentField holding an ObjectId, and hides it when the mouse
 * leaves the widget. The shell is kept on the editor and created on first use. Each later hover
 * reuses it: its single label is rewritten, and the shell is repacked and moved.
 */
package t3.utils.l.editor;

import java.util.Map;

import org.bson.types.ObjectId;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.document.DocumentField;

/**
 * In the JSON editor, hovering over an ObjectId (a region of the editor's properties) shows when
 * that id was created; moving the mouse, scrolling or leaving hides it again.
 */
final class EditorMouseTrackListener extends MouseTrackAdapter {

	private final SourceEditor editor;

	EditorMouseTrackListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		Map properties = editor.getProperties();
		StyledText text = editor.getViewer().getTextWidget();
		if (properties == null || properties.isEmpty()) {
			return;
		}
		int offset = text.getOffsetAtPoint(new Point(e.x, e.y));
		// A negative offset means there is no character under the pointer, so nothing is shown.
		if (offset < 0) {
			return;
		}
		// The regions hold document offsets, while the widget gives its own offsets, which can
		// differ from them.
		int modelOffset = editor.getViewer().widgetOffset2ModelOffset(offset);
		for (Object entry : properties.entrySet()) {
			Map.Entry mapEntry = (Map.Entry) entry;
			IRegion region = (IRegion) mapEntry.getKey();
			// The region end is exclusive: offset 10 with length 5 covers offsets 10 to 14.
			if (modelOffset >= region.getOffset() && modelOffset < region.getOffset() + region.getLength()
					&& mapEntry.getValue() instanceof DocumentField) {
				Object value = ((DocumentField) mapEntry.getValue()).getValue();
				if (value instanceof ObjectId) {
					show(text, e, "Created: " + ((ObjectId) value).getDate());
				}
				// Returns at the first containing region even if its value is not an ObjectId, so
				// later regions are never checked.
				return;
			}
		}
	}

	@Override
	public void mouseExit(MouseEvent e) {
		editor.hideHoverShell();
	}

	private void show(StyledText text, MouseEvent e, String message) {
		// A missing or disposed shell is rebuilt, and its dispose listener closes it together with
		// the editor.
		if (editor.hoverShell == null || editor.hoverShell.isDisposed()) {
			editor.hoverShell = new Shell(text.getShell(), SWT.TOOL | SWT.ON_TOP);
			editor.hoverShell.setLayout(new FillLayout());
			new Label(editor.hoverShell, SWT.NONE);
			editor.addDisposeListener(event -> editor.hoverShell.dispose());
		}
		// Child 0 is the single label added when the shell was created.
		Label label = (Label) editor.hoverShell.getChildren()[0];
		label.setText(" " + message + " ");
		editor.hoverShell.pack();
		// The offset is 10 pixels right of the pointer and 16 below it, converted to screen
		// coordinates for the shell.
		Point location = text.toDisplay(e.x + 10, e.y + 16);
		editor.hoverShell.setLocation(location);
		editor.hoverShell.setVisible(true);
	}
}
