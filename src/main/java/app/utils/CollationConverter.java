package app.utils;

import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

/**
 * Builds documents from key and value pairs, and reads a collation document ({ locale, strength,
 * caseLevel, ... }) into the driver's Collation.
 */
public final class CollationConverter {
	private CollationConverter() {
	}

	/** The document { key1: value1, key2: value2 }, in that order. */
	public static BasicDBObject toDocument(String key1, Object value1, String key2, Object value2) {
		return new BasicDBObject(key1, value1).append(key2, value2);
	}

	/** The collation the document describes; fields it does not hold stay unset. */
	public static Collation toCollation(BasicDBObject document) {
		Collation.Builder builder = Collation.builder();
		if (document.containsField("locale")) {
			builder.locale(document.getString("locale"));
		}
		if (document.containsField("caseLevel")) {
			builder.caseLevel(document.getBoolean("caseLevel"));
		}
		if (document.containsField("caseFirst")) {
			builder.collationCaseFirst(CollationCaseFirst.fromString(document.getString("caseFirst")));
		}
		if (document.containsField("strength")) {
			builder.collationStrength(CollationStrength.fromInt(((Number) document.get("strength")).intValue()));
		}
		if (document.containsField("numericOrdering")) {
			builder.numericOrdering(document.getBoolean("numericOrdering"));
		}
		if (document.containsField("alternate")) {
			builder.collationAlternate(CollationAlternate.fromString(document.getString("alternate")));
		}
		if (document.containsField("maxVariable")) {
			builder.collationMaxVariable(CollationMaxVariable.fromString(document.getString("maxVariable")));
		}
		if (document.containsField("normalization")) {
			builder.normalization(document.getBoolean("normalization"));
		}
		if (document.containsField("backwards")) {
			builder.backwards(document.getBoolean("backwards"));
		}
		return builder.build();
	}
}
