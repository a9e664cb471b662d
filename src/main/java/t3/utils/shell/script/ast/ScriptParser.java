package t3.utils.shell.script.ast;

import t3.utils.bson.shell.ast.ShellParser;

/**
 * Parses a mongo shell script, such as a pasted find query, into the shell script tree.
 */
public class ScriptParser {

    private final String source;

    public ScriptParser(String source) {
        this.source = source;
    }

    public ScriptContext parse() {
        return new ScriptContext(new ShellParser(source).parseProgram());
    }
}
