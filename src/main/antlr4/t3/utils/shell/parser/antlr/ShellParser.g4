/*
 * JavaScript as the mongo shell reads it (ES2015 and later: classes, arrow functions, template strings,
 * for-of, spread, optional chaining, regular expression literals), plus a shell-syntax mode in which lines
 * such as "use x", "show dbs" and "help admin" parse as a word followed by a raw argument.
 *
 * Token numbers that the application hard-codes: SemiColon (2) and LineTerminator (105) end statements,
 * ForSeparator (9) separates the clauses of a for header and Comma is 10. Keep the order of the lexer
 * rules below, or those numbers move.
 *
 * The parse tree is read through the classes of t3.utils.bson.shell.ast, which TreeBuilder makes from it.
 */
parser grammar ShellParser;

options { tokenVocab = ShellLexer; }

@members {
    /** Parses the whole input as a script and returns it as the tree of t3.utils.bson.shell.ast. */
    public t3.utils.bson.shell.ast.ParseResult parse() {
        return t3.utils.bson.shell.ast.TreeBuilder.parseScript(this);
    }

    private boolean lineTerminatorAhead() {
        int index = getCurrentToken().getTokenIndex();
        for (int i = index - 1; i >= 0; i--) {
            Token token = _input.get(i);
            if (token.getChannel() == Token.DEFAULT_CHANNEL) return false;
            if (token.getType() == LineTerminator) return true;
            if (token.getType() == MultiLineComment && token.getText().matches("(?s).*[\r\n\u2028\u2029].*")) return true;
        }
        return false;
    }

    private boolean notLineTerminator() {
        return !lineTerminatorAhead();
    }

    private boolean atStatementEnd() {
        int next = _input.LA(1);
        return next == EOF || next == CloseBrace || next == ShellArgument || lineTerminatorAhead();
    }

    private boolean expressionStatementAhead() {
        int next = _input.LA(1);
        return next != OpenBrace && next != Function && next != Class
            && !(next == Async && _input.LA(2) == Function);
    }
}

// ---------------------------------------------------------------------------------------------------- parser

script
    : sourceElements? EOF
    ;

expressionScript
    : singleExpression SemiColon? EOF
    ;

sourceElements
    : sourceElement+
    ;

sourceElement
    : Export? (functionDeclaration | statement)
    ;

statement
    : block
    | variableStatement
    | emptyStatement
    | classDeclaration
    | functionDeclaration
    | ifStatement
    | iterationStatement
    | continueStatement
    | breakStatement
    | returnStatement
    | withStatement
    | labelledStatement
    | switchStatement
    | throwStatement
    | tryStatement
    | debuggerStatement
    | expressionStatement
    ;

block
    : OpenBrace statementList? CloseBrace
    ;

statementList
    : statement+
    ;

variableStatement
    : varModifier variableDeclarationList eos
    ;

varModifier
    : Var
    | Let
    | Const
    ;

variableDeclarationList
    : variableDeclaration (Comma variableDeclaration)*
    ;

variableDeclaration
    : assignable (Assign singleExpression)?
    ;

assignable
    : identifier
    | arrayLiteral
    | objectLiteral
    ;

emptyStatement
    : SemiColon
    ;

expressionStatement
    : {expressionStatementAhead()}? expressionSequence eos
    ;

ifStatement
    : If OpenParen expressionSequence CloseParen body (Else body)?
    ;

body
    : statement
    ;

iterationStatement
    : Do body While OpenParen expressionSequence CloseParen eos                                          # DoStatement
    | While OpenParen expressionSequence CloseParen body                                                  # WhileStatement
    | For OpenParen expressionSequence? ForSeparator expressionSequence? ForSeparator expressionSequence?
      CloseParen body                                                                                   # ForStatement
    | For OpenParen varModifier variableDeclarationList ForSeparator expressionSequence? ForSeparator
      expressionSequence? CloseParen body                                                                # ForVarStatement
    | For Await? OpenParen singleExpression (In | Of) expressionSequence CloseParen body                  # ForInStatement
    | For Await? OpenParen varModifier assignable (In | Of) expressionSequence CloseParen body            # ForVarInStatement
    ;

continueStatement
    : Continue ({notLineTerminator()}? identifier)? eos
    ;

