package t3.dataman.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.Links;

/**
 * The tutorial link of the SQL tab: opens the guide to querying MongoDB with SQL in the browser.
 */
class TutorialLinkListener extends SelectionAdapter {
	final SqlTab tab;

	TutorialLinkListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(Links.ANALYTICS_HOWTO_QUERY_WITH_SQL.getUrl());
	}
}
