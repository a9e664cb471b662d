/*
 * Lexer of the grammar in ShellParser.g4.
 *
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
lexer grammar ShellLexer;

tokens { TemplateCloseBrace }

@members {
    /** Shell-syntax mode: a "use", "show" or "help" word at the start of a statement takes the rest of its line. */
    private boolean shellSyntax;
    private Token lastToken;
    private boolean statementStart = true;
    private int parenDepth;
    private int braceDepth;
    private boolean forPending;
    private final java.util.ArrayDeque<int[]> forHeaders = new java.util.ArrayDeque<>();
    private final java.util.ArrayDeque<Integer> templateBraces = new java.util.ArrayDeque<>();

    public ShellLexer(String source) {
        this(CharStreams.fromString(source));
    }

    /** Switches the shell-syntax lines on or off; the callers carry this flag as "strict". */
    public ShellLexer setStrict(boolean shellSyntax) {
        this.shellSyntax = shellSyntax;
        return this;
    }

    public CommonTokenStream getTokenStream() {
        return new CommonTokenStream(this);
    }

    @Override
    public Token nextToken() {
        Token token = super.nextToken();
        if (token.getType() == LineTerminator) {
            statementStart = true;
        } else if (token.getChannel() == Token.DEFAULT_CHANNEL) {
            track(token);
            lastToken = token;
            statementStart = token.getType() == SemiColon;
        }
        return token;
    }

    private void track(Token token) {
        switch (token.getType()) {
            case For:
                forPending = true;
                return;
            case Await:
                return;
            case OpenParen:
                parenDepth++;
                if (forPending) forHeaders.push(new int[] {parenDepth, braceDepth});
                break;
            case CloseParen:
                if (!forHeaders.isEmpty() && forHeaders.peek()[0] == parenDepth) forHeaders.pop();
                parenDepth--;
                break;
            default:
                break;
        }
        forPending = false;
    }

    private boolean inForHeader() {
        return !forHeaders.isEmpty() && forHeaders.peek()[0] == parenDepth && forHeaders.peek()[1] == braceDepth;
    }

    private void closeBrace() {
        if (!templateBraces.isEmpty() && templateBraces.peek() == braceDepth) {
            templateBraces.pop();
            setType(TemplateCloseBrace);
            popMode();
        } else {
            braceDepth--;
        }
    }

    /** A slash starts a regular expression unless it follows something that ends an operand. */
    private boolean regexPossible() {
        if (lastToken == null) return true;
        switch (lastToken.getType()) {
            case Identifier: case NullLiteral: case BooleanLiteral: case NumericLiteral: case StringLiteral:
            case RegularExpressionLiteral: case This: case Super: case CloseBracket: case CloseParen: case CloseBrace:
            case PlusPlus: case MinusMinus: case BackTick: case Of: case Get: case Set: case Async: case Let:
            case Static:
                return false;
            default:
                return true;
        }
    }

    /** At a statement start, the shell word is followed on its line by an argument such as "dbs" or "my-db". */
    private boolean shellCommandAhead() {
        if (!shellSyntax || !statementStart) return false;
        int i = 1;
        int c = _input.LA(i);
        if (c != ' ' && c != '\t') return false;
        while (c == ' ' || c == '\t') c = _input.LA(++i);
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '"' || c == '\'' || c == '-';
    }
}


SemiColon                  : ';' {!inForHeader()}? ;
OpenBracket                : '[' ;
CloseBracket               : ']' ;
OpenParen                  : '(' ;
CloseParen                 : ')' ;
OpenBrace                  : '{' {braceDepth++;} ;
CloseBrace                 : '}' {closeBrace();} ;
ForSeparator               : ';' {inForHeader()}? ;
Comma                      : ',' ;
Assign                     : '=' ;
QuestionMark               : '?' ;
OptionalChain              : '?.' {!Character.isDigit(_input.LA(1))}? ;
Colon                      : ':' ;
Ellipsis                   : '...' ;
Dot                        : '.' ;
PlusPlus                   : '++' ;
MinusMinus                 : '--' ;
Plus                       : '+' ;
Minus                      : '-' ;
BitNot                     : '~' ;
Not                        : '!' ;
Multiply                   : '*' ;
Divide                     : '/' ;
Modulus                    : '%' ;
Power                      : '**' ;
NullCoalesce               : '??' ;
Hashtag                    : '#' ;
RightShift                 : '>>' ;
LeftShift                  : '<<' ;
RightShiftUnsigned         : '>>>' ;
LessThan                   : '<' ;
MoreThan                   : '>' ;
LessThanEquals             : '<=' ;
GreaterThanEquals          : '>=' ;
Equals                     : '==' ;
NotEquals                  : '!=' ;
IdentityEquals             : '===' ;
IdentityNotEquals          : '!==' ;
BitAnd                     : '&' ;
BitXOr                     : '^' ;
BitOr                      : '|' ;
And                        : '&&' ;
Or                         : '||' ;
MultiplyAssign             : '*=' ;
DivideAssign               : '/=' ;
ModulusAssign              : '%=' ;
PlusAssign                 : '+=' ;
MinusAssign                : '-=' ;
LeftShiftAssign            : '<<=' ;
RightShiftAssign           : '>>=' ;
RightShiftUnsignedAssign   : '>>>=' ;
BitAndAssign               : '&=' ;
BitXorAssign               : '^=' ;
BitOrAssign                : '|=' ;
PowerAssign                : '**=' ;
NullishAssign              : '??=' ;
AndAssign                  : '&&=' ;
OrAssign                   : '||=' ;
Arrow                      : '=>' ;

