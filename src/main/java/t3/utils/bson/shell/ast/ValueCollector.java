/*
 * Builds a table from names to what they were bound to during a tree walk, then offers helpers
 * that turn bound or literal contexts into Java values. Each enter hook calls the base listener
 * first and binds only at a fixed depth from the root. Lookups see only bindings made earlier in
 * walk order, so a name used before its declaration resolves to nothing. Member-expression
 * arguments at depth 6 go to the visitCall hook, where stringArgOf can extract a collection name.
 * Error tokens are gathered as text messages.
 */
package t3.utils.bson.shell.ast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Collects variable and declaration bindings from script source
 */
public class ValueCollector extends StatementListener {
    
    /**
     * Each entry reads "<token> line: <line> pos: <column>", with ANTLR's 1-based line and 0-based
     * column.
     */
    protected final List errors = new ArrayList();
    protected final String source;
    /**
     * Maps a name, or the exact source text of an assignment target, to a parse context. The value
     * is null when it was copied from an unbound reference; containsKey still reports such a name.
     */
    protected final Map valuesByName = new HashMap();
    /**
     * Depth thresholds compared with ContextUtil.depthOf, which counts the node and all its
     * ancestors: 5 gates variable declarations, 7 gates assignments and 4 gates named
     * declarations, while enterArguments uses a literal 6.
     */
    protected final int ruleKindObject = 5;
    protected final int ruleKindAssign = 6;
    protected final int ruleKindCall = 7;
    protected final int ruleKindArray = 4;

    public ValueCollector(String source) {
        this.source = source;
    }

    @Override
    public void enterVariableDeclaration(VariableDeclaration ctx) {
        super.enterVariableDeclaration(ctx);
        if (ContextUtil.depthOf(ctx) != ruleKindObject) {
            return;
        }
    
        for (VariableDeclarator decl : (List<VariableDeclarator>) ctx.getDeclaratorList().getDeclarators()) {
            String varName = tokenText(decl.getName());
        
            // A declarator without an initializer leaves any earlier binding of the same name in
            // place.
            if (decl.getInitializer() == null) {
                continue;
            }
        
            ArgumentContext initializer = decl.getInitializer();
            // var b = a copies a's current binding, so b points at the same context; if a is
            // unbound, b is stored with a null value.
            if (initializer.getRuleContext() instanceof DbReference) {
                DbReference target = (DbReference) initializer.getRuleContext();
                Object targetVal = this.valuesByName.get(tokenText(target.getName()));
                this.valuesByName.put(varName, targetVal);
            } else {
                this.valuesByName.put(varName, initializer);
            }
        }
    }

    @Override
    public void enterAssignmentContext(AssignmentContext ctx) {
        super.enterAssignmentContext(ctx);
        if (ContextUtil.depthOf(ctx) != ruleKindCall) {
            return;
        }
        
        // Keys come from the left side's source text, so obj.x = 1 is stored under obj.x. The
        // right side's text is tried as a key first, so b = a copies a's binding while b = 3 binds
        // the literal's context.
        String varName = ContextUtil.subSourceText(ctx.getChildRule(0), source);
        ArgumentContext valueArg = ctx.getChildRule(1);
        String targetName = ContextUtil.subSourceText(valueArg, source);
        if (valuesByName.containsKey(targetName)) {
            valuesByName.put(varName, valuesByName.get(targetName));
        } else {
            valuesByName.put(varName, valueArg);
        }
    }

    @Override
    public void enterNamedDeclaration(NamedDeclaration ctx) {
        super.enterNamedDeclaration(ctx);
        if (ContextUtil.depthOf(ctx) == ruleKindArray) {
            valuesByName.put(ctx.getName().getText(), ctx);
        }
    }

    /**
     * Called for each member expression passed as an argument at depth 6; does nothing by default
     */
    protected void visitCall(MemberExpression ctx) {
    }
    
