/*
 * Maps an export unit to the options tab for its format, passing the same base path, callbacks and
 * file base name to every tab.
 */
package t3.utils.export.csv.ui;

import t3.utils.export.units.CollectionExportUnit;
import t3.utils.export.units.CsvExportUnit;
import t3.utils.export.units.ExportUnit;
import t3.utils.export.units.JsonExportUnit;
import t3.utils.export.units.MongoDumpExportUnit;
import t3.utils.export.units.SqlExportUnit;

public class ExportTabFactory {
    /**
     * Each case casts the unit to the class for its format, so a unit whose format does not match
     * its class throws ClassCastException. Formats not listed return null, which callers must
     * handle.
     */
    public static ExportUnitTab createTab(org.eclipse.swt.widgets.Composite parent, ExportUnit unit, String basePath, Runnable onChange, Runnable onApply, String fileBaseName) {
        switch(unit.getFormat()) {
            case JSON:   
            	return new JsonOptionsPane(parent, (JsonExportUnit)unit, basePath, onChange, onApply, fileBaseName);
            case CSV:
                return new CsvOptionsPanel(parent, (CsvExportUnit)unit, basePath, onChange, onApply, fileBaseName);
            case MONGODUMP:
                return new MongoExportPage(parent, (MongoDumpExportUnit) unit, basePath, onChange, onApply, fileBaseName);
            case COLLECTION:
            	return new ExportModePanel(parent, (CollectionExportUnit) unit, basePath, onChange, onApply, fileBaseName);
            case SQL:
            	return new SqlExportPage(parent, (SqlExportUnit)unit, basePath, onChange, onApply, fileBaseName);
                
            default:
                return null;
        }
    }
}
