/*
 * Saved-state record for the SQL import tab, of type "SqlImportTab", default version 1 and linked
 * to Feature.SQL_IMPORT. The map constructor passes saved data to State. When storage is
 * requested, createStorage builds a new SqlImportTab from this definition and the given
 * parameters, the same object that createDialog returns.
 */
package t3.utils.export.sqlimport;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class SqlImportTabDefinition extends State {
	
	public SqlImportTabDefinition() {}

	public SqlImportTabDefinition(Map map) {
		super(map);
	}
	
	@Override 
	public int defaultVersion() {
		return 1;
	}

	@Override 
	public String getType() {
		return "SqlImportTab";
	}
	
	@Override
	public Feature getBackup() {
		return Feature.SQL_IMPORT;
	}

	public SqlImportTab createDialog(Parameters p) {
		return new SqlImportTab(this, p);
	}
	
	@Override
	public Stateful createStorage(Parameters p) {
		return createDialog(p);
	}
}