    /**
     * Parses a literal's source text into a Java value. Numbers try int and then double, so 42
     * gives Integer 42, 3000000000 and 1e3 give Double, and text neither accepts stays a String.
     * Booleans are parsed, a null literal gives null and a null context gives an empty string.
     * Anything else, strings included, comes back as source text with its quotes.
     */
    protected Object literalValue(ParserRuleContext ctx) {
        if (ctx == null) {
            return "";
        }
        String srcText = ContextUtil.subSourceText(ctx, source);
        
        if (ctx instanceof LiteralExpression) {
            LiteralValue literal = ((LiteralExpression) ctx).getValue();
            if (literal.getNumber() != null) {
                try {
                    return Integer.parseInt(srcText);
                } catch (NumberFormatException e) {
                    try {
                        return Double.parseDouble(srcText);
                    } catch (NumberFormatException e1) {
                        return srcText;
                    }
                }
            }
            if (literal.getBoolean() != null) {
                return Boolean.parseBoolean(srcText);
            }
            if (literal.getNull() != null) {
                return null;
            }
        }
        return srcText;
    }
    
    protected PrintableMap resolveMap(Map  map) {
        PrintableMap newMap = new PrintableMap(map.size());
        
        // Parse contexts become literal values and nested maps are converted recursively; other
        // values, lists included, are kept as they are.
        map.forEach((key, value) -> {
            Object newVal;
            if (value instanceof ParserRuleContext) {
                newVal = literalValue((ParserRuleContext) value);
            } else {
                newVal = value instanceof Map ? resolveMap((Map) value) : value;
            }
                    
            newMap.put(key, newVal);
        });
        return newMap;
    }
    
    /**
     * Strips one matching pair of double or single quotes and undoes JavaScript escapes inside, so
     * 'a\nb' becomes a, newline, b. Null gives an empty string, and unquoted or mismatched text is
     * returned unchanged.
     */
    protected static String unquote(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        if ((text.startsWith("\"") && text.endsWith("\"")) || (text.startsWith("'") && text.endsWith("'"))) {
            text = StringEscapeUtils.unescapeEcmaScript(text.substring(1, text.length() - 1));
        }
        return text;
    }
    
    /**
     * Keys are literal values turned to text, so a quoted key keeps its quotes and 1 becomes "1".
     * Nested object literals recurse. A DbReference value takes its name's binding when that
     * binding is non-null. Every other value stays a context for resolveMap to convert. A later
     * duplicate key replaces an earlier one, and an object with no entry list yields an immutable
     * empty map.
     */
    protected Map objectToMap(ObjectLiteralContext obj) {
        List entries = obj.getBody().getEntries();
        if (entries == null) {
            return Collections.emptyMap();
        }
        
        Map result = new HashMap();
        
        for (PropertyItem entry : (List<PropertyItem>) entries) {
            RuleContext ctx = entry.getRuleContext();
            if (ctx instanceof PropertyAssignment) {
                PropertyAssignment pa = (PropertyAssignment) ctx;
                String key = this.literalValue(pa.getKey()) + "";
                if (pa.getValue().getRuleContext() instanceof ObjectLiteralContext) {
                    result.put(key, objectToMap((ObjectLiteralContext) pa.getValue().getRuleContext()));
                } else {
                    Object value = null;
                    ArgumentContext val = pa.getValue();
                    if (val instanceof DbReference) {
                        String varName = ((DbReference) val).getName().getText();
                        value = this.valuesByName.get(varName);
                    }
                    if (value == null) {
                        value = pa.getValue();
                    }

                   result.put(key, value);
                }
            }
        }
        return result;
    }

    @Override
    public void enterArguments(Arguments ctx) {
        super.enterArguments(ctx);
        // Argument lists at any other depth, including those of calls nested inside other calls'
        // arguments, are not scanned.
        if (ContextUtil.depthOf(ctx) == 6) {
            for (ArgumentContext argCtx : (List<ArgumentContext>) ctx.getItems()) {
                if (argCtx.getRuleContext() instanceof MemberExpression) {
                    visitCall((MemberExpression) argCtx.getRuleContext());
                }
            }
        }
    }
    
    /**
     * The value of a call argument: the context bound to a variable name, otherwise the argument itself.
     */
    protected Object argumentValue(ArgumentContext argCtx) {
        return resolveArgument(argCtx);
    }

