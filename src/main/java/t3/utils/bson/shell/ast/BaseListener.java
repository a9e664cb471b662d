package t3.utils.bson.shell.ast;

import t3.utils.shell.session.ShellEvaluator;

/**
 * A listener over a script that keeps the script's source, the scope it is read in and the shell that can
 * evaluate parts of it.
 */
public class BaseListener extends StatementListener {

    protected final String source;
    protected final ParseScope scope;
    protected final ShellEvaluator shell;

    public BaseListener(String source, ParseScope scope, ShellEvaluator shell) {
        this.source = source;
        this.scope = scope;
        this.shell = shell;
    }
}
