package t3.utils.sqlexport;

/**
 * The settings of an export unit whose change its listeners are told of.
 */
public enum ExportUnitProperty {
    MongoSchemaMapping,
    Included,
    TargetFile
}
