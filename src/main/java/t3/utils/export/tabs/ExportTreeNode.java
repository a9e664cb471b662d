/*
 * Row contract for the export units tree: each getter supplies one column's text, and the defaults
 * make a node a leaf with no children.
 */
package t3.utils.export.tabs;

import java.util.List;

public interface ExportTreeNode {

    String getSourceString();

    String getQueryText();

    String getTypeString();

    String getModeString();

    String getTargetString();

    String getDescriptionTitle2();

    default boolean hasChildren() {
        return false;
    }

    default List<ExportTreeNode> getChildren() {
        return null;
    }

    boolean isInvalid();
}
