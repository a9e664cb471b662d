/*
 * Holds one saved query (filter, projection and sort text plus limit and skip counts) along with
 * the name and timestamp it inherits from HistoryItem. A bookmark is built from a JSON string that
 * Document.parse turns into a BSON document, and readFrom then copies each known key, using the
 * key names from BookmarkField. toMap writes the same keys back, and BookmarkStore and
 * QueryHistory reload saved entries by wrapping such a map in a Document and passing its JSON to
 * the constructor. Two comparisons exist: sameQuery looks only at the query parameters, while
 * equals also requires the inherited equality.
 */
package t3.utils.collectionview;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.dataman.history.HistoryItem;

/**
 * Represents query bookmark.
 */
public class Bookmark extends HistoryItem {
    /**
     * Text fields default to empty strings and counts to zero, so a bookmark built from null or
     * from JSON missing a key can still be compared, trimmed and printed without null checks.
     */
    private String query = "";

    private String projection = "";

    private String sort = "";

    private int limit = 0;

    private int skip = 0;

    /**
     * A null argument leaves every field at its default; any other text must be valid JSON, or
     * Document.parse throws out of the constructor.
     */
    Bookmark(String json) {
        if (json == null) return;
        Document d = Document.parse(json);
        readFrom(d);
    }

    /**
     * Each key is optional, and an absent key keeps the field's current value. Limit and skip go
     * through parseInteger and are kept only when non-negative. For example, "-5" or a Double
     * value (for which parseInteger gives -1) leaves the field at 0.
     */
    private void readFrom(Document document) {
        if (document.containsKey(BookmarkField.QUERY.getFieldValue())) {
            query = document.getString(BookmarkField.QUERY.getFieldValue());
        }
        if (document.containsKey(BookmarkField.PROJECTION.getFieldValue())) {
            projection = document.getString(BookmarkField.PROJECTION.getFieldValue());
        }
        if (document.containsKey(BookmarkField.SORT.getFieldValue())) {
            sort = document.getString(BookmarkField.SORT.getFieldValue());
        }
        if (document.containsKey(BookmarkField.LIMIT.getFieldValue())) {
            Object o = document.get(BookmarkField.LIMIT.getFieldValue());
            Integer i = parseInteger(o);
            if (0 <= i) {
                limit = i;
            }
        }
        if (document.containsKey(BookmarkField.SKIP.getFieldValue())) {
            Object o = document.get(BookmarkField.SKIP.getFieldValue());
            Integer i = parseInteger(o);
            if (0 <= i) {
                skip = i;
            }
        }
        if (document.containsKey(BookmarkField.NAME.getFieldValue())) {
            setName(document.getString(BookmarkField.NAME.getFieldValue()));
        }
        if (document.containsKey(BookmarkField.TIMESTAMP.getFieldValue())) {
            // The timestamp is read as epoch milliseconds, the same form toMap writes.
            setTimestamp(Instant.ofEpochMilli(document.getLong(BookmarkField.TIMESTAMP.getFieldValue())));
        }
    }

    /**
     * Returns -1 for any value that is neither a String nor an Integer, which readFrom treats as
     * "ignore". A non-numeric string makes Integer.parseInt throw NumberFormatException, and that
     * exception propagates out of the constructor.
     */
    private Integer parseInteger(Object o) {
        Integer i = -1;
        if (o instanceof String) {
            i = Integer.parseInt((String) o);
        } else if (o instanceof Integer) {
            i = (Integer) o;
        }
        return i;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put(BookmarkField.QUERY.getFieldValue(), query);
        map.put(BookmarkField.PROJECTION.getFieldValue(), projection);
        map.put(BookmarkField.SORT.getFieldValue(), sort);
        // Limit and skip are written as strings, so a limit of 20 is stored as "20"; parseInteger
        // accepts that form when the entry is reloaded.
        map.put(BookmarkField.LIMIT.getFieldValue(), Integer.toString(limit));
        map.put(BookmarkField.SKIP.getFieldValue(), Integer.toString(skip));
        // Name and timestamp are written only when set, so on reload readFrom leaves them at their
        // defaults.
        if (name != null) {
            map.put(BookmarkField.NAME.getFieldValue(), name);
        }
        if (getTimestamp() != null) {
            map.put(BookmarkField.TIMESTAMP.getFieldValue(), getTimestamp().toEpochMilli());
        }

        return map;
    }

    /**
     * Compares only the query parameters. Text is trimmed first, so " {a:1} " matches "{a:1}".
     * Name and timestamp are ignored, which lets BookmarkStore.containsBookmark find the same
     * query even when it was saved under another name.
     */
    boolean sameQuery(Bookmark other) {
        if (other == null) return false;
        return query.trim().equals(other.query.trim())
                && projection.trim().equals(other.projection.trim())
                && sort.trim().equals(other.sort.trim())
                && limit == other.limit
                && skip == other.skip;
    }

    String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("Query: ");
        sb.append(query);
        sb.append(" Projection: ");
        sb.append(projection);
        sb.append(" Sort: ");
        sb.append(sort);
        sb.append(" Skip: ");
        sb.append(skip);
        sb.append(" Limit: ");
        sb.append(limit);
        return sb.toString();
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two bookmarks are equal only when their query parameters match and HistoryItem's own
        // equality also holds.
        if (sameQuery((Bookmark)o)) {
            if (super.equals(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), query, projection, sort, limit, skip, name);
    }

    public String getQuery() {
        return query;
    }

    public String getProjection() {
        return projection;
    }

    public String getSort() {
        return sort;
    }

    public int getLimit() {
        return limit;
    }

    public int getSkip() {
        return skip;
    }

}
