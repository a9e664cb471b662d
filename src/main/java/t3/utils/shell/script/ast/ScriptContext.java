package t3.utils.shell.script.ast;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * A parsed script; syntax errors show as error nodes in its tree.
 */
public class ScriptContext {

    private final ParseTree parseTree;

    public ScriptContext(ParseTree parseTree) {
        this.parseTree = parseTree;
    }

    public ParseTree getParseTree() {
        return parseTree;
    }
}
