package t3.dataman.mongodb.query;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.DragPayload;
import app.utils.Platform;
import app.utils.TriState;
import t3.utils.document.DocumentField;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.ThemeUtils;

/**
 * Drop target for the value editor controls.
 */
class ControlDropTarget extends DropTargetAdapter {

	/**
	 * Both colour fields are the fallbacks restored on drag leave when no theme colour applies.
	 */
	final FieldCondition owner;
	final Control target;
	final Color backgroundColor;
	final Color foregroundColor;

	ControlDropTarget(
			final FieldCondition owner, 
			final Control target,
			final Color backgroundColor,
			final Color foregroundColor) {
		this.owner = owner;
		this.target = target;
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
	}

	@Override
	public void dragEnter(
			final DropTargetEvent event) {
		// Excluded conditions (inclusion FALSE) ignore enter, leave and drop alike.
		if (owner.getInclusion() == TriState.FALSE)
			return;

		// highlight the control while text data is dragged over it
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && !owner.group.getCallbacks().isValid()) {
			target.setBackground(ColorUtils.getHighlightBackground());
			target.setForeground(ColorUtils.getHighlightForeground());
		}
		// Registers this control as an expected token; dragLeave only resets the hover state once
		// the matching token is consumed.
		owner.group.setHoverNode(owner);
		owner.group.setDragSource(owner.group.getHoverNode());
		owner.group.pushExpected(target);

		// Runs even when the text highlight above was skipped, so hover state is always repainted.
		owner.group.redrawAll();
	}

	@Override
	public void dragLeave(
			final DropTargetEvent event) {
		if (owner.getInclusion() == TriState.FALSE)
			return;

		// Restores colours per platform and theme; the branch order matters because Combo on
		// Windows and Text each use different theme keys.
		if (!owner.group.getCallbacks().isValid()) {
			if (Combo.class.isAssignableFrom(target.getClass())
					&& Platform.isWindows()) {
				target.setBackground(Theme.getColor("secondary-background", backgroundColor));
				target.setForeground(Theme.getColor("text", foregroundColor));
			} else if (Text.class.isAssignableFrom(target.getClass())) {
				if (Platform.isMac() && ThemeSettings.INSTANCE.isDarkTheme()) {
					target.setBackground(ThemeUtils.getGrayColor());
					target.setForeground(ThemeUtils.getSystemColor2());
				}
				else {
					if(ThemeSettings.INSTANCE.isHighContrast()) {
						target.setBackground(backgroundColor);
						target.setForeground(foregroundColor);
					}
					else {
						target.setBackground(Theme.getColor("secondary-background", backgroundColor));
						target.setForeground(Theme.getColor("text", foregroundColor));
					}
				}
			} else {
				target.setBackground(backgroundColor);
				target.setForeground(foregroundColor);
			}
		}

		// A leave without a matching enter token keeps the hover node and drag source untouched.
		if (!owner.group.consumeExpected(target))
			return;

		owner.group.setHoverNode(null);
		owner.group.setDragSource(owner);
		owner.group.redrawAll();
	}

	@Override
	public void drop(
			final DropTargetEvent event) {
		if (owner.getInclusion() == TriState.FALSE)
			return;


		// Payloads of any other transfer type, or non-string data, fall through to the cleanup
		// below.
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String) {
			// TextTransfer supports only string
			final Object deserialized = DragPayload.deserialize((String) event.data);

			// there is an important difference between handling a dropped
			// single node and multiple nodes.

			if (deserialized instanceof List) {
				// if drop delivers a list of fields then set the first one
				// to the value editor control and each of the remaining
				// fields to new nodes in the query group panel

				@SuppressWarnings("unchecked")
				final List<DocumentField> draggedFields = (List<DocumentField>) deserialized;
				// The element casts happen on access, so a bad first element changes nothing,
				// while a bad later one leaves the fields before it already added.
				try {
					// An empty list is a no-op apart from the shared cleanup.
					if (draggedFields.size() > 0) {
						// The first field replaces this condition's field; each further one
						// becomes a new node, so dropping three fields yields this node plus two
						// added ones.
						owner.setDocumentField(draggedFields.get(0));
						for (int ix = 1; ix < draggedFields.size(); ix++)
							owner.group.addFieldFromDocument(draggedFields.get(ix));

						owner.group.relayout();
					}
				} catch (final ClassCastException exception) {
					// probably not a list of DocumentField, so ignore
				}
			} else if (deserialized instanceof QueryNode) {
				// a single dropped node: let's copy it
				owner.group.setHoverNode(owner);
				// Hover node is set first so the group knows where the copied node lands.
				owner.group.acceptDrop((QueryNode) deserialized);
			}
		}

		// Cleanup runs for every drop that gets past the inclusion check, accepted or not.
		owner.group.setHoverNode(null);
		owner.group.clearExpected();
		owner.group.redrawAll();
	}
}
