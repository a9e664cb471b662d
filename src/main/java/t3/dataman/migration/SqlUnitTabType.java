/*
 * A SimpleState that tags this migration tab with a fixed type string and keeps its editor.
 */
package t3.dataman.migration;

import t3.utils.state.SimpleState;

class SqlUnitTabType extends SimpleState {
    final MigrationEditor editor;
    
    SqlUnitTabType(MigrationEditor editor) {
        this.editor = editor;
	}
    
    @Override
    public String getType() {
        return "MigrationFromSqlUnitTab";
    }
}
