/*
 * Holds one row as an array of cells that lines up with a copied list of column names. Cells are
 * set and read by name, and each name is turned into an index by a linear scan.
 */
package t3.sqlnosql.data;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class Record {



    private ColumnValue[] cells;
    private List columnNames;

    public Record(List columnNames) {
        Preconditions.checkNotNull(columnNames);
        // The list is copied, so later changes to the caller's list do not shift the name-to-index
        // mapping or the array size.
        this.columnNames = new ArrayList(columnNames);
        cells = new ColumnValue[columnNames.size()];
    }

    public void setCell(String columnName, ColumnValue data) {
        Preconditions.checkNotNull(columnName);
        Preconditions.checkNotNull(data);
        int i = columnIndex(columnName);
        cells[i] = data;

    }


    public ColumnValue getCell(String columnName) {
        Preconditions.checkNotNull(columnName);
        int i = columnIndex(columnName);
        return cells[i];
    }

    /**
     * The first matching name wins, so with duplicate names the later ones can never be reached.
     * An unknown name throws instead of returning an index.
     */
    private Integer columnIndex(String columnName) {
        Integer index = null;
        for (int i = 0; i < columnNames.size(); i++) {
            if (columnNames.get(i).equals(columnName)) {
                index = i;
                break;
            }
        }

        if (index == null) {
            throw new IllegalArgumentException("Table contains no column named '" + columnName + "'.");
        }

        return index;
    }

    /**
     * This is the internal array, not a copy, and any cell never set is null.
     */
    public ColumnValue[] getCells() {
        return cells;
    }

    public String getColumnName(int i) {
        return (String) columnNames.get(i);
    }


}
