/*
 * Handles expression statements for a parse-tree walk. On entering each one it clears a
 * per-statement call flag, raises the statement depth and walks the same statement again with a
 * NestedExprListener built on this listener. isNestedOnlyIn tells whether a call sits only inside
 * a chain of member accesses and allowed calls.
 */
package t3.utils.bson.shell.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import t3.utils.shell.session.ShellEvaluator;

public abstract class AbstractExprListener extends BaseListener {
    final String name;
    final Set allowedNames;
    boolean stmtHasCall;
    /**
     * Starts at -1, so the outermost expression statement runs at depth 0; enterExpStmt raises it
     * and exitExpStmt lowers it, so it stays balanced.
     */
    int depth = -1;

    final List collected = new ArrayList();

    public AbstractExprListener(String name, Set allowedNames, String sourceCode, ParseScope scope, ShellEvaluator shell) {
        super(sourceCode, scope, shell);
        this.name = name;
        this.allowedNames = allowedNames;
    }

    @Override
    public void enterExpStmt(ExpStmt ctx) {
        depth++;
        stmtHasCall = false;
        System.out.println("expStmt: " + ctx.getText() + ", " + ctx.getClass());
        NestedExprListener listener = new NestedExprListener(this);
        ParseTreeWalker.DEFAULT.walk(listener, ctx);
    }

    /**
     * Returns true when each ancestor between the call and the nearest enclosing Arguments node,
     * or the root, is a MemberExpression or a CallExpression whose name is in allowedNames. The
     * first other ancestor returns false.
     */
    public boolean isNestedOnlyIn(CallExpression call) {
        boolean topLevel = true;
        ParseTree cursor = call.getParent();
        while (cursor != null && !(cursor instanceof Arguments)) {
            if (cursor instanceof CallExpression) {
                CallExpression parent = (CallExpression) cursor;
                String name = parent.getName().getText();
                if (!allowedNames.contains(name)) {
                    return false;
                }
            } else if (!(cursor instanceof MemberExpression)) {
                return false;
            }
            cursor = cursor.getParent();
        }
        return topLevel;
    }

    @Override
    public void exitExpStmt(ExpStmt ctx) {
        depth--;
        System.out.println();
    }

    public List getCollected() {
        return collected;
    }
}
