/*
 * ParseTreeWalker drives it: for each rule node the walker calls enterEveryRule, then the node's
 * enterRule, which casts the listener and calls the node-specific enter method. On the way out it
 * calls exitRule and then exitEveryRule. Three callbacks forward to simpler hooks:
 * enterStatementContext to enterStatement, exitStatementContext to exitStatement, and
 * enterLiteralExpression to enterLiteral. Every other method is empty. The class holds no fields,
 * so one instance can be reused across walks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A JsTreeListener that does nothing, for walkers that handle only a few node kinds. A statement of a
 * statement list arrives at enterStatement and exitStatement, and a literal at enterLiteral.
 */
public class StatementListener implements JsTreeListener {

    /** A statement of a statement list: the top level of a script, a function body. */
    public void enterStatement(StatementContext ctx) {
    }

    /**
     * Reached through exitStatementContext, after the walker has finished all children of the
     * statement.
     */
    public void exitStatement(StatementContext ctx) {
    }

    /** A literal value: number, string, boolean, null, regular expression or raw shell argument. */
    public void enterLiteral(LiteralExpression ctx) {
    }

    /**
     * Called when a walk enters a Script node. Override it to set up per-script state before any
     * statement hook runs.
     */
    @Override
    public void enterScript(Script ctx) {
    }

    /**
     * Called after every statement of the script has been exited, which makes it the place to
     * finish per-script results.
     */
    @Override
    public void exitScript(Script ctx) {
    }

    /**
     * Forwards, so a subclass may override either method. Overriding this one without calling
     * super cuts enterStatement out.
     */
    @Override
    public void enterStatementContext(StatementContext ctx) {
        enterStatement(ctx);
    }

    /**
     * Forwards like the enter side. Overriding it without calling super means exitStatement no
     * longer runs.
     */
    @Override
    public void exitStatementContext(StatementContext ctx) {
        exitStatement(ctx);
    }

    /**
     * From here on the node-specific callbacks are empty unless noted, so a node kind that a
     * subclass does not override passes through the walk unobserved.
     */
    @Override
    public void enterBlock(Block ctx) {
    }

    @Override
    public void exitBlock(Block ctx) {
    }

    @Override
    public void enterIfStmt(IfStmt ctx) {
    }

    @Override
    public void exitIfStmt(IfStmt ctx) {
    }

    @Override
    public void enterReturnStmt(ReturnStmt ctx) {
    }

    @Override
    public void exitReturnStmt(ReturnStmt ctx) {
    }

    @Override
    public void enterVariableDeclaration(VariableDeclaration ctx) {
    }

    @Override
    public void exitVariableDeclaration(VariableDeclaration ctx) {
    }

    @Override
    public void enterDeclaratorList(DeclaratorList ctx) {
    }

    @Override
    public void exitDeclaratorList(DeclaratorList ctx) {
    }

    @Override
    public void enterVariableDeclarator(VariableDeclarator ctx) {
    }

    @Override
    public void exitVariableDeclarator(VariableDeclarator ctx) {
    }

    @Override
    public void enterForStmt(ForStmt ctx) {
    }

    @Override
    public void exitForStmt(ForStmt ctx) {
    }

    @Override
    public void enterExpStmt(ExpStmt ctx) {
    }

    @Override
    public void exitExpStmt(ExpStmt ctx) {
    }

    @Override
    public void enterWhileStmt(WhileStmt ctx) {
    }

    @Override
    public void exitWhileStmt(WhileStmt ctx) {
    }

    @Override
    public void enterDoWhileStmt(DoWhileStmt ctx) {
    }

    @Override
    public void exitDoWhileStmt(DoWhileStmt ctx) {
    }

    @Override
    public void enterSwitchStmt(SwitchStmt ctx) {
    }

    @Override
    public void exitSwitchStmt(SwitchStmt ctx) {
    }

    @Override
    public void enterCaseClause(CaseClause ctx) {
    }

    @Override
    public void exitCaseClause(CaseClause ctx) {
    }

    @Override
    public void enterDefaultClause(DefaultClause ctx) {
    }

    @Override
    public void exitDefaultClause(DefaultClause ctx) {
    }

    @Override
    public void enterBreakStmt(BreakStmt ctx) {
    }

    @Override
    public void exitBreakStmt(BreakStmt ctx) {
    }

    @Override
    public void enterContinueStmt(ContinueStmt ctx) {
    }

