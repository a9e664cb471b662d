/*
 * Holds one history entry: a text that the two-argument constructor requires to be non-null, plus
 * a timestamp and an optional name. Subclasses supply the type key that toMap uses when the entry
 * is turned into a map for storage. The text drives the string form, searching and hashing, while
 * equality also compares names. toMap needs a timestamp set, because it converts the timestamp to
 * epoch milliseconds.
 */
package t3.dataman.history;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class HistoryItem {

    /**
     * Key under which toMap stores the text.
     */
    protected abstract String getType();

    public String getTimestampKey() {

        return "timestamp";
    }

    private String text;

    private Instant timestamp;

    protected String name;

    protected HistoryItem() {}

    public HistoryItem(String item, Instant timestamp) {

        setTextAndTimestamp(item, timestamp);
    }

    private void setTextAndTimestamp(String item, Instant timestamp) {

        if (item == null) {

            throw new IllegalArgumentException("AbstractHistoryItem text cannot be null!");
        }

        this.text = item;

        setTimestamp(timestamp);
    }

    public String getName() {

        return this.name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setTimestamp(Instant timestamp) {

        this.timestamp = timestamp;
    }

    public Instant getTimestamp() {

        return this.timestamp;
    }

    /**
     * A null pattern matches nothing; otherwise this is a plain substring test on the text, so an
     * empty pattern matches every entry.
     */
    public boolean contains(String pattern) {

        if (pattern == null) {

            return false;
        }
        else {

            return this.text.contains(pattern);
        }
    }

    /**
     * Example: a type key of q and the text abc give {q=abc, timestamp=<epoch millis>}; a null
     * timestamp fails here with NullPointerException.
     */
    public Map toMap() {

        Map map = new HashMap();

        map.put(getType(), this.text);

        map.put(getTimestampKey(), getTimestamp().toEpochMilli());

        return map;
    }

    @Override
    public String toString() {

        return this.text;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {

            return true;
        }

        if (o == null || getClass() != o.getClass()) {

            return false;
        }

        HistoryItem otherHistoryItem = (HistoryItem) o;
        
        // A null name counts as an empty one, so entries with null and "" names can be equal;
        // hashCode uses the text only, so equal entries still hash alike.
        return Objects.equals(text, otherHistoryItem.text) && Objects.equals(Strings.nullToEmpty(this.name), Strings.nullToEmpty(otherHistoryItem.name));
    }

    @Override
    public int hashCode() {

        return Objects.hash(text);
    }
}
