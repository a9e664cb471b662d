/*
 * Turns shell script text into a CollectionQuery. The script is parsed, a FindQueryWalker records
 * each top-level statement into callerCommands, and any syntax errors the walker collected abort
 * with one exception listing them line by line. The first recorded statement accepted by
 * ShellCommandParser.isFindCall is then built into a find query, and a script with none is
 * rejected.
 */
package t3.utils.collectionview;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.query.model.CollectionQuery;
import t3.utils.shell.command.ParsedCommand;
import t3.utils.shell.command.ShellCommandParser;
import t3.utils.shell.script.ast.ScriptContext;
import t3.utils.shell.script.ast.ScriptParser;
import t3.utils.bson.shell.ast.StatementContext;
import t3.utils.bson.shell.ast.ValueCollector;

/**
 * Parses a mongo shell script, and constructs a CollectionQuery from the search condition.
 *
 */
public class FindQueryParser {

    /**
     * Parse the given mongo shell script and return a collection query.
     */
    public static CollectionQuery parseFindQuery(String command) throws Exception {
        StatementContext findCall = null;
        List<ParsedCommand> callerCommands = new ArrayList();

        ScriptContext ast = new ScriptParser(command).parse();
        ValueCollector walker = new FindQueryWalker(command, callerCommands);
        // The walk fills callerCommands as a side effect; nested statements are not added because
        // the walker records only at depth one.
        ParseTreeWalker.DEFAULT.walk(walker, ast.getParseTree());

        if (walker.getErrors().size() > 0)
            throw new Exception("Syntax Error:\n"+String.join("\n", walker.getErrors()));

        // examine the caller commands and extract the first find query
        for (ParsedCommand ec : callerCommands) {
            StatementContext anc = ec.getStatement();
            // The first statement in script order that passes wins, and any later find calls are
            // ignored.
            if (ShellCommandParser.isFindCall(anc)) {
                findCall = anc;
                break;
            }
        }

        if (findCall != null) {
            return buildFindQuery(findCall, command);
        }
        throw new Exception("Script does not contain a valid find query");
    }

    private static CollectionQuery buildFindQuery(StatementContext findCall, String command) {
        ShellCommandParser parser = new ShellCommandParser(null, null);
        // The cast relies on create() yielding a CollectionQuery; any other type fails with
        // ClassCastException.
        return (CollectionQuery) parser.buildQuery("find", findCall, command, false).create();
    }

}
