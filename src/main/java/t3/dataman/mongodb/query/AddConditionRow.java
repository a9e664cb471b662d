/*
 * Builds the trailing row of a query group: three links that ask the group to add a blank
 * condition, an AND sub-group or an OR sub-group. As a QueryNode it produces empty query text and
 * always reports itself empty and included. It ignores inclusion changes and has no state to
 * capture.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import app.utils.TriState;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * The last row of a query group, with the links that add a condition or a group to it.
 */
public class AddConditionRow extends QueryNode {

	public AddConditionRow(Composite body, QueryGroup group) {
		super(body, SWT.NONE, group);
		// Three columns, one per link, so the links sit side by side 15 pixels apart with no
		// column widths equalised.
		setLayout(LayoutBuilder.builder().numColumns(3).makeColumnsEqualWidth(false).margins(0, 2).spacing(15, 0).create());
		Link condition = new Link(this, SWT.NONE);
		condition.setText("<a>+ Add condition</a>");
		// Each link acts on the group passed in, not on this row, so the new node is added to that
		// group.
		condition.addListener(SWT.Selection, e -> group.addBlankField());
		Link subGroup = new Link(this, SWT.NONE);
		subGroup.setText("<a>+ Add group</a>");
		subGroup.addListener(SWT.Selection, e -> group.addSubGroup(QueryConnector.AND));
		Link orGroup = new Link(this, SWT.NONE);
		orGroup.setText("<a>+ Add OR group</a>");
		orGroup.addListener(SWT.Selection, e -> group.addSubGroup(QueryConnector.OR));
		condition.setLayoutData(GridDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).create());
	}

	@Override
	public String buildQueryText() {
		return "";
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public TriState getInclusion() {
		return TriState.TRUE;
	}

	@Override
	public void setIncluded(boolean included) {
	}

	@Override
	public State captureState() {
		// Returns null, as there is no state for this row to restore.
		return null;
	}
}
