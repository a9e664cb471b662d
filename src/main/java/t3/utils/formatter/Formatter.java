/*
 * Base class for output formatters. Subclasses supply the newline and indent strings and may
 * override the indent hooks and flush, which do nothing here. It also keeps line and column
 * numbers set by callers, a list of items, and HashMaps from objects and keys to integer indices.
 */
package t3.utils.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class Formatter {
    public abstract String getNewLine();
    public abstract String getIndent();
    public void increaseIndent() {

    }

    public void decreaseIndent() {

    }

    public void flush(){

    }

    private int lineNumber = 0;
    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    private int columnNumber = 0;
    public int getColumnNumber() {
        return columnNumber;
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    private ArrayList items = new ArrayList();
    public ArrayList getItems() {
        return items;
    }

    private Map objectIndices = new HashMap();
    private Map keyIndices = new HashMap();

    public Map getObjectIndices() {
        return objectIndices;
    }


    public Map getKeyIndices() {
        return keyIndices;
    }

    /**
     * Putting an equal key again replaces its earlier index.
     */
    public void putObjectIndex(Object object, int index) {
        objectIndices.put(object, index);
    }

    public void putKeyIndex(Object key, int index) {
        keyIndices.put(key, index);
    }

    /**
     * Appends the text unchanged; subclasses may override this to change how text is emitted.
     */
    public void appendText(StringBuilder sb, String text) {
        sb.append(text);
    }
}