breakStatement
    : Break ({notLineTerminator()}? identifier)? eos
    ;

returnStatement
    : Return ({notLineTerminator()}? expressionSequence)? eos
    ;

withStatement
    : With OpenParen expressionSequence CloseParen body
    ;

switchStatement
    : Switch parenExpression OpenBrace switchCase* CloseBrace
    ;

parenExpression
    : OpenParen expressionSequence CloseParen
    ;

switchCase
    : caseClause
    | defaultClause
    ;

caseClause
    : Case expressionSequence Colon statementList?
    ;

defaultClause
    : Default Colon statementList?
    ;

labelledStatement
    : identifier Colon body
    ;

throwStatement
    : Throw {notLineTerminator()}? expressionSequence eos
    ;

tryStatement
    : Try block (catchProduction finallyProduction? | finallyProduction)
    ;

catchProduction
    : Catch (OpenParen assignable? CloseParen)? block
    ;

finallyProduction
    : Finally block
    ;

debuggerStatement
    : Debugger eos
    ;

functionDeclaration
    : functionModifiers identifier formalParams OpenBrace sourceElements? CloseBrace
    ;

functionModifiers
    : Async? Function Multiply?
    ;

formalParams
    : OpenParen formalParameterList? CloseParen
    ;

formalParameterList
    : formalParameter (Comma formalParameter)* (Comma restParameter)? Comma?
    | restParameter
    ;

formalParameter
    : assignable (Assign singleExpression)?
    ;

restParameter
    : Ellipsis assignable
    ;

classDeclaration
    : Class identifier (Extends singleExpression)? classBody
    ;

classBody
    : OpenBrace classElement* CloseBrace
    ;

classElement
    : methodDefinition
    | Static? propertyName (Assign singleExpression)? eos
    | emptyStatement
    ;

methodDefinition
    : methodName formalParams OpenBrace sourceElements? CloseBrace                         # PlainMethod
    | getterName OpenParen CloseParen OpenBrace sourceElements? CloseBrace                  # GetterMethod
    | setterName OpenParen formalParameter CloseParen OpenBrace sourceElements? CloseBrace  # SetterMethod
    ;

methodName
    : Static? Async? Multiply? propertyName
    ;

getterName
    : Static? Get propertyName
    ;

setterName
    : Static? Set propertyName
    ;

anonymousFunction
    : functionModifiers identifier? formalParams OpenBrace sourceElements? CloseBrace
    ;

arrowFunction
    : Async? arrowParams {notLineTerminator()}? Arrow arrowBody
    ;

arrowParams
    : identifier
    | formalParams
    ;

arrowBody
    : OpenBrace sourceElements? CloseBrace
    | singleExpression
    ;

arguments
    : OpenParen (argument (Comma argument)* Comma?)? CloseParen
    ;

argument
    : Ellipsis? singleExpression
    ;

expressionSequence
    : singleExpression (Comma singleExpression)*
    ;

