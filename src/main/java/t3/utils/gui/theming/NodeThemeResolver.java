/*
 * Gives each JavaFX Node a NodeThemeState. The state is created on first lookup, cached in the
 * node's properties map under FxTheming.stateDataKey, and paired with a parent listener added only
 * at creation; later lookups reuse the cached state.
 */
package t3.utils.gui.theming;

import java.util.Optional;

import javafx.scene.Node;

public class NodeThemeResolver implements ThemeResolver {

    @Override
    public Optional findState(Object target) {
        if (!(target instanceof Node)) return Optional.empty();

        Node node = (Node) target;
        Object data = node.getProperties().get(FxTheming.stateDataKey);

        if (!(data instanceof NodeThemeState)) {
            data = new NodeThemeState(node);
            node.getProperties().put(FxTheming.stateDataKey, data);

            // Track changes of the node's parent
            node.parentProperty().addListener(FxTheming.parentListener(node));
        }

        return Optional.of((ThemeState) data);
    }
}