    @Override
    public void exitContinueStmt(ContinueStmt ctx) {
    }

    @Override
    public void enterThrowStmt(ThrowStmt ctx) {
    }

    @Override
    public void exitThrowStmt(ThrowStmt ctx) {
    }

    @Override
    public void enterTryStmt(TryStmt ctx) {
    }

    @Override
    public void exitTryStmt(TryStmt ctx) {
    }

    @Override
    public void enterCatchClause(CatchClause ctx) {
    }

    @Override
    public void exitCatchClause(CatchClause ctx) {
    }

    @Override
    public void enterFinallyClause(FinallyClause ctx) {
    }

    @Override
    public void exitFinallyClause(FinallyClause ctx) {
    }

    @Override
    public void enterFunctionExpr(FunctionExpr ctx) {
    }

    @Override
    public void exitFunctionExpr(FunctionExpr ctx) {
    }

    @Override
    public void enterFormalParams(FormalParams ctx) {
    }

    @Override
    public void exitFormalParams(FormalParams ctx) {
    }

    @Override
    public void enterFormalParam(FormalParam ctx) {
    }

    @Override
    public void exitFormalParam(FormalParam ctx) {
    }

    @Override
    public void enterWithStmt(WithStmt ctx) {
    }

    @Override
    public void exitWithStmt(WithStmt ctx) {
    }

    @Override
    public void enterLabelStmt(LabelStmt ctx) {
    }

    @Override
    public void exitLabelStmt(LabelStmt ctx) {
    }

    @Override
    public void enterEmptyStmt(EmptyStmt ctx) {
    }

    @Override
    public void exitEmptyStmt(EmptyStmt ctx) {
    }

    @Override
    public void enterDebuggerStmt(DebuggerStmt ctx) {
    }

    @Override
    public void exitDebuggerStmt(DebuggerStmt ctx) {
    }

    /**
     * Empty like the rest, so a subclass watching expressions must override this or the narrower
     * expression hooks below.
     */
    @Override
    public void enterExpression(Expression ctx) {
    }

    @Override
    public void exitExpression(Expression ctx) {
    }

    @Override
    public void enterConditionalExpr(ConditionalExpr ctx) {
    }

    @Override
    public void exitConditionalExpr(ConditionalExpr ctx) {
    }

    @Override
    public void enterOrExpr(OrExpr ctx) {
    }

    @Override
    public void exitOrExpr(OrExpr ctx) {
    }

    @Override
    public void enterAndExpr(AndExpr ctx) {
    }

    @Override
    public void exitAndExpr(AndExpr ctx) {
    }

    @Override
    public void enterEqualityExpr(EqualityExpr ctx) {
    }

    @Override
    public void exitEqualityExpr(EqualityExpr ctx) {
    }

    @Override
    public void enterNamedDeclaration(NamedDeclaration ctx) {
    }

    @Override
    public void exitNamedDeclaration(NamedDeclaration ctx) {
    }

    @Override
    public void enterRelationalExpr(RelationalExpr ctx) {
    }

    @Override
    public void exitRelationalExpr(RelationalExpr ctx) {
    }

    /**
     * ShiftExpr.enterRule calls this for every shift node, and nothing here reaches enterLiteral
     * or another general hook.
     */
    @Override
    public void enterShiftExpr(ShiftExpr ctx) {
    }

    /**
     * Called from ShiftExpr.exitRule after the shift's operands have been walked.
     */
    @Override
    public void exitShiftExpr(ShiftExpr ctx) {
    }

    @Override
    public void enterBitwiseExpr(BitwiseExpr ctx) {
    }

    @Override
    public void exitBitwiseExpr(BitwiseExpr ctx) {
    }

    @Override
    public void enterUnaryExpr(UnaryExpr ctx) {
    }

    @Override
    public void exitUnaryExpr(UnaryExpr ctx) {
    }

    @Override
    public void enterPostfixExpr(PostfixExpr ctx) {
    }

    @Override
    public void exitPostfixExpr(PostfixExpr ctx) {
    }

    @Override
    public void enterPrefixExpr(PrefixExpr ctx) {
    }

    @Override
    public void exitPrefixExpr(PrefixExpr ctx) {
    }

    @Override
    public void enterNewExpr(NewExpr ctx) {
    }

    @Override
    public void exitNewExpr(NewExpr ctx) {
    }

    @Override
    public void enterParenExpr(ParenExpr ctx) {
    }

    @Override
    public void exitParenExpr(ParenExpr ctx) {
    }