    /**
     * An argument or element with a variable name resolved to its bound context and one pair of
     * parentheses around a single expression removed.
     */
    protected ParserRuleContext unwrapExpression(Object arg) {
        ParserRuleContext ctx = arg instanceof ArgumentContext ? resolveArgument((ArgumentContext) arg) : (ParserRuleContext) arg;
        if (ctx instanceof ExprWrapper && ((ExprWrapper) ctx).getExpr().getItems().size() == 1) {
            return ((ExprWrapper) ctx).getExpr().get(0);
        }
        return ctx;
    }

    /**
     * @param argCtx
     * @return the context bound to the variable when the argument is a variable reference, otherwise the argument itself
     */
    protected ParserRuleContext resolveArgument(ArgumentContext argCtx) {
        if (argCtx.getRuleContext() instanceof DbReference) {
            String varName = argCtx.getText();
            ParserRuleContext context = this.lookupContext(varName);
            if (context != null) {
                return context;
            }
        }
        return argCtx;
    }
    
    protected ParserRuleContext lookupContext(String varName) {
        // Bound values are parse contexts or null. An ExprWrapper is replaced by its expression
        // list, and a list of exactly one item by that item; a longer list is returned as it is.
        // Unbound names and names bound to null give null.
        ParserRuleContext ctx = (ParserRuleContext) this.valuesByName.get(varName);
        if (ctx != null) {
            if (ctx instanceof ExprWrapper) {
                ctx = ((ExprWrapper) ctx).getExpr();
            }
            if (ctx instanceof Arguments) {
                List items = ((Arguments) ctx).getItems();
                if (items.size() == 1) {
                    return (ParserRuleContext) items.get(0);
                }
            }
            return ctx;
        }
        return null;
    }
    
    /**
     * Returns a collection name when the call's object is a CallExpression named methodName whose
     * own object reaches db in one of three shapes; otherwise it returns null.
     */
    protected String stringArgOf(MemberExpression call, String methodName) {
        String result = null;
        ArgumentContext obj = call.getObject();

        if (obj.getRuleContext() instanceof CallExpression) {
            CallExpression objCall = (CallExpression) obj.getRuleContext();
            if (objCall.getName().getText().equals(methodName)) {
                ArgumentContext objCallName = objCall.getObject();
                // A CallExpression on db yields its name's literal text, without unquoting.
                if (objCallName instanceof CallExpression) {
                    CallExpression dbCall = (CallExpression) objCallName;
                    if (dbCall.getObject().getText().equals("db")) {
                        result = (String) literalValue(dbCall.getName());
                    }
                } else {
                    // An IndexExpression on db needs a literal first argument, which is unquoted,
                    // so a literal "users" gives users.
                    if (objCallName instanceof IndexExpression) {
                        IndexExpression dbCall = (IndexExpression) objCallName;
                        if (dbCall.getObject().getText().equals("db")) {
                           ArgumentContext arg = dbCall.getArguments().getChildRule(0);
                           if (arg instanceof LiteralExpression) {
                              result = unquote(((LiteralExpression) arg).getText());
                           }
                        }
                    } else {
                        // A MemberExpression whose object text is exactly db.getCollection
                        // resolves its first argument through bindings before unquoting, so with
                        // var name = "orders" an argument of name gives orders.
                        if (objCallName instanceof MemberExpression) {
                            MemberExpression dbCall = (MemberExpression) objCallName;
                            if (dbCall.getObject().getText().equals("db.getCollection")) {
                                ParserRuleContext nameCtx = this.resolveArgument(dbCall.getArguments().getChildRule(0));
                                result = unquote(literalValue(nameCtx));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    protected static String tokenText(TerminalNode node) {
        return node.getSymbol().getText();
    }
    
    @Override
    public void visitErrorNode(ErrorNode ctx) {
        Token tk = ctx.getSymbol();
        String err = tk.getText() + " line: " + tk.getLine() + " pos: " + tk.getCharPositionInLine();
        this.errors.add(err);
    }

    public List getErrors() {
        return this.errors;
    }
}
