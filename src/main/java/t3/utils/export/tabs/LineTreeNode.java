/*
 * Leaf row holding one line of a parent unit's query text. It shows the line in the source column,
 * returns null for every other column and is never invalid.
 */
package t3.utils.export.tabs;

public class LineTreeNode implements ExportTreeNode {

    private String line;

    private TabTreeNode parent;

    /**
     * TabTreeNode.getChildren passes itself as parent, so each line can be traced back to the unit
     * it came from.
     */
    public LineTreeNode(String line, TabTreeNode parent) {
        this.line = line;
        this.parent = parent;
    }

    public String getLine() {
        return line;
    }

    @Override
    public String getSourceString() {
        return line;
    }

    @Override
    public String getQueryText() {
        return null;
    }

    @Override
    public String getTypeString() {
        return null;
    }

    @Override
    public String getModeString() {
        return null;
    }

    @Override
    public String getTargetString() {
        return null;
    }

    @Override
    public String getDescriptionTitle2() {
        return null;
    }

    public TabTreeNode getParent() {
        return parent;
    }

    @Override
    public boolean isInvalid() {
        return false;
    }
}
