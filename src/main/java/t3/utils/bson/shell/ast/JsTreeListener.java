/*
 * Defines the listener callbacks for the shell-script parse tree: one enter and one exit method
 * per node kind, added to ANTLR's ParseTreeListener with its terminal, error-node and every-rule
 * callbacks. A ParseTreeWalker calls a node's enter before any of its descendants' callbacks and
 * its exit after the last of them. State set in enter therefore holds for the whole subtree and
 * can be undone in exit.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * No method has a default body, so a non-abstract implementing class must define every pair, even
 * as no-ops that let the walk pass through.
 */
public interface JsTreeListener extends ParseTreeListener {
    
    /**
     * Calls nest strictly: enterX, then the complete callbacks of each child in order, then exitX.
     * A counter raised in enter and lowered in exit therefore equals the current nesting of that
     * kind at every point.
     */
    void enterScript(Script ctx);
    void exitScript(Script ctx);
    
    void enterStatementContext(StatementContext ctx);
    void exitStatementContext(StatementContext ctx);
    
    void enterBlock(Block ctx);
    void exitBlock(Block ctx);
    
    void enterIfStmt(IfStmt ctx);
    void exitIfStmt(IfStmt ctx);
    
    void enterReturnStmt(ReturnStmt ctx);
    void exitReturnStmt(ReturnStmt ctx);
    
    /**
     * ValueCollector's same-named enter method binds initialized declarators only when
     * ContextUtil.depthOf gives 5 for the declaration; declarations at any other depth are not
     * recorded.
     */
    void enterVariableDeclaration(VariableDeclaration ctx);
    void exitVariableDeclaration(VariableDeclaration ctx);
    
    void enterDeclaratorList(DeclaratorList ctx);
    void exitDeclaratorList(DeclaratorList ctx);
    
    void enterVariableDeclarator(VariableDeclarator ctx);
    void exitVariableDeclarator(VariableDeclarator ctx);
    
    void enterForStmt(ForStmt ctx);
    void exitForStmt(ForStmt ctx);
    
    /**
     * AbstractExprListener's enterExpStmt runs a whole second walk of the statement before
     * returning, so that inner walk finishes before the outer walker reaches the statement's
     * children. Its exitExpStmt undoes the depth step taken on entry.
     */
    void enterExpStmt(ExpStmt ctx);
    void exitExpStmt(ExpStmt ctx);
    
    void enterWhileStmt(WhileStmt ctx);
    void exitWhileStmt(WhileStmt ctx);
    
    void enterDoWhileStmt(DoWhileStmt ctx);
    void exitDoWhileStmt(DoWhileStmt ctx);
    
    void enterSwitchStmt(SwitchStmt ctx);
    void exitSwitchStmt(SwitchStmt ctx);
    
    void enterCaseClause(CaseClause ctx);
    void exitCaseClause(CaseClause ctx);
    
    void enterDefaultClause(DefaultClause ctx);
    void exitDefaultClause(DefaultClause ctx);
    
    void enterBreakStmt(BreakStmt ctx);
    void exitBreakStmt(BreakStmt ctx);
    
    void enterContinueStmt(ContinueStmt ctx);
    void exitContinueStmt(ContinueStmt ctx);
    
    void enterThrowStmt(ThrowStmt ctx);
    void exitThrowStmt(ThrowStmt ctx);
    
    void enterTryStmt(TryStmt ctx);
    void exitTryStmt(TryStmt ctx);
    
    void enterCatchClause(CatchClause ctx);
    void exitCatchClause(CatchClause ctx);
    
    void enterFinallyClause(FinallyClause ctx);
    void exitFinallyClause(FinallyClause ctx);
    
    void enterFunctionExpr(FunctionExpr ctx);
    void exitFunctionExpr(FunctionExpr ctx);
    
    void enterFormalParams(FormalParams ctx);
    void exitFormalParams(FormalParams ctx);
    
    void enterFormalParam(FormalParam ctx);
    void exitFormalParam(FormalParam ctx);
    
    void enterWithStmt(WithStmt ctx);
    void exitWithStmt(WithStmt ctx);
    
