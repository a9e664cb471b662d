package t3.utils.bson.shell.ast;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ErrorNodeImpl;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

import t3.utils.shell.parser.antlr.ShellLexer;
import t3.utils.shell.syntax.ast.CallName;

/**
 * Builds the tree of this package from the parse tree of the generated ShellParser: each rule becomes the
 * node class that the readers of the tree name, with the same tokens, and rules that only group a token
 * (names, operators, declaration keywords) or a list (array elements) are folded into their parent.
 * <p>
 * The depths the readers count on follow from the grammar: script 1, statement list 2, StatementContext 3,
 * function declaration or statement 4, var statement or expression statement 5, the expressions of an
 * expression statement 6 and each of those expressions 7.
 */
public final class TreeBuilder {

    private TreeBuilder() {
    }

    /** Parses a whole script. */
    public static ParseResult parseScript(t3.utils.shell.parser.antlr.ShellParser parser) {
        ParserRuleContext tree = parser.script();
        return new ParseResult(build(tree), parser.getNumberOfSyntaxErrors());
    }

    /** Parses one expression, optionally followed by a semicolon. */
    public static ParseResult parseExpression(t3.utils.shell.parser.antlr.ShellParser parser) {
        ParserRuleContext tree = parser.expressionScript();
        return new ParseResult(build(tree), parser.getNumberOfSyntaxErrors());
    }

    /**
     * Builds the tree for a parse tree of the generated parser. A part that failed to parse becomes an
     * ErrorRule, up to the statement that holds it, so that readers of the tree meet no half-built node;
     * each failure is an error node in it, with the token where it was found.
     */
    public static ParserRuleContext build(ParserRuleContext parsed) {
        Set<ParserRuleContext> failed = Collections.newSetFromMap(new IdentityHashMap<>());
        findFailures(parsed, failed);
        ParserRuleContext node = create(parsed, failed);
        if (node == null) {
            node = new ShellNode();
        }
        copy(parsed, node, null, failed);
        return node;
    }

    private static boolean findFailures(ParserRuleContext parsed, Set<ParserRuleContext> failed) {
        boolean failure = parsed.exception != null;
        for (int i = 0; i < parsed.getChildCount(); i++) {
            ParseTree child = parsed.getChild(i);
            failure |= child instanceof ErrorNode
                || child instanceof ParserRuleContext && findFailures((ParserRuleContext) child, failed);
        }
        if (failure) {
            failed.add(parsed);
        }
        return failure;
    }

    private static void copy(ParserRuleContext from, ParserRuleContext to, ParserRuleContext parent,
                             Set<ParserRuleContext> failed) {
        to.parent = parent;
        to.invokingState = from.invokingState;
        to.start = from.start;
        to.stop = from.stop;
        to.exception = from.exception;
        addChildren(from, to, failed);
        Token offending = from.exception != null ? from.exception.getOffendingToken() : null;
        if (offending != null && !hasErrorNode(from, offending)) {
            to.addErrorNode(new ErrorNodeImpl(offending));
        }
    }

    private static boolean hasErrorNode(ParserRuleContext parsed, Token token) {
        for (int i = 0; i < parsed.getChildCount(); i++) {
            if (parsed.getChild(i) instanceof ErrorNode && ((ErrorNode) parsed.getChild(i)).getSymbol() == token) {
                return true;
            }
        }
        return false;
    }

    private static void addChildren(ParserRuleContext from, ParserRuleContext to, Set<ParserRuleContext> failed) {
        if (from.children == null) {
            return;
        }
        for (ParseTree child : from.children) {
            if (child instanceof ErrorNode) {
                to.addErrorNode(new ErrorNodeImpl(((ErrorNode) child).getSymbol()));
            } else if (child instanceof TerminalNode) {
                to.addChild(new TerminalNodeImpl(((TerminalNode) child).getSymbol()));
            } else {
                ParserRuleContext rule = (ParserRuleContext) child;
                ParserRuleContext node = create(rule, failed);
                if (node == null) {
                    addChildren(rule, to, failed);
                } else {
                    copy(rule, node, to, failed);
                    to.addChild(node);
                }
            }
        }
    }

