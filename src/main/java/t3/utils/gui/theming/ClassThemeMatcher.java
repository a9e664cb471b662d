package t3.utils.gui.theming;

/**
 * A {@link ThemeMatcher} implementation that matches against the class of the control and,
 * optionally, one of its ancestors.
 */
class ClassThemeMatcher implements ThemeMatcher {

    /**
     * The class that a control instance should be assignable to in order to match.
     */
    final Class targetClass;

    /**
     * The class that one of the control's ancestors should be assignable to. Only checked when
     * set.
     */
    final Class ancestorClass;

    final Theme theme;

    ClassThemeMatcher(Theme theme, Class targetClass, Class ancestorClass) {
        this.theme = theme;
        this.targetClass = targetClass;
        this.ancestorClass = ancestorClass;
    }

    /**
     * A null targetClass matches any type.
     */
    @Override
    public boolean matches(ThemeNode node) {
        // Check that the type of the node is assignable to the target class
        if (targetClass != null && !targetClass.isAssignableFrom(node.getType())) return false;

        // Start from the parent of the current node and iterate upwards
        if (ancestorClass != null) {
            // The search starts at the parent, so the node's own type never satisfies
            // ancestorClass. Any depth counts, and reaching the root without a match fails.
            ThemeNode iterationNode = node.getParent();

            while (iterationNode != null && !ancestorClass.isAssignableFrom(iterationNode.getType())) {
                iterationNode = iterationNode.getParent();
            }

            if (iterationNode == null) return false;
        }

        return true;
    }
}