    void enterLabelStmt(LabelStmt ctx);
    void exitLabelStmt(LabelStmt ctx);
    
    void enterEmptyStmt(EmptyStmt ctx);
    void exitEmptyStmt(EmptyStmt ctx);
    
    void enterDebuggerStmt(DebuggerStmt ctx);
    void exitDebuggerStmt(DebuggerStmt ctx);
    
    void enterExpression(Expression ctx);
    void exitExpression(Expression ctx);
    
    void enterConditionalExpr(ConditionalExpr ctx);
    void exitConditionalExpr(ConditionalExpr ctx);
    
    void enterOrExpr(OrExpr ctx);
    void exitOrExpr(OrExpr ctx);
    
    void enterAndExpr(AndExpr ctx);
    void exitAndExpr(AndExpr ctx);
    
    void enterEqualityExpr(EqualityExpr ctx);
    void exitEqualityExpr(EqualityExpr ctx);
    
    /**
     * ValueCollector's enterNamedDeclaration binds the declaration's name to the whole context,
     * but only at depth 4.
     */
    void enterNamedDeclaration(NamedDeclaration ctx);
    void exitNamedDeclaration(NamedDeclaration ctx);
    
    void enterRelationalExpr(RelationalExpr ctx);
    void exitRelationalExpr(RelationalExpr ctx);
    
    void enterShiftExpr(ShiftExpr ctx);
    void exitShiftExpr(ShiftExpr ctx);
    
    void enterBitwiseExpr(BitwiseExpr ctx);
    void exitBitwiseExpr(BitwiseExpr ctx);
    
    void enterUnaryExpr(UnaryExpr ctx);
    void exitUnaryExpr(UnaryExpr ctx);
    
    void enterPostfixExpr(PostfixExpr ctx);
    void exitPostfixExpr(PostfixExpr ctx);
    
    void enterPrefixExpr(PrefixExpr ctx);
    void exitPrefixExpr(PrefixExpr ctx);
    
    void enterNewExpr(NewExpr ctx);
    void exitNewExpr(NewExpr ctx);
    
    void enterParenExpr(ParenExpr ctx);
    void exitParenExpr(ParenExpr ctx);
    
    void enterArrowFunction(ArrowFunction ctx);
    void exitArrowFunction(ArrowFunction ctx);
    
    void enterArrayLiteral(ArrayLiteral ctx);
    void exitArrayLiteral(ArrayLiteral ctx);
    
    void enterArrayElement(ArrayElement ctx);
    void exitArrayElement(ArrayElement ctx);
    
    void enterParamList(ParamList ctx);
    void exitParamList(ParamList ctx);
    
    void enterArrowBody(ArrowBody ctx);
    void exitArrowBody(ArrowBody ctx);
    
    void enterTemplateLiteral(TemplateLiteral ctx);
    void exitTemplateLiteral(TemplateLiteral ctx);
    
    /**
     * When ContextUtil reads object bodies it keeps only PropertyAssignment entries; other
     * property kinds are skipped, with a warning in accessorProperties.
     */
    void enterPropertyAssignment(PropertyAssignment ctx);
    void exitPropertyAssignment(PropertyAssignment ctx);
    
    void enterShorthandProperty(ShorthandProperty ctx);
    void exitShorthandProperty(ShorthandProperty ctx);
    
    void enterComputedProperty(ComputedProperty ctx);
    void exitComputedProperty(ComputedProperty ctx);
    
    void enterSpreadElement(SpreadElement ctx);
    void exitSpreadElement(SpreadElement ctx);
    
    void enterElementAccess(ElementAccess ctx);
    void exitElementAccess(ElementAccess ctx);
    
    void enterClassDecl(ClassDecl ctx);
    void exitClassDecl(ClassDecl ctx);
    
    void enterClassBody(ClassBody ctx);
    void exitClassBody(ClassBody ctx);
    
    void enterArgumentList(ArgumentList ctx);
    void exitArgumentList(ArgumentList ctx);
    
    void enterNewTarget(NewTarget ctx);
    void exitNewTarget(NewTarget ctx);
    
