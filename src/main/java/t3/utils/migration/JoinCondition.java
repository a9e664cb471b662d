package t3.utils.migration;

import java.util.Objects;

/**
 * One equality of a join: a column of the parent dataset equals a column of the child table. Either
 * side is null while it is not chosen yet.
 */
public final class JoinCondition {
    private String parentColumn;
    private String childColumn;

    public JoinCondition(String parentColumn, String childColumn) {
        this.parentColumn = parentColumn;
        this.childColumn = childColumn;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public void setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
    }

    public String getChildColumn() {
        return childColumn;
    }

    public void setChildColumn(String childColumn) {
        this.childColumn = childColumn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JoinCondition)) return false;
        JoinCondition that = (JoinCondition) o;
        return Objects.equals(parentColumn, that.parentColumn) && Objects.equals(childColumn, that.childColumn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parentColumn, childColumn);
    }

    @Override
    public String toString() {
        return parentColumn + " = " + childColumn;
    }
}
