package t3.dataman.collections.add;

import org.bson.BsonDocument;

/**
 * The validation settings entered in the Add Collection dialog: the validator document with its
 * level and action.
 */
public class CollectionOptions {

	public BsonDocument validatorDocument;
	public String validationLevel;
	public String validationAction;
}
