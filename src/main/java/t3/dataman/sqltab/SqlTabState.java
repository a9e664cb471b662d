package t3.dataman.sqltab;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved state of an SQL tab: its style, database and collection, the connection texts shown, the
 * selected results tab and its layout. createStorage rebuilds the tab through its restore
 * constructor.
 */
public class SqlTabState extends State {
	public SqlTabState() {
		super();
	}

	public SqlTabState(Map map) {
		super(map);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "SqlTab";
	}

	@Override
	public Stateful createStorage(Parameters params) {
		return new SqlTab(this, params);
	}
}