NullLiteral                : 'null' ;
BooleanLiteral             : 'true' | 'false' ;
NumericLiteral
    : (DecimalDigits ('.' DecimalDigits?)? | '.' DecimalDigits) ExponentPart?
    | '0' [xX] HexDigit ('_'? HexDigit)* 'n'?
    | '0' [oO] [0-7] ('_'? [0-7])* 'n'?
    | '0' [bB] [01] ('_'? [01])* 'n'?
    | DecimalDigits 'n'
    ;
StringLiteral
    : '"' DoubleStringCharacter* '"'
    | '\'' SingleStringCharacter* '\''
    ;
RegularExpressionLiteral   : '/' RegexFirstChar RegexChar* '/' IdentifierPart* {regexPossible()}? ;
BackTick                   : '`' -> pushMode(TEMPLATE) ;

Break                      : 'break' ;
Do                         : 'do' ;
Instanceof                 : 'instanceof' ;
Typeof                     : 'typeof' ;
Case                       : 'case' ;
Else                       : 'else' ;
New                        : 'new' ;
Var                        : 'var' ;
Catch                      : 'catch' ;
Finally                    : 'finally' ;
Return                     : 'return' ;
Void                       : 'void' ;
Continue                   : 'continue' ;
For                        : 'for' ;
Switch                     : 'switch' ;
While                      : 'while' ;
Debugger                   : 'debugger' ;
Function                   : 'function' ;
This                       : 'this' ;
With                       : 'with' ;
Default                    : 'default' ;
If                         : 'if' ;
Throw                      : 'throw' ;
Delete                     : 'delete' ;
In                         : 'in' ;
Try                        : 'try' ;
Class                      : 'class' ;
Enum                       : 'enum' ;
Extends                    : 'extends' ;
Super                      : 'super' ;
Const                      : 'const' ;
Export                     : 'export' ;
Import                     : 'import' ;
Yield                      : 'yield' ;
Let                        : 'let' ;
Static                     : 'static' ;
Async                      : 'async' ;
Await                      : 'await' ;
LineTerminator             : [\r\n\u2028\u2029] -> channel(HIDDEN) ;
Of                         : 'of' ;
Get                        : 'get' ;
Set                        : 'set' ;

ShellCommand               : ('use' | 'show' | 'help') {shellCommandAhead()}? -> type(Identifier), pushMode(SHELL_ARGUMENT) ;
Identifier                 : IdentifierStart IdentifierPart* ;

MultiLineComment           : '/*' .*? '*/' -> channel(HIDDEN) ;
SingleLineComment          : '//' ~[\r\n\u2028\u2029]* -> channel(HIDDEN) ;
WhiteSpaces                : [\t\u000B\u000C\u0020\u00A0\uFEFF\p{Zs}]+ -> channel(HIDDEN) ;
UnexpectedCharacter        : . ;

fragment DoubleStringCharacter : ~["\\\r\n] | '\\' EscapeSequence | LineContinuation ;
fragment SingleStringCharacter : ~['\\\r\n] | '\\' EscapeSequence | LineContinuation ;
fragment EscapeSequence        : ~[\r\n\u2028\u2029] ;
fragment LineContinuation      : '\\' ('\r\n' | [\r\n\u2028\u2029]) ;
fragment HexDigit              : [0-9a-fA-F] ;
fragment DecimalDigits         : [0-9] ('_'? [0-9])* ;
fragment ExponentPart          : [eE] [+-]? DecimalDigits ;
fragment IdentifierStart       : [\p{L}\p{Nl}$_] | '\\u' HexDigit HexDigit HexDigit HexDigit ;
fragment IdentifierPart        : IdentifierStart | [\p{Mn}\p{Mc}\p{Nd}\p{Pc}\u200C\u200D] ;
fragment RegexFirstChar        : ~[*\r\n\u2028\u2029\\/[] | RegexBackslash | '[' RegexClassChar* ']' ;
fragment RegexChar             : ~[\r\n\u2028\u2029\\/[] | RegexBackslash | '[' RegexClassChar* ']' ;
fragment RegexClassChar        : ~[\r\n\u2028\u2029\]\\] | RegexBackslash ;
fragment RegexBackslash        : '\\' ~[\r\n\u2028\u2029] ;

mode TEMPLATE;

BackTickInside                 : '`' -> type(BackTick), popMode ;
TemplateStringStartExpression  : '${' {templateBraces.push(braceDepth);} -> pushMode(DEFAULT_MODE) ;
TemplateStringAtom             : ~[`\\$]+ | '\\' . | '$' ;

mode SHELL_ARGUMENT;

ShellArgumentSpace             : [ \t]+ -> channel(HIDDEN) ;
ShellArgument                  : ~[ \t\r\n;]+ ([ \t]+ ~[ \t\r\n;]+)* -> popMode ;
