package t3.utils.export.restore;

/**
 * What a {@link FindQueryEditor} picks a collection for.
 */
public enum QuerySourceType {
	/** The collection that a query reads. */
	SOURCE
}
