/*
 * Tree row for one export unit. Each column getter reads the unit's source, target or format, and
 * invalid units show a disabled marker or dashes. Units whose source is an aggregation query
 * become expandable, with their query split into one LineTreeNode child per line. The number and
 * tab item are mutable fields that callers set.
 */
package t3.utils.export.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.export.source.AggregationQuerySource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.units.ExportUnit;

public class TabTreeNode implements  ExportTreeNode {

    private int number;

    private ExportUnit target;

    private CTabItem tabItem;

    public TabTreeNode(int number, ExportUnit target) {
        this.number = number;
        this.target = target;
    }

    public ExportUnit getTarget() {
        return target;
    }

    @Override
    public String getSourceString() {
        // Example: an invalid unit whose source string is orders is shown as "orders (disabled)".
        return target.getSource().getSourceString() + (target.isInvalid() ? " (disabled)" : "");
    }

    @Override
    public String getQueryText() {

        ExportSource source = target.getSource();

        // Find and aggregation query sources show their query string, and every other source shows
        // its display name.
        if (source instanceof AggregationQuerySource || source instanceof FindQuerySource)
            return source.getQueryString();
        else
            return source.getDisplayName();
    }

    @Override
    public String getTypeString() {
        return target.getSource().getTypeString();
    }

    @Override
    public String getModeString() {
        return target.getSource().getDescription();
    }

    @Override
    public String getTargetString() {
        // The checks run in order: an invalid unit gives "-" before its target is examined, a null
        // target gives an empty string, and only then is the target read as a collection or a
        // container.
        if (isInvalid())
            return "-";
        if (target.getTarget() == null)
            return "";
        if (target.getTarget().isCollection())
            return target.getTarget().getCollection().getTargetString();
        else
            return target.getTarget().getContainer().toString();
    }

    @Override
    public String getDescriptionTitle2() {
        if (isInvalid())
            return "-";

        return target.getFormat().getDescriptionTitle();
    }

    /**
     * Both this method and getChildren test isAggregationQuery, so any node reported as expandable
     * has a child list.
     */
    @Override
    public boolean hasChildren() {
        return target.getSource().isAggregationQuery();
    }

    @Override
    public List<ExportTreeNode> getChildren() {
        // Each call builds new LineTreeNode objects. For example, a query of "a\nb\n" yields two
        // children, because split drops trailing empty strings.
        if (target.getSource().isAggregationQuery()) {
            String query = target.getSource().getQueryString();
            List<ExportTreeNode> nodes = new ArrayList<>();
            for (String line : query.split("\n")) {
                nodes.add(new LineTreeNode(line, this));
            }
            return nodes;
        }
        return null;
    }

    public int getNumber() {
        return number;
    }

    public CTabItem getTabItem() {
        return tabItem;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTabItem(CTabItem tabItem) {
        this.tabItem = tabItem;
    }

    @Override
    public boolean isInvalid() {
        return target.isInvalid();
    }

}
