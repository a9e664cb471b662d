package t3.utils.settings;

/**
 * The kind of _id given to documents that have none when they are inserted.
 */
public enum IdGenerationType {
	NONE,
	OBJECT_ID,
	UUID,
	STRING_OBJECT_ID,
	STRING_UUID
}