    /**
     * At depth 6, ValueCollector passes each argument that is a MemberExpression to visitCall.
     * Other argument kinds are not reported.
     */
    void enterArguments(Arguments ctx);
    void exitArguments(Arguments ctx);
    
    void enterTemplateString(TemplateString ctx);
    void exitTemplateString(TemplateString ctx);
    
    void enterTemplateExpr(TemplateExpr ctx);
    void exitTemplateExpr(TemplateExpr ctx);
    
    void enterRegexLiteral(RegexLiteral ctx);
    void exitRegexLiteral(RegexLiteral ctx);
    
    void enterSequenceExpr(SequenceExpr ctx);
    void exitSequenceExpr(SequenceExpr ctx);
    
    /**
     * ValueCollector.objectToMap recurses into object literals found as property values.
     * ContextUtil and ValueCollector both read entries through getBody().getEntries() and treat a
     * null entry list as empty.
     */
    void enterObjectLiteralContext(ObjectLiteralContext ctx);
    void exitObjectLiteralContext(ObjectLiteralContext ctx);
    
    void enterSpreadArgument(SpreadArgument ctx);
    void exitSpreadArgument(SpreadArgument ctx);
    
    void enterYieldExpr(YieldExpr ctx);
    void exitYieldExpr(YieldExpr ctx);
    
    void enterAwaitExpr(AwaitExpr ctx);
    void exitAwaitExpr(AwaitExpr ctx);
    
    void enterTypeOfExpr(TypeOfExpr ctx);
    void exitTypeOfExpr(TypeOfExpr ctx);
    
    /**
     * ContextUtil.argsOfCall reads a MemberExpression's argument items. ValueCollector passes
     * MemberExpression arguments to visitCall, where stringArgOf can inspect the call chain.
     */
    void enterMemberExpression(MemberExpression ctx);
    void exitMemberExpression(MemberExpression ctx);
    
    void enterNewObject(NewObject ctx);
    void exitNewObject(NewObject ctx);
    
    /**
     * StringValue, NegativeExpr and RawToken are handled specially when ContextUtil rebuilds text
     * from tokens: strings may be re-quoted and escaped, a negative expression becomes a minus
     * sign glued to its operand, and a raw token keeps its text.
     */
    void enterStringValue(StringValue ctx);
    void exitStringValue(StringValue ctx);
    
    void enterNegativeExpr(NegativeExpr ctx);
    void exitNegativeExpr(NegativeExpr ctx);
    
    /**
     * ValueCollector's enterAssignmentContext acts only at depth 7 and keys the binding by the
     * left side's exact source text, so a.b = 1 is stored under a.b.
     */
    void enterAssignmentContext(AssignmentContext ctx);
    void exitAssignmentContext(AssignmentContext ctx);
    
    void enterConditionalTail(ConditionalTail ctx);
    void exitConditionalTail(ConditionalTail ctx);
    
    void enterDeleteExpr(DeleteExpr ctx);
    void exitDeleteExpr(DeleteExpr ctx);
    
    void enterVoidExpr(VoidExpr ctx);
    void exitVoidExpr(VoidExpr ctx);
    
    void enterInExpr(InExpr ctx);
    void exitInExpr(InExpr ctx);
    
    void enterInstanceOfExpr(InstanceOfExpr ctx);
    void exitInstanceOfExpr(InstanceOfExpr ctx);
    
    void enterExpressionList(ExpressionList ctx);
    void exitExpressionList(ExpressionList ctx);

    void enterCompoundAssign(CompoundAssign ctx);
    void exitCompoundAssign(CompoundAssign ctx);

    void enterArrowTail(ArrowTail ctx);
    void exitArrowTail(ArrowTail ctx);

    void enterParenthesizedExpr(ParenthesizedExpr ctx);
    void exitParenthesizedExpr(ParenthesizedExpr ctx);

    void enterArrayAccessTail(ArrayAccessTail ctx);
    void exitArrayAccessTail(ArrayAccessTail ctx);

    void enterOptionalChain(OptionalChain ctx);
    void exitOptionalChain(OptionalChain ctx);

