package t3.utils.bson.shell.ast;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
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

    /** Parses a whole script. */
    public static ParseResult parseScript(t3.utils.shell.parser.antlr.ShellParser parser) {
        ReportedErrors reported = new ReportedErrors();
        parser.addErrorListener(reported);
        ParserRuleContext tree = parser.script();
        parser.removeErrorListener(reported);
        return new ParseResult(new TreeBuilder(reported.tokens, true).convert(tree), parser.getNumberOfSyntaxErrors());
    }

    /**
     * Parses one expression, optionally followed by a semicolon. Its nodes keep their kinds where parts
     * of them failed to parse, so that a function with an error in its body is still a function.
     */
    public static ParseResult parseExpression(t3.utils.shell.parser.antlr.ShellParser parser) {
        ReportedErrors reported = new ReportedErrors();
        parser.addErrorListener(reported);
        ParserRuleContext tree = parser.expressionScript();
        parser.removeErrorListener(reported);
        return new ParseResult(new TreeBuilder(reported.tokens, false).convert(tree), parser.getNumberOfSyntaxErrors());
    }

    /**
     * Builds the tree for a parse tree of the generated parser. A part that failed to parse becomes an
     * ErrorRule, up to the statement that holds it, so that readers of the tree meet no half-built node.
     * Each error is an error node with the token where it was found: the tokens that the parser skipped,
     * and the token of each error that it reported.
     */
    public static ParserRuleContext build(ParserRuleContext parsed) {
        return new TreeBuilder(null, true).convert(parsed);
    }

    /** The offending tokens of the errors the parser reported, or null to take every failed rule's. */
    private final Set<Token> reported;
    /** The tokens that the parser skipped, each an error node of its parse tree. */
    private final Set<Token> skipped = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The tokens that already have an error node in the built tree. */
    private final Set<Token> errorTokens = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<ParserRuleContext> failed = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Whether a failed part becomes an ErrorRule. */
    private final boolean markFailures;

    private TreeBuilder(Set<Token> reported, boolean markFailures) {
        this.reported = reported;
        this.markFailures = markFailures;
    }

    private ParserRuleContext convert(ParserRuleContext parsed) {
        findFailures(parsed);
        ParserRuleContext node = create(parsed, failed);
        if (node == null) {
            node = new ShellNode();
        }
        copy(parsed, node, null);
        return node;
    }

    private boolean findFailures(ParserRuleContext parsed) {
        boolean failure = parsed.exception != null;
        for (int i = 0; i < parsed.getChildCount(); i++) {
            ParseTree child = parsed.getChild(i);
            if (child instanceof ErrorNode) {
                skipped.add(((ErrorNode) child).getSymbol());
                failure = true;
            } else if (child instanceof ParserRuleContext) {
                failure |= findFailures((ParserRuleContext) child);
            }
        }
        if (failure) {
            failed.add(parsed);
        }
        return failure;
    }

    private void copy(ParserRuleContext from, ParserRuleContext to, ParserRuleContext parent) {
        to.parent = parent;
        to.invokingState = from.invokingState;
        to.start = from.start;
        to.stop = from.stop;
        to.exception = from.exception;
        addChildren(from, to);
        addOffendingToken(from, to);
    }

    /** Adds the token that the rule's reported error stopped at to the node, once. */
    private void addOffendingToken(ParserRuleContext from, ParserRuleContext to) {
        Token offending = from.exception != null ? from.exception.getOffendingToken() : null;
        if (offending != null && (reported == null || reported.contains(offending)) && !skipped.contains(offending)
            && errorTokens.add(offending)) {
            to.addErrorNode(new ErrorNodeImpl(offending));
        }
    }

    private void addChildren(ParserRuleContext from, ParserRuleContext to) {
        if (from.children == null) {
            return;
        }
        for (ParseTree child : from.children) {
            if (child instanceof ErrorNode) {
                Token token = ((ErrorNode) child).getSymbol();
                if (errorTokens.add(token)) {
                    to.addErrorNode(new ErrorNodeImpl(token));
                }
            } else if (child instanceof TerminalNode) {
                to.addChild(new TerminalNodeImpl(((TerminalNode) child).getSymbol()));
            } else {
                ParserRuleContext rule = (ParserRuleContext) child;
                ParserRuleContext node = create(rule, failed);
                if (node == null) {
                    addChildren(rule, to);
                    addOffendingToken(rule, to);
                } else {
                    copy(rule, node, to);
                    to.addChild(node);
                }
            }
        }
    }

    /** Records the offending token of each syntax error the parser reports. */
    private static final class ReportedErrors extends BaseErrorListener {

        final Set<Token> tokens = Collections.newSetFromMap(new IdentityHashMap<>());

        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int position,
                                String message, RecognitionException e) {
            if (offendingSymbol instanceof Token) {
                tokens.add((Token) offendingSymbol);
            }
        }
    }

    private ParserRuleContext create(ParserRuleContext parsed, Set<ParserRuleContext> failed) {
        if (markFailures && failed.contains(parsed) && !(parsed instanceof t3.utils.shell.parser.antlr.ShellParser.ScriptContext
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
