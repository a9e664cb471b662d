package t3.utils.sqlexport;

/**
 * The settings of a MongoDB to SQL migration job whose change its listeners are told of.
 */
public enum ExportJobProperty {
    SourceConnection,
    TargetConnection,
    ExportToServer,
    TargetDirectory,
    TargetSqlFormat,
    Units
}
