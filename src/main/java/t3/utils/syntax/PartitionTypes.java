package t3.utils.syntax;

/**
 * The document partitions of the code editors besides the default one: string literals and
 * comments.
 */
public final class PartitionTypes {

	public static final String STRING = "__t3_string";
	public static final String COMMENT = "__t3_comment";
	public static final String[] LEGAL_CONTENT_TYPES = { STRING, COMMENT };

	private PartitionTypes() {
	}
}
