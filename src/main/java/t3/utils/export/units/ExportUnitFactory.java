package t3.utils.export.units;

import org.apache.commons.math3.util.Pair;

import t3.utils.document.DocumentField;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.tabs.ExportOptions;

/**
 * Instantiates an ExportUnit suitable for the settings specified in the ExportOptions object.
 *
 * The type of unit is determined from the ExportOption's type choice. Only a collection unit is created
 * with its export target configured.
 */
public class ExportUnitFactory {

    /**
     * Instantiates an ExportUnit for the specific source and its export options.
     *
     * @param source The source of the export data.
     * @param options The export options chosen by the user.
     * @return The new export unit
     * @throws IllegalStateException If the ExportOption's {@link ExportOptions#getType()} is not
     *  supported
     */
    public static ExportUnit create(ExportSource source, ExportOptions options) {
        switch(options.getType()) {
            case JSON:
            {
                JsonExportUnit jsonExportUnit = new JsonExportUnit();
                jsonExportUnit.setSource(source);
                return jsonExportUnit;
            }
            case CSV:
            {
                CsvExportUnit csvExportUnit = new CsvExportUnit();
                csvExportUnit.setSource(source);
                // The field list from the options is assigned directly, not copied.
                csvExportUnit.getCsvOptions().selectedFields = options.getItems();
                return csvExportUnit;
            }
            case MONGODUMP:
            {
                MongoDumpExportUnit mongoDumpExportUnit = new MongoDumpExportUnit();
                mongoDumpExportUnit.setSource(source);
                return mongoDumpExportUnit;
            }
            case SQL:
            {
                SqlExportUnit sqlExportUnit = new SqlExportUnit();
                sqlExportUnit.setSource(source);
                // Each field is both selected and mapped to its SQL column, with the mapping keyed
                // by the field's path.
                for(Pair<DocumentField, SqlColumnMapping> p : (java.util.List<Pair<DocumentField, SqlColumnMapping>>) options.getSqlItems()) {
                    sqlExportUnit.getSqlOptions().selectedFields.add(p.getFirst());
                    sqlExportUnit.getSqlOptions().putColumnMapping(p.getFirst().getPath(), p.getSecond());
                }
                sqlExportUnit.getSqlOptions().sqlFormat = options.getSqlFormat();
                return sqlExportUnit;
            }
        }
        // COLLECTION is handled after the switch. It is the only type whose target comes from the
        // options.
        if(options.getType() == t3.utils.export.options.ExportFormat.COLLECTION) {
            CollectionExportUnit collectionExportUnit = new CollectionExportUnit();
            collectionExportUnit.setSource(source);
            collectionExportUnit.setTarget(new ExportTarget(options.getCollection()));
            return collectionExportUnit;
        }

        // Thrown for any type not handled above.
        throw new IllegalStateException("Export unit creation for " + options.getType() + " undefined.");
    }
}