    @Override
    public void enterArrowFunction(ArrowFunction ctx) {
    }

    @Override
    public void exitArrowFunction(ArrowFunction ctx) {
    }

    @Override
    public void enterArrayLiteral(ArrayLiteral ctx) {
    }

    @Override
    public void exitArrayLiteral(ArrayLiteral ctx) {
    }

    @Override
    public void enterArrayElement(ArrayElement ctx) {
    }

    @Override
    public void exitArrayElement(ArrayElement ctx) {
    }

    @Override
    public void enterParamList(ParamList ctx) {
    }

    @Override
    public void exitParamList(ParamList ctx) {
    }

    @Override
    public void enterArrowBody(ArrowBody ctx) {
    }

    @Override
    public void exitArrowBody(ArrowBody ctx) {
    }

    @Override
    public void enterTemplateLiteral(TemplateLiteral ctx) {
    }

    @Override
    public void exitTemplateLiteral(TemplateLiteral ctx) {
    }

    @Override
    public void enterPropertyAssignment(PropertyAssignment ctx) {
    }

    @Override
    public void exitPropertyAssignment(PropertyAssignment ctx) {
    }

    /**
     * Reached from ShorthandProperty.enterRule when the walker enters a property written as a bare
     * name.
     */
    @Override
    public void enterShorthandProperty(ShorthandProperty ctx) {
    }

    /**
     * Reached from ShorthandProperty.exitRule once the property's children are done.
     */
    @Override
    public void exitShorthandProperty(ShorthandProperty ctx) {
    }

    @Override
    public void enterComputedProperty(ComputedProperty ctx) {
    }

    @Override
    public void exitComputedProperty(ComputedProperty ctx) {
    }

    /**
     * Only nodes built as SpreadElement call this. A plain SpreadElementContext has no listener
     * override and shows up only in enterEveryRule.
     */
    @Override
    public void enterSpreadElement(SpreadElement ctx) {
    }

    /**
     * Called from SpreadElement.exitRule after the spread value has been walked.
     */
    @Override
    public void exitSpreadElement(SpreadElement ctx) {
    }

    @Override
    public void enterElementAccess(ElementAccess ctx) {
    }

    @Override
    public void exitElementAccess(ElementAccess ctx) {
    }

    @Override
    public void enterClassDecl(ClassDecl ctx) {
    }

    @Override
    public void exitClassDecl(ClassDecl ctx) {
    }

    @Override
    public void enterClassBody(ClassBody ctx) {
    }

    @Override
    public void exitClassBody(ClassBody ctx) {
    }

    @Override
    public void enterArgumentList(ArgumentList ctx) {
    }

    @Override
    public void exitArgumentList(ArgumentList ctx) {
    }

    @Override
    public void enterNewTarget(NewTarget ctx) {
    }

    @Override
    public void exitNewTarget(NewTarget ctx) {
    }

    @Override
    public void enterArguments(Arguments ctx) {
    }

    @Override
    public void exitArguments(Arguments ctx) {
    }

    @Override
    public void enterTemplateString(TemplateString ctx) {
    }

    @Override
    public void exitTemplateString(TemplateString ctx) {
    }

    @Override
    public void enterTemplateExpr(TemplateExpr ctx) {
    }

    @Override
    public void exitTemplateExpr(TemplateExpr ctx) {
    }

    @Override
    public void enterRegexLiteral(RegexLiteral ctx) {
    }

    @Override
    public void exitRegexLiteral(RegexLiteral ctx) {
    }

    @Override
    public void enterSequenceExpr(SequenceExpr ctx) {
    }

    @Override
    public void exitSequenceExpr(SequenceExpr ctx) {
    }

    @Override
    public void enterObjectLiteralContext(ObjectLiteralContext ctx) {
    }

    @Override
    public void exitObjectLiteralContext(ObjectLiteralContext ctx) {
    }

    /**
     * Reached from SpreadArgument.enterRule for a spread inside a call's argument list, not for
     * spreads in array or object literals.
     */
    @Override
    public void enterSpreadArgument(SpreadArgument ctx) {
    }

    /**
     * Called from SpreadArgument.exitRule once the spread argument's value has been walked.
     */
    @Override
    public void exitSpreadArgument(SpreadArgument ctx) {
    }

    @Override
    public void enterYieldExpr(YieldExpr ctx) {
    }

    @Override
    public void exitYieldExpr(YieldExpr ctx) {
    }