    /**
     * ValueCollector unwraps an ExprWrapper that holds exactly one expression when resolving
     * arguments.
     */
    void enterExprWrapper(ExprWrapper ctx);
    void exitExprWrapper(ExprWrapper ctx);

    void enterAdditiveExpression(AdditiveExpression ctx);
    void exitAdditiveExpression(AdditiveExpression ctx);

    void enterMultiplicativeExpr(MultiplicativeExpr ctx);
    void exitMultiplicativeExpr(MultiplicativeExpr ctx);

    void enterPostfixOp(PostfixOp ctx);
    void exitPostfixOp(PostfixOp ctx);

    void enterNullLiteral(NullLiteral ctx);
    void exitNullLiteral(NullLiteral ctx);

    void enterIdentifier(Identifier ctx);
    void exitIdentifier(Identifier ctx);

    void enterLiteralExpression(LiteralExpression ctx);
    void exitLiteralExpression(LiteralExpression ctx);

    void enterFunctionNode(FunctionNode ctx);
    void exitFunctionNode(FunctionNode ctx);

    /**
     * AbstractExprListener.isNestedOnlyIn climbs from a call through CallExpression and
     * MemberExpression ancestors until it reaches an Arguments node, checking each enclosing
     * call's name against its allowed set.
     */
    void enterCallExpression(CallExpression ctx);
    void exitCallExpression(CallExpression ctx);

    void enterArrayRef(ArrayRef ctx);
    void exitArrayRef(ArrayRef ctx);

    void enterIndexExpression(IndexExpression ctx);
    void exitIndexExpression(IndexExpression ctx);

    /**
     * ValueCollector treats a DbReference as a variable use: its name is looked up in the
     * collected bindings, and the current binding, possibly null, is copied or substituted.
     */
    void enterDbReference(DbReference ctx);
    void exitDbReference(DbReference ctx);

    /**
     * BranchContext is the parameter type of two pairs, enterBranchContext/exitBranchContext and
     * enterBranch/exitBranch. The context class's own dispatch chooses which pair a walk reaches,
     * so an implementation handling branches should cover both.
     */
    void enterBranchContext(BranchContext ctx);
    void exitBranchContext(BranchContext ctx);

    void enterBranch(BranchContext ctx);
    void exitBranch(BranchContext ctx);

    void enterPrimary(Primary ctx);
    void exitPrimary(Primary ctx);

    void enterTemplateStr(TemplateStr ctx);
    void exitTemplateStr(TemplateStr ctx);
    
    void enterForInStmt(ForInStmt ctx);
    void exitForInStmt(ForInStmt ctx);

    void enterExpressionBody(ExpressionBody ctx);
    void exitExpressionBody(ExpressionBody ctx);

    void enterExportStmt(ExportStmt ctx);
    void exitExportStmt(ExportStmt ctx);

    void enterImportStmt(ImportStmt ctx);
    void exitImportStmt(ImportStmt ctx);

    /**
     * ValueCollector.literalValue asks a LiteralExpression's LiteralValue whether it holds a
     * number, a boolean or null, and falls back to the raw source text for any other literal.
     */
    void enterLiteralValue(LiteralValue ctx);
    void exitLiteralValue(LiteralValue ctx);

    void enterRawToken(RawToken ctx);
    void exitRawToken(RawToken ctx);

    void enterExprSuffix(ExprSuffix ctx);
    void exitExprSuffix(ExprSuffix ctx);
    
    void enterArrowParams(ArrowParams ctx);
    void exitArrowParams(ArrowParams ctx);

    void enterTaggedTemplate(TaggedTemplate ctx);
    void exitTaggedTemplate(TaggedTemplate ctx);

    void enterTypeDecl(TypeDecl ctx);
    void exitTypeDecl(TypeDecl ctx);

    void enterEmptyExpr(EmptyExpr ctx);
    void exitEmptyExpr(EmptyExpr ctx);

    /**
     * ErrorRule is a rule context of this grammar and is separate from visitErrorNode inherited
     * from ParseTreeListener; ValueCollector records problems only through visitErrorNode.
     */
    void enterErrorRule(ErrorRule ctx);
    void exitErrorRule(ErrorRule ctx);

}
