/*
 * Default formatter visitor in which each node method only walks the node's children, so a
 * subclass overrides just the kinds it prints. Each node picks its method in accept. The
 * overloaded visitPassThrough methods are bound at compile time to the node's static type, so
 * several node classes share one overload. With AbstractParseTreeVisitor's default aggregation, a
 * walk returns the last child's result. The void helpers let callers walk a sub-part, possibly
 * null, and drop the result.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Visitor over the shell script tree with one method per node kind that the formatter prints; each
 * visits the node's children unless a subclass prints the node itself. Visiting null does nothing.
 */
public class AstVisitorBase extends AbstractParseTreeVisitor<Object> {

    /**
     * Guards against null before dispatch: tree.accept(this) lets the node choose which method
     * below runs. The inherited visitChildren calls accept on each child directly and skips this
     * guard.
     */
    @Override
    public Object visit(ParseTree tree) {
        return tree == null ? null : tree.accept(this);
    }

    /** Visits the statements of a body whose braces the caller prints. */
    public void visitBlockBody(ParseTree statements) {
        // The result is dropped; a subclass prints through side effects rather than return values.
        visit(statements);
    }

    /** Visits the statement of a loop, branch or label body. */
    public void visitBody(ParseTree body) {
        visit(body);
    }

    /** Visits the object of a member access or call. */
    public void visitCallee(ParseTree callee) {
        visit(callee);
    }

    /** Visits the declaration keyword of a loop or variable statement. */
    public void visitHead(ParseTree head) {
        visit(head);
    }

    /** Visits a statement list. */
    public void visitStatements(ParseTree statements) {
        visit(statements);
    }

    /**
     * Each default below returns visitChildren, so an un-overridden kind yields its last child's
     * result, or null when it has no children.
     */
    public Object visitSemicolon(SemicolonContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * The visitPassThrough overloads differ only in parameter type. Java binds the call in each
     * node's accept at compile time, so a node goes to the overload for its nearest declared
     * supertype listed here.
     */
    public Object visitPassThrough(LogicalExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(EqualityExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(RelationalExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(AdditiveExpression ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(TermContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Among the nodes shown, ArrowFunction, AwaitExpr and BitwiseExpr all arrive here, because
     * their accept passes an OperatorContext subtype.
     */
    public Object visitPassThrough(OperatorContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitVariableDeclaration(VariableDeclarationContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * ClassDecl arrives here through its DeclarationContext supertype.
     */
    public Object visitPassThrough(DeclarationContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(ClassElementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(ModuleItemContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(StatementBlockContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(ModifiersContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(ElementListContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(ExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(LiteralContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Both AssignmentContext itself and CompoundAssign land in this overload.
     */
    public Object visitPassThrough(AssignmentContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(PropertyNameContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(PrimaryContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitMethodBody(MethodBodyContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(TypeContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(SpecifierContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPassThrough(BranchContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * ConditionalExpr nodes are routed here as well as plain TernaryContext nodes.
     */
    public Object visitTernary(TernaryContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitExpressionList(ExpressionListContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitRestArgument(RestArgumentContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitArguments(ArgumentsContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitParenExpression(ParenExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitSetter(SetterContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitGetter(GetterContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * ComputedProperty nodes arrive here through their IndexExpressionContext supertype.
     */
    public Object visitIndexExpression(IndexExpressionContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * CallExpression nodes are routed here, not to a call-specific method.
     */
    public Object visitPropertyAccess(PropertyAccessContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * ClassBody and ClassBodyContext both land here.
     */
    public Object visitClassBody(ClassBodyContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitSpreadElement(SpreadElementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitProgramLines(ProgramLinesContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitArrayLiteral(ArrayLiteralContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitRestParameter(RestParameterContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitParameter(ParameterContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitParameters(ParametersContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitDelegated(DelegatedContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitIfOrLoopBody(IfOrLoopBodyContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitSwitchCase(SwitchCaseContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitSwitchStatement(SwitchStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitVariableDecl(VariableDeclContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitFunctionBody(FunctionBodyContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * BreakStmt nodes arrive here as well.
     */
    public Object visitReturnStatement(ReturnStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitElseClause(ElseClauseContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * CatchClause nodes come here, not to visitCatchClause.
     */
    public Object visitFinallyClause(FinallyClauseContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitTryStatement(TryStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Only CatchClauseContext nodes reach this method among those shown.
     */
    public Object visitCatchClause(CatchClauseContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitLabeledStatement(LabeledStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitDefaultClause(DefaultClauseContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * CaseClause and CaseClauseContext both call this method.
     */
    public Object visitCaseClause(CaseClauseContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitBlockStatement(BlockStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Reached by ArrowFunctionContext only, not by ArrowFunction.
     */
    public Object visitArrowFunction(ArrowFunctionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitConstructorDecl(ConstructorDeclContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitTypeAnnotation(TypeAnnotationContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitFieldDecl(FieldDeclContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitClassMember(ClassMemberContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitForOfStatement(ForOfStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitWhileStatement(WhileStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitForLoop(ForLoopContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitMethodDecl(MethodDeclContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitFunctionDecl(FunctionDeclContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitForInStatement(ForInStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitIfStatement(IfStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitExprStatement(ExprStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitParam(ParamContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitParamList(ParamListContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitVarDecl(VarDeclContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Block and ArrowBody both arrive here through their FileBlockContext supertype.
     */
    public Object visitFileBlock(FileBlockContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Takes any StatementContext, so the name alone does not restrict which statements a caller
     * may pass.
     */
    public Object visitExport(StatementContext ctx) {
        return visitChildren(ctx);
    }
}