    @Override
    public void enterAwaitExpr(AwaitExpr ctx) {
    }

    @Override
    public void exitAwaitExpr(AwaitExpr ctx) {
    }

    @Override
    public void enterTypeOfExpr(TypeOfExpr ctx) {
    }

    @Override
    public void exitTypeOfExpr(TypeOfExpr ctx) {
    }

    @Override
    public void enterMemberExpression(MemberExpression ctx) {
    }

    @Override
    public void exitMemberExpression(MemberExpression ctx) {
    }

    @Override
    public void enterNewObject(NewObject ctx) {
    }

    @Override
    public void exitNewObject(NewObject ctx) {
    }

    /**
     * A StringValue node's enterRule lands here and calls neither enterLiteralValue nor, from this
     * class, enterLiteral, so code that must see string nodes overrides this method.
     */
    @Override
    public void enterStringValue(StringValue ctx) {
    }

    /**
     * Called from StringValue.exitRule, which also skips exitLiteralValue.
     */
    @Override
    public void exitStringValue(StringValue ctx) {
    }

    @Override
    public void enterNegativeExpr(NegativeExpr ctx) {
    }

    @Override
    public void exitNegativeExpr(NegativeExpr ctx) {
    }

    @Override
    public void enterAssignmentContext(AssignmentContext ctx) {
    }

    @Override
    public void exitAssignmentContext(AssignmentContext ctx) {
    }

    @Override
    public void enterConditionalTail(ConditionalTail ctx) {
    }

    @Override
    public void exitConditionalTail(ConditionalTail ctx) {
    }

    @Override
    public void enterDeleteExpr(DeleteExpr ctx) {
    }

    @Override
    public void exitDeleteExpr(DeleteExpr ctx) {
    }

    @Override
    public void enterVoidExpr(VoidExpr ctx) {
    }

    @Override
    public void exitVoidExpr(VoidExpr ctx) {
    }

    @Override
    public void enterInExpr(InExpr ctx) {
    }

    @Override
    public void exitInExpr(InExpr ctx) {
    }

    @Override
    public void enterInstanceOfExpr(InstanceOfExpr ctx) {
    }

    @Override
    public void exitInstanceOfExpr(InstanceOfExpr ctx) {
    }

    @Override
    public void enterExpressionList(ExpressionList ctx) {
    }

    @Override
    public void exitExpressionList(ExpressionList ctx) {
    }

    @Override
    public void enterCompoundAssign(CompoundAssign ctx) {
    }

    @Override
    public void exitCompoundAssign(CompoundAssign ctx) {
    }

    @Override
    public void enterArrowTail(ArrowTail ctx) {
    }

    @Override
    public void exitArrowTail(ArrowTail ctx) {
    }

    @Override
    public void enterParenthesizedExpr(ParenthesizedExpr ctx) {
    }

    @Override
    public void exitParenthesizedExpr(ParenthesizedExpr ctx) {
    }

    @Override
    public void enterArrayAccessTail(ArrayAccessTail ctx) {
    }

    @Override
    public void exitArrayAccessTail(ArrayAccessTail ctx) {
    }

    @Override
    public void enterOptionalChain(OptionalChain ctx) {
    }

    @Override
    public void exitOptionalChain(OptionalChain ctx) {
    }

    @Override
    public void enterExprWrapper(ExprWrapper ctx) {
    }

    @Override
    public void exitExprWrapper(ExprWrapper ctx) {
    }

    @Override
    public void enterAdditiveExpression(AdditiveExpression ctx) {
    }

    @Override
    public void exitAdditiveExpression(AdditiveExpression ctx) {
    }

    @Override
    public void enterMultiplicativeExpr(MultiplicativeExpr ctx) {
    }

    @Override
    public void exitMultiplicativeExpr(MultiplicativeExpr ctx) {
    }

    @Override
    public void enterPostfixOp(PostfixOp ctx) {
    }

    @Override
    public void exitPostfixOp(PostfixOp ctx) {
    }

    @Override
    public void enterNullLiteral(NullLiteral ctx) {
    }

    @Override
    public void exitNullLiteral(NullLiteral ctx) {
    }

    @Override
    public void enterIdentifier(Identifier ctx) {
    }

    @Override
    public void exitIdentifier(Identifier ctx) {
    }

    /**
     * The only forwarding on the literal side. A subclass that overrides this without calling
     * super stops enterLiteral from running.
     */
    @Override
    public void enterLiteralExpression(LiteralExpression ctx) {
        enterLiteral(ctx);
    }

