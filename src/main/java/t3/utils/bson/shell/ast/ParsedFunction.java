package t3.utils.bson.shell.ast;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A stored function's code read as a function expression: whether it is one, and its parameter names.
 */
public class ParsedFunction {

    private final boolean valid;
    private final List<String> argumentNames = new ArrayList<>();

    public ParsedFunction(String code) {
        ParseResult result = new ShellParser(code).parse();
        ArgumentContext root = result.getRoot();
        valid = result.getNumberOfSyntaxErrors() == 0 && root instanceof FunctionExpression;
        if (valid) {
            for (Object param : ContextUtil.paramsOf(root.getRuleContext(FunctionNode.class, 0))) {
                argumentNames.add(param instanceof FormalParam
                    ? ((FormalParam) param).getIdentifier().getText()
                    : ((ParserRuleContext) param).getText());
            }
        }
    }

    /** True when the code parses without errors as one function expression. */
    public boolean isValid() {
        return valid;
    }

    /** The parameter names, a rest parameter written as ...name. */
    public List<String> getArgumentNames() {
        return argumentNames;
    }
}
