package t3.utils.bson.shell.ast;

/**
 * Walks one expression statement for an AbstractExprListener: collects each member access named like the
 * outer listener's name that is nested only in allowed calls, and marks the statement as having such a call.
 */
class NestedExprListener extends StatementListener {

    private final AbstractExprListener outer;

    NestedExprListener(AbstractExprListener outer) {
        this.outer = outer;
    }

    @Override
    public void enterCallExpression(CallExpression ctx) {
        if (outer.name.equals(ctx.getName().getText()) && outer.isNestedOnlyIn(ctx)) {
            outer.stmtHasCall = true;
            outer.collected.add(ctx);
        }
    }
}