    private static ParserRuleContext create(ParserRuleContext parsed, Set<ParserRuleContext> failed) {
        if (failed.contains(parsed) && !(parsed instanceof t3.utils.shell.parser.antlr.ShellParser.ScriptContext
            || parsed instanceof t3.utils.shell.parser.antlr.ShellParser.ExpressionScriptContext
            || parsed instanceof t3.utils.shell.parser.antlr.ShellParser.SourceElementsContext
            || parsed instanceof t3.utils.shell.parser.antlr.ShellParser.StatementListContext
            || parsed instanceof t3.utils.shell.parser.antlr.ShellParser.SourceElementContext)) {
            return new ErrorRule();
        }
        return create(parsed);
    }

    /** The node for a rule of the generated parser, or null to fold the rule into its parent. */
    private static ParserRuleContext create(ParserRuleContext parsed) {
        int children = parsed.getChildCount();
        switch (parsed.getClass().getSimpleName()) {
            // script and statements
            case "ScriptContext": return new Script();
            case "ExpressionScriptContext": return new ProgramContext();
            case "SourceElementsContext": case "StatementListContext": return new StatementsContext();
            case "SourceElementContext": return new StatementContext();
            case "StatementContext":
                return parsed.getParent() instanceof t3.utils.shell.parser.antlr.ShellParser.BodyContext ? null : new Expression();
            case "BlockContext": return new Block();
            case "VariableStatementContext": return new VariableDeclaration();
            case "VariableDeclarationListContext": return new DeclaratorList();
            case "VariableDeclarationContext": return new VariableDeclarator();
            case "AssignableContext": return new ParamContext();
            case "EmptyStatementContext": return new EmptyStmt();
            case "ExpressionStatementContext": return new ExpStmt();
            case "IfStatementContext": return new IfStmt();
            case "BodyContext": return new BodyContext();
            case "DoStatementContext": return new DoWhileStmt();
            case "WhileStatementContext": return new WhileStmt();
            case "ForStatementContext": return new ForStmt();
            case "ForVarStatementContext": return new ForLoopContext();
            case "ForInStatementContext": return new ForInStmt();
            case "ForVarInStatementContext": return new ForOfStatementContext();
            // a label after break or continue makes three children: keyword, label, end
            case "ContinueStatementContext": return children > 2 ? new TermContext() : new ContinueStmt();
            case "BreakStatementContext": return children > 2 ? new TermContext() : new BreakStmt();
            case "ReturnStatementContext": return children > 2 ? new ReturnStmt() : new ReturnStatementContext();
            case "WithStatementContext": return new WithStmt();
            case "SwitchStatementContext": return new SwitchStmt();
            case "ParenExpressionContext": return new ParenExpr();
            case "SwitchCaseContext": return new SwitchCaseContext();
            case "CaseClauseContext": return new CaseClause();
            case "DefaultClauseContext": return new DefaultClause();
            case "LabelledStatementContext": return new LabelStmt();
            case "ThrowStatementContext": return new ThrowStmt();
            case "TryStatementContext": return new TryStmt();
            case "CatchProductionContext": return new CatchClause();
            case "FinallyProductionContext": return new FinallyClause();
            case "DebuggerStatementContext": return new DebuggerStmt();
            case "EosContext": return new SemicolonContext();
            // functions and classes
            case "FunctionDeclarationContext": return new NamedDeclaration();
            case "AnonymousFunctionContext": return new FunctionNode();
            case "FunctionModifiersContext": return new ModifiersContext();
            case "FormalParamsContext": return new FormalParams();
            case "FormalParameterListContext": return new ParamList();
            case "FormalParameterContext": return new FormalParam();
            case "RestParameterContext": return new RestParameterContext();
            case "ArrowFunctionContext": return new ArrowFunction();
            case "ArrowParamsContext": return new ArrowParams();
            case "ArrowBodyContext": return parsed.getChild(0) instanceof TerminalNode ? new ArrowBody() : new ExpressionBody();
            case "ClassDeclarationContext": return new ClassDecl();
            case "ClassBodyContext": return new ClassBody();
            case "ClassElementContext":
                return parsed.getChild(0) instanceof t3.utils.shell.parser.antlr.ShellParser.MethodDefinitionContext
                    || parsed.getChild(0) instanceof t3.utils.shell.parser.antlr.ShellParser.EmptyStatementContext
                    ? null : new ClassElementContext();
            case "PlainMethodContext": return new IfOrLoopBodyContext();
            case "GetterMethodContext": return new GetterContext();
            case "SetterMethodContext": return new SetterContext();
            case "MethodNameContext": case "GetterNameContext": case "SetterNameContext": case "PropertyNameContext":
                return new PropertyNameContext();
            // call arguments and expression lists
            case "ArgumentsContext": return new ArgumentList();
            case "ArgumentContext": return children > 1 ? new SpreadArgument() : null;
            case "ExpressionSequenceContext": return new Arguments();
            case "CallNameContext": return new CallName();
            // expressions
            case "FunctionExprContext": return new FunctionExpression();
            case "ClassExprContext": case "ThisExprContext": case "SuperExprContext": return new Primary();
            case "IndexExprContext": return new IndexExpression();
            case "MemberDotExprContext": return new CallExpression();
            case "NewExprContext": return children > 2 ? new NewExpr() : new NewObject();
            case "CallExprContext": return new MemberExpression();
            case "TaggedTemplateExprContext": return new TaggedTemplate();
            case "NewTargetExprContext": return new NewTarget();
            case "PostfixExprContext": return new PostfixExpr();
            case "DeleteExprContext": return new DeleteExpr();
            case "VoidExprContext": return new VoidExpr();
            case "TypeofExprContext": return new TypeOfExpr();
            case "PrefixExprContext": return new PrefixExpr();
            case "NegateExprContext": return new NegativeExpr();
            case "UnaryExprContext": return new UnaryExpr();
            case "AwaitExprContext": return new AwaitExpr();
            case "PowerExprContext": case "MultiplicativeExprContext": return new MultiplicativeExpr();
            case "AdditiveExprContext": return new AdditiveExpression();
            case "CoalesceExprContext": return new BranchContext(new ArgumentContext());
            case "ShiftExprContext": return new ShiftExpr();
            case "RelationalExprContext": return new RelationalExpr();
            case "InstanceofExprContext": return new InstanceOfExpr();
            case "InExprContext": return new InExpr();
            case "EqualityExprContext": return new EqualityExpr();
            case "BitAndExprContext": case "BitXOrExprContext": case "BitOrExprContext": return new BitwiseExpr();
            case "LogicalAndExprContext": return new AndExpr();
            case "LogicalOrExprContext": return new OrExpr();
            case "TernaryExprContext": return new ConditionalExpr();
            case "AssignExprContext": return new AssignmentContext();
            case "CompoundAssignExprContext": return new CompoundAssign();
            case "YieldExprContext": return new YieldExpr();
            case "IdentifierExprContext": return new DbReference();
            case "LiteralExprContext": return new LiteralExpression();
            case "TemplateExprContext": return new TemplateLiteral();
            case "ObjectExprContext": return new ObjectLiteralContext();
            case "ParenthesizedExprContext": return new ExprWrapper();
            // literals
            case "LiteralContext":
                return parsed.getChild(0) instanceof TerminalNode ? literal(((TerminalNode) parsed.getChild(0)).getSymbol()) : new LiteralValue();
            case "TemplateLiteralContext": return new TemplateString();
            case "TemplatePartContext": return children > 1 ? new TemplateExpr() : null;
            case "ArrayLiteralContext": return new ArrayLiteralContext();
            case "ArrayElementContext": return children > 1 ? new SpreadElement() : null;
            case "ObjectLiteralContext": return new ClassBodyContext();
            case "ComputedPropertyAssignmentContext": return new ComputedProperty();
            case "PropertyExpressionAssignmentContext": return new PropertyAssignment();
            case "PropertySpreadContext": return new SpreadElement();
            case "PropertyShorthandContext": return new ShorthandProperty();
            // the single-child alternatives (arrow functions, array literals, methods), names, keywords, operators
            default: return null;
        }
    }

    private static LiteralValue literal(Token token) {
        switch (token.getType()) {
            case ShellLexer.StringLiteral: return new StringValue();
            case ShellLexer.NullLiteral: return new NullLiteral();
            case ShellLexer.RegularExpressionLiteral: return new RegexLiteral();
            case ShellLexer.ShellArgument: return new RawToken();
            default: return new LiteralValue();
        }
    }
}