    /**
     * Not forwarded and no exitLiteral exists, so code needing the end of a literal overrides this
     * method itself.
     */
    @Override
    public void exitLiteralExpression(LiteralExpression ctx) {
    }

    @Override
    public void enterFunctionNode(FunctionNode ctx) {
    }

    @Override
    public void exitFunctionNode(FunctionNode ctx) {
    }

    @Override
    public void enterCallExpression(CallExpression ctx) {
    }

    @Override
    public void exitCallExpression(CallExpression ctx) {
    }

    @Override
    public void enterArrayRef(ArrayRef ctx) {
    }

    @Override
    public void exitArrayRef(ArrayRef ctx) {
    }

    @Override
    public void enterIndexExpression(IndexExpression ctx) {
    }

    @Override
    public void exitIndexExpression(IndexExpression ctx) {
    }

    @Override
    public void enterDbReference(DbReference ctx) {
    }

    @Override
    public void exitDbReference(DbReference ctx) {
    }

    @Override
    public void enterBranchContext(BranchContext ctx) {
    }

    @Override
    public void exitBranchContext(BranchContext ctx) {
    }

    @Override
    public void enterBranch(BranchContext ctx) {
    }

    @Override
    public void exitBranch(BranchContext ctx) {
    }

    @Override
    public void enterPrimary(Primary ctx) {
    }

    @Override
    public void exitPrimary(Primary ctx) {
    }

    @Override
    public void enterTemplateStr(TemplateStr ctx) {
    }

    @Override
    public void exitTemplateStr(TemplateStr ctx) {
    }

    @Override
    public void enterForInStmt(ForInStmt ctx) {
    }

    @Override
    public void exitForInStmt(ForInStmt ctx) {
    }

    @Override
    public void enterExpressionBody(ExpressionBody ctx) {
    }

    @Override
    public void exitExpressionBody(ExpressionBody ctx) {
    }

    @Override
    public void enterExportStmt(ExportStmt ctx) {
    }

    @Override
    public void exitExportStmt(ExportStmt ctx) {
    }

    @Override
    public void enterImportStmt(ImportStmt ctx) {
    }

    @Override
    public void exitImportStmt(ImportStmt ctx) {
    }

    /**
     * Not called for StringValue nodes, because their enterRule goes straight to enterStringValue.
     */
    @Override
    public void enterLiteralValue(LiteralValue ctx) {
    }

    @Override
    public void exitLiteralValue(LiteralValue ctx) {
    }

    @Override
    public void enterRawToken(RawToken ctx) {
    }

    @Override
    public void exitRawToken(RawToken ctx) {
    }

    @Override
    public void enterExprSuffix(ExprSuffix ctx) {
    }

    @Override
    public void exitExprSuffix(ExprSuffix ctx) {
    }

    @Override
    public void enterArrowParams(ArrowParams ctx) {
    }

    @Override
    public void exitArrowParams(ArrowParams ctx) {
    }

    @Override
    public void enterTaggedTemplate(TaggedTemplate ctx) {
    }

    @Override
    public void exitTaggedTemplate(TaggedTemplate ctx) {
    }

    @Override
    public void enterTypeDecl(TypeDecl ctx) {
    }

    @Override
    public void exitTypeDecl(TypeDecl ctx) {
    }

    @Override
    public void enterEmptyExpr(EmptyExpr ctx) {
    }

    @Override
    public void exitEmptyExpr(EmptyExpr ctx) {
    }

    @Override
    public void enterErrorRule(ErrorRule ctx) {
    }

    @Override
    public void exitErrorRule(ErrorRule ctx) {
    }

    /**
     * ParseTreeWalker calls this for each token leaf that is not an error node. It is empty, so
     * tokens are ignored unless a subclass overrides it.
     */
    @Override
    public void visitTerminal(TerminalNode node) {
    }

    /**
     * The walker checks for an error node before a terminal, so tokens the parser marked as syntax
     * errors arrive here and not at visitTerminal. It is empty, so a walk over a broken tree
     * carries on without notice.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {
    }

    /**
     * The walker calls this before the node's own enterRule, for every rule node, including kinds
     * such as SpecifierContext or SpreadElementContext that have no callback of their own.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    /**
     * Runs after the node's exitRule, so node-specific exit work has already finished when this is
     * called.
     */
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }
}
