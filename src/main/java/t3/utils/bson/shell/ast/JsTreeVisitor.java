/*
 * Defines the visitor methods for the shell-script parse tree, one per node kind, in the same
 * order as JsTreeListener's enter/exit pairs. A context's accept dispatches to its method. Unlike
 * a listener walk, a visit method decides whether and in what order children are processed, by
 * calling visit or visitChildren on them, and passes a result back up to its caller instead of
 * keeping state between enter and exit.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Extending ParseTreeVisitor<T> brings in visit, visitChildren, visitTerminal and visitErrorNode,
 * whose results are typed T. No node method has a default body, so a non-abstract implementing
 * class must define all of them.
 */
public interface JsTreeVisitor<T> extends ParseTreeVisitor<T> {
    
    /**
     * Results are untyped Object (only visitBranch returns the visitor's type). Each caller must cast
     * and must agree with the implementation on what each node kind returns; a mismatch shows up
     * only as a ClassCastException at run time.
     */
    Object visitScript(Script ctx);
    Object visitStatementContext(StatementContext ctx);
    /**
     * A visit method that returns without visiting its children stops descent below that node; a
     * listener walk has no such way to skip a subtree.
     */
    Object visitBlock(Block ctx);
    Object visitIfStmt(IfStmt ctx);
    Object visitReturnStmt(ReturnStmt ctx);
    Object visitVariableDeclaration(VariableDeclaration ctx);
    Object visitDeclaratorList(DeclaratorList ctx);
    Object visitVariableDeclarator(VariableDeclarator ctx);
    Object visitForStmt(ForStmt ctx);
    Object visitExpStmt(ExpStmt ctx);
    Object visitWhileStmt(WhileStmt ctx);
    Object visitDoWhileStmt(DoWhileStmt ctx);
    Object visitSwitchStmt(SwitchStmt ctx);
    Object visitCaseClause(CaseClause ctx);
    Object visitDefaultClause(DefaultClause ctx);
    Object visitBreakStmt(BreakStmt ctx);
    Object visitContinueStmt(ContinueStmt ctx);
    Object visitThrowStmt(ThrowStmt ctx);
    Object visitTryStmt(TryStmt ctx);
    Object visitCatchClause(CatchClause ctx);
    Object visitFinallyClause(FinallyClause ctx);
    Object visitFunctionExpr(FunctionExpr ctx);
    Object visitFormalParams(FormalParams ctx);
    Object visitFormalParam(FormalParam ctx);
    Object visitWithStmt(WithStmt ctx);
    Object visitLabelStmt(LabelStmt ctx);
    Object visitEmptyStmt(EmptyStmt ctx);
    Object visitDebuggerStmt(DebuggerStmt ctx);
    Object visitExpression(Expression ctx);
    Object visitConditionalExpr(ConditionalExpr ctx);
    Object visitOrExpr(OrExpr ctx);
    Object visitAndExpr(AndExpr ctx);
    Object visitEqualityExpr(EqualityExpr ctx);
    Object visitNamedDeclaration(NamedDeclaration ctx);
    Object visitRelationalExpr(RelationalExpr ctx);
    Object visitShiftExpr(ShiftExpr ctx);
    Object visitBitwiseExpr(BitwiseExpr ctx);
    Object visitUnaryExpr(UnaryExpr ctx);
    Object visitPostfixExpr(PostfixExpr ctx);
    Object visitPrefixExpr(PrefixExpr ctx);
    Object visitNewExpr(NewExpr ctx);
    Object visitParenExpr(ParenExpr ctx);
    Object visitArrowFunction(ArrowFunction ctx);
    Object visitArrayLiteral(ArrayLiteral ctx);
    Object visitArrayElement(ArrayElement ctx);
    Object visitParamList(ParamList ctx);
    Object visitArrowBody(ArrowBody ctx);
    Object visitTemplateLiteral(TemplateLiteral ctx);
    Object visitPropertyAssignment(PropertyAssignment ctx);
    Object visitShorthandProperty(ShorthandProperty ctx);
    Object visitComputedProperty(ComputedProperty ctx);
    Object visitSpreadElement(SpreadElement ctx);
    Object visitElementAccess(ElementAccess ctx);
    Object visitClassDecl(ClassDecl ctx);
    Object visitClassBody(ClassBody ctx);
    Object visitArgumentList(ArgumentList ctx);
    Object visitNewTarget(NewTarget ctx);
    Object visitArguments(Arguments ctx);
    Object visitTemplateString(TemplateString ctx);
    Object visitTemplateExpr(TemplateExpr ctx);
    Object visitRegexLiteral(RegexLiteral ctx);
    Object visitSequenceExpr(SequenceExpr ctx);
    Object visitObjectLiteralContext(ObjectLiteralContext ctx);
    Object visitSpreadArgument(SpreadArgument ctx);
    Object visitYieldExpr(YieldExpr ctx);
    Object visitAwaitExpr(AwaitExpr ctx);
    Object visitTypeOfExpr(TypeOfExpr ctx);
    Object visitMemberExpression(MemberExpression ctx);
    Object visitNewObject(NewObject ctx);
    Object visitStringValue(StringValue ctx);
    Object visitNegativeExpr(NegativeExpr ctx);
    Object visitAssignmentContext(AssignmentContext ctx);
    Object visitConditionalTail(ConditionalTail ctx);
    Object visitDeleteExpr(DeleteExpr ctx);
    Object visitVoidExpr(VoidExpr ctx);
    Object visitInExpr(InExpr ctx);
    Object visitInstanceOfExpr(InstanceOfExpr ctx);
    Object visitExpressionList(ExpressionList ctx);
    Object visitCompoundAssign(CompoundAssign ctx);
    Object visitArrowTail(ArrowTail ctx);
    Object visitParenthesizedExpr(ParenthesizedExpr ctx);
    Object visitArrayAccessTail(ArrayAccessTail ctx);
    Object visitOptionalChain(OptionalChain ctx);
    Object visitExprWrapper(ExprWrapper ctx);
    Object visitAdditiveExpression(AdditiveExpression ctx);
    Object visitMultiplicativeExpr(MultiplicativeExpr ctx);
    Object visitPostfixOp(PostfixOp ctx);
    Object visitNullLiteral(NullLiteral ctx);
    Object visitIdentifier(Identifier ctx);
    Object visitLiteralExpression(LiteralExpression ctx);
    Object visitFunctionNode(FunctionNode ctx);
    Object visitCallExpression(CallExpression ctx);
    Object visitArrayRef(ArrayRef ctx);
    Object visitIndexExpression(IndexExpression ctx);
    Object visitDbReference(DbReference ctx);
    /**
     * As in the listener, BranchContext appears twice: visitBranchContext and visitBranch take the
     * same type, and the context's accept picks one of them.
     */
    Object visitBranchContext(BranchContext ctx);
    T visitBranch(BranchContext ctx);
    Object visitPrimary(Primary ctx);
    Object visitTemplateStr(TemplateStr ctx);
    Object visitForInStmt(ForInStmt ctx);
    Object visitExpressionBody(ExpressionBody ctx);
    Object visitExportStmt(ExportStmt ctx);
    Object visitImportStmt(ImportStmt ctx);
    Object visitLiteralValue(LiteralValue ctx);
    Object visitRawToken(RawToken ctx);
    Object visitExprSuffix(ExprSuffix ctx);
    Object visitArrowParams(ArrowParams ctx);
    Object visitTaggedTemplate(TaggedTemplate ctx);
    Object visitTypeDecl(TypeDecl ctx);
    Object visitEmptyExpr(EmptyExpr ctx);
    /**
     * visitErrorRule handles the grammar's ErrorRule context, while error tokens kept by ANTLR
     * recovery reach the inherited visitErrorNode instead.
     */
    Object visitErrorRule(ErrorRule ctx);
}
