package t3.utils.collectionview;

import java.util.List;

import t3.utils.shell.command.ParsedCommand;
import t3.utils.bson.shell.ast.StatementContext;
import t3.utils.bson.shell.ast.ValueCollector;

/**
 * Walks ASTs returned by the javascript parser to support methods that build {@link ParsedCommand} instances.
 *
 */
final class FindQueryWalker extends ValueCollector {

    /**
     * Nesting level of the current statement. Only depth 1, a top-level statement, is added to
     * callers, in source order.
     */
    int depth = 0;
    final List callers;

    /**
     * @param command       the mongo shell command script to be parsed
     * @param callerCommands a list to be updated with all top-level statements
     */
    FindQueryWalker(String command, List callerCommands) {
        super(command);
        callers = callerCommands;
    }

    @Override
    public void enterStatement(StatementContext node) {
        depth++;
        if (depth == 1)
            callers.add(new ParsedCommand(true, node));
    }

    @Override
    public void exitStatement(StatementContext node) {
        depth--;
    }

}