singleExpression
    : anonymousFunction                                                             # FunctionExpr
    | arrowFunction                                                                 # ArrowExpr
    | Class identifier? (Extends singleExpression)? classBody                       # ClassExpr
    | singleExpression OptionalChain? OpenBracket expressionSequence CloseBracket   # IndexExpr
    | singleExpression (Dot | OptionalChain) callName                               # MemberDotExpr
    | New singleExpression arguments?                                               # NewExpr
    | singleExpression OptionalChain? arguments                                     # CallExpr
    | singleExpression templateLiteral                                              # TaggedTemplateExpr
    | New Dot identifier                                                            # NewTargetExpr
    | singleExpression {notLineTerminator()}? (PlusPlus | MinusMinus)               # PostfixExpr
    | Delete singleExpression                                                       # DeleteExpr
    | Void singleExpression                                                         # VoidExpr
    | Typeof singleExpression                                                       # TypeofExpr
    | (PlusPlus | MinusMinus) singleExpression                                      # PrefixExpr
    | Minus singleExpression                                                        # NegateExpr
    | (Plus | BitNot | Not) singleExpression                                        # UnaryExpr
    | Await singleExpression                                                        # AwaitExpr
    | <assoc = right> singleExpression Power singleExpression                       # PowerExpr
    | singleExpression (Multiply | Divide | Modulus) singleExpression               # MultiplicativeExpr
    | singleExpression (Plus | Minus) singleExpression                              # AdditiveExpr
    | singleExpression NullCoalesce singleExpression                                # CoalesceExpr
    | singleExpression (LeftShift | RightShift | RightShiftUnsigned) singleExpression # ShiftExpr
    | singleExpression (LessThan | MoreThan | LessThanEquals | GreaterThanEquals) singleExpression # RelationalExpr
    | singleExpression Instanceof singleExpression                                  # InstanceofExpr
    | singleExpression In singleExpression                                          # InExpr
    | singleExpression (Equals | NotEquals | IdentityEquals | IdentityNotEquals) singleExpression # EqualityExpr
    | singleExpression BitAnd singleExpression                                      # BitAndExpr
    | singleExpression BitXOr singleExpression                                      # BitXOrExpr
    | singleExpression BitOr singleExpression                                       # BitOrExpr
    | singleExpression And singleExpression                                         # LogicalAndExpr
    | singleExpression Or singleExpression                                          # LogicalOrExpr
    | <assoc = right> singleExpression QuestionMark singleExpression Colon singleExpression # TernaryExpr
    | <assoc = right> singleExpression Assign singleExpression                      # AssignExpr
    | <assoc = right> singleExpression assignmentOperator singleExpression          # CompoundAssignExpr
    | Yield ({notLineTerminator()}? Multiply? singleExpression)?                    # YieldExpr
    | This                                                                          # ThisExpr
    | Super                                                                         # SuperExpr
    | identifier                                                                    # IdentifierExpr
    | literal                                                                       # LiteralExpr
    | templateLiteral                                                               # TemplateExpr
    | arrayLiteral                                                                  # ArrayExpr
    | objectLiteral                                                                 # ObjectExpr
    | OpenParen expressionSequence CloseParen                                       # ParenthesizedExpr
    ;

assignmentOperator
    : MultiplyAssign | DivideAssign | ModulusAssign | PlusAssign | MinusAssign | LeftShiftAssign
    | RightShiftAssign | RightShiftUnsignedAssign | BitAndAssign | BitXorAssign | BitOrAssign | PowerAssign
    | NullishAssign | AndAssign | OrAssign
    ;

callName
    : Hashtag? identifierName
    ;

literal
    : NullLiteral
    | BooleanLiteral
    | StringLiteral
    | NumericLiteral
    | RegularExpressionLiteral
    | ShellArgument
    ;

templateLiteral
    : BackTick templatePart* BackTick
    ;

templatePart
    : TemplateStringAtom
    | TemplateStringStartExpression expressionSequence TemplateCloseBrace
    ;

arrayLiteral
    : OpenBracket elementList CloseBracket
    ;

elementList
    : Comma* arrayElement? (Comma+ arrayElement)* Comma*
    ;

arrayElement
    : Ellipsis? singleExpression
    ;

objectLiteral
    : OpenBrace (propertyAssignment (Comma propertyAssignment)* Comma?)? CloseBrace
    ;

propertyAssignment
    : OpenBracket singleExpression CloseBracket Colon singleExpression      # ComputedPropertyAssignment
    | propertyName Colon singleExpression                                   # PropertyExpressionAssignment
    | methodDefinition                                                      # MethodProperty
    | Ellipsis singleExpression                                             # PropertySpread
    | identifier                                                            # PropertyShorthand
    ;

propertyName
    : identifierName
    | StringLiteral
    | NumericLiteral
    | OpenBracket singleExpression CloseBracket
    ;

identifierName
    : identifier
    | reservedWord
    ;

identifier
    : Identifier
    | Async
    | Await
    | Of
    | Get
    | Set
    | Let
    | Static
    | Yield
    ;

reservedWord
    : NullLiteral | BooleanLiteral
    | Break | Do | Instanceof | Typeof | Case | Else | New | Var | Catch | Finally | Return | Void | Continue
    | For | Switch | While | Debugger | Function | This | With | Default | If | Throw | Delete | In | Try
    | Class | Enum | Extends | Super | Const | Export | Import
    ;

eos
    : SemiColon
    | {atStatementEnd()}?
    ;
