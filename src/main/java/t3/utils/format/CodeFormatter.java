/*
 * Pretty-prints source text by lexing and parsing it into a tree, then walking that tree once with
 * a visitor that appends the formatted text to one StringBuilder. Every visitXxx callback of the
 * base visitor is routed to a matching format overload. Each overload writes keywords and
 * punctuation with fixed spacing and recurses into child nodes through visit. Indentation is
 * shared state: openBlock and closeBlock raise and lower a depth counter and write the braces, and
 * newLine writes a line break plus two spaces per level. An error node in the tree aborts with an
 * exception, and formatSource strips trailing whitespace from the final text.
 */
package t3.utils.format;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.bson.shell.ast.AdditiveExpression;
import t3.utils.bson.shell.ast.ArgumentContext;
import t3.utils.bson.shell.ast.ArgumentsContext;
import t3.utils.bson.shell.ast.ArrayLiteralContext;
import t3.utils.bson.shell.ast.ArrowFunctionContext;
import t3.utils.bson.shell.ast.AssignmentContext;
import t3.utils.bson.shell.ast.AstVisitorBase;
import t3.utils.bson.shell.ast.BlockStatementContext;
import t3.utils.bson.shell.ast.BodyContext;
import t3.utils.bson.shell.ast.BranchContext;
import t3.utils.bson.shell.ast.CaseClauseContext;
import t3.utils.bson.shell.ast.CatchClauseContext;
import t3.utils.bson.shell.ast.ClassBodyContext;
import t3.utils.bson.shell.ast.ClassElementContext;
import t3.utils.bson.shell.ast.ClassMemberContext;
import t3.utils.bson.shell.ast.ConstructorDeclContext;
import t3.utils.bson.shell.ast.DeclarationContext;
import t3.utils.bson.shell.ast.DefaultClauseContext;
import t3.utils.bson.shell.ast.DelegatedContext;
import t3.utils.bson.shell.ast.ElementListContext;
import t3.utils.bson.shell.ast.ElseClauseContext;
import t3.utils.bson.shell.ast.EqualityExpressionContext;
import t3.utils.bson.shell.ast.ExprStatementContext;
import t3.utils.bson.shell.ast.ExpressionContext;
import t3.utils.bson.shell.ast.ExpressionListContext;
import t3.utils.bson.shell.ast.FieldDeclContext;
import t3.utils.bson.shell.ast.FileBlockContext;
import t3.utils.bson.shell.ast.FinallyClauseContext;
import t3.utils.bson.shell.ast.ForInStatementContext;
import t3.utils.bson.shell.ast.ForLoopContext;
import t3.utils.bson.shell.ast.ForOfStatementContext;
import t3.utils.bson.shell.ast.FunctionBodyContext;
import t3.utils.bson.shell.ast.FunctionDeclContext;
import t3.utils.bson.shell.ast.GetterContext;
import t3.utils.bson.shell.ast.IfOrLoopBodyContext;
import t3.utils.bson.shell.ast.IfStatementContext;
import t3.utils.bson.shell.ast.IndexExpressionContext;
import t3.utils.bson.shell.ast.LabeledStatementContext;
import t3.utils.bson.shell.ast.LiteralContext;
import t3.utils.bson.shell.ast.LogicalExpressionContext;
import t3.utils.bson.shell.ast.MethodBodyContext;
import t3.utils.bson.shell.ast.MethodDeclContext;
import t3.utils.bson.shell.ast.ModifiersContext;
import t3.utils.bson.shell.ast.ModuleItemContext;
import t3.utils.bson.shell.ast.OperatorContext;
import t3.utils.bson.shell.ast.ParamContext;
import t3.utils.bson.shell.ast.ParamListContext;
import t3.utils.bson.shell.ast.ParameterContext;
import t3.utils.bson.shell.ast.ParametersContext;
import t3.utils.bson.shell.ast.ParenExpressionContext;
import t3.utils.bson.shell.ast.PrimaryContext;
import t3.utils.bson.shell.ast.ProgramContext;
import t3.utils.bson.shell.ast.ProgramLinesContext;
import t3.utils.bson.shell.ast.PropertyAccessContext;
import t3.utils.bson.shell.ast.PropertyNameContext;
import t3.utils.bson.shell.ast.RelationalExpressionContext;
import t3.utils.bson.shell.ast.RestArgumentContext;
import t3.utils.bson.shell.ast.RestParameterContext;
import t3.utils.bson.shell.ast.ReturnStatementContext;
import t3.utils.bson.shell.ast.SemicolonContext;
import t3.utils.bson.shell.ast.SetterContext;
import t3.utils.bson.shell.ast.SourceLexer;
import t3.utils.bson.shell.ast.SourceParser;
import t3.utils.bson.shell.ast.SourceTokens;
import t3.utils.bson.shell.ast.SpecifierContext;
import t3.utils.bson.shell.ast.SpreadElementContext;
import t3.utils.bson.shell.ast.StatementBlockContext;
import t3.utils.bson.shell.ast.StatementContext;
import t3.utils.bson.shell.ast.StatementsContext;
import t3.utils.bson.shell.ast.SwitchCaseContext;
import t3.utils.bson.shell.ast.SwitchStatementContext;
import t3.utils.bson.shell.ast.TermContext;
import t3.utils.bson.shell.ast.TernaryContext;
import t3.utils.bson.shell.ast.TryStatementContext;
import t3.utils.bson.shell.ast.TypeAnnotationContext;
import t3.utils.bson.shell.ast.TypeContext;
import t3.utils.bson.shell.ast.VarDeclContext;
import t3.utils.bson.shell.ast.VariableDeclContext;
import t3.utils.bson.shell.ast.VariableDeclarationContext;
import t3.utils.bson.shell.ast.WhileStatementContext;

/**
 * A fresh instance is used for each formatting run because buffer and depth accumulate over the
 * whole walk; the private constructor means instances come only from the static entry points.
 */
public class CodeFormatter
    extends AstVisitorBase
{

    /**
     * Spaces written per nesting level; removeIndent uses the same width so it takes back exactly
     * one level.
     */
    private final static int INDENT_WIDTH = 2;
    /**
     * Output built up during the walk; overloads both append to it and delete trailing characters
     * from it, so the order of calls decides the final text.
     */
    private final StringBuilder buffer = new StringBuilder();
    /**
     * Current nesting level, starting at 0; openBlock increments it and closeBlock decrements it,
     * so every openBlock needs one matching closeBlock or all later lines are indented wrongly.
     */
    private int depth;

    /**
     * Formats with the lexer configured with exhaustive set to false.
     */
    public static String format( String code )
    {
        return formatSource( code, false );
    }

    /**
     * Runs the full pipeline: tokenize, parse, walk the program tree, then strip trailing
     * whitespace. The exhaustive flag is only handed on to the lexer configuration.
     */
    public static String formatSource( String source, boolean exhaustive )
    {
        SourceTokens tokens = new SourceLexer( source ).configure( exhaustive ).tokenize();
        ProgramContext tree = new SourceParser( tokens ).parse().getProgram();
        CodeFormatter formatter = new CodeFormatter();
        // The walk fills formatter.buffer; the value returned by visit is not used.
        formatter.visit( tree );
        StringBuilder buffer = formatter.buffer;
        // This cleanup runs only here, on the whole result; formatTree does not apply it.
        trimTrailingSemicolonFree( buffer );
        return buffer.toString();
    }

    // Removes trailing whitespace, also where it sits between closing ';', ']', ')' and '}' characters.
    static void trimTrailingSemicolonFree( StringBuilder buffer )
    {
        final String delim = ";])}";
        // Example: a buffer ending in "a; }" followed by a newline and two spaces loses the spaces
        // and the newline, steps over '}', deletes the space before it, steps over ';' and stops
        // at 'a', giving "a;}". Deleting at index i while walking downward leaves the lower
        // indices unchanged, so the loop index stays valid.
        for( int i = buffer.length() - 1; i >= 0; i-- )
        {
            char cursor = buffer.charAt( i );
            // Delimiter characters are stepped over and kept; only whitespace is deleted, and the
            // first other character ends the scan.
            if( delim.indexOf( cursor ) < 0 )
            {
                if( Character.isWhitespace( cursor ) )
                {
                    buffer.deleteCharAt( i );
                }
                else break;
            }
        }
    }

    /**
     * Formats any subtree with a fresh formatter and returns the raw buffer, without the
     * trailing-whitespace cleanup that formatSource does.
     */
    protected static String formatTree( ParseTree tree )
    {
        CodeFormatter formatter = new CodeFormatter();
        formatter.visit( tree );
        return formatter.buffer.toString();
    }

    private CodeFormatter()
    {
    }

    /**
     * Starts a new line indented for the current depth; at depth 3 it writes '\n' followed by 6
     * spaces. Depth must already be changed before this call, as openBlock does.
     */
    private void newLine()
    {
        buffer.append( '\n' );
        for( int i = 0, len = ( depth * INDENT_WIDTH ); i < len; i++ ) buffer.append( ' ' );
    }

    /**
     * Takes back one level of indentation left by an earlier newLine by deleting up to
     * INDENT_WIDTH trailing spaces. It stops at the first non-space, so a buffer that does not end
     * in spaces is left unchanged.
     */
    private void removeIndent()
    {
        for( int i = 0; buffer.length() > 0 && i < INDENT_WIDTH; i++ )
        {
            if( buffer.charAt( buffer.length() - 1 ) == ' ' )
            {
                buffer.deleteCharAt( buffer.length() - 1 );
            }
            else break;
        }
    }

    /**
     * Deletes every trailing whitespace character, line breaks included. Callers pair it with
     * newLine so a construct ends with exactly one line break at the current indentation, whatever
     * its children already wrote.
     */
    private void trimTrailingWhitespace()
    {
        while( buffer.length() > 0 && Character.isWhitespace( buffer.charAt( buffer.length() - 1 ) ) )
        {
            buffer.deleteCharAt( buffer.length() - 1 );
        }
    }

    /**
     * Depth is raised before newLine so the first line inside the block is already indented one
     * level deeper.
     */
    private void openBlock()
    {
        depth++;
        buffer.append( '{' );
        newLine();
    }

    /**
     * Example: inside a block at depth 2, the last newLine left 4 spaces; depth drops to 1,
     * removeIndent deletes 2, and '}' lands after 2 spaces, under the line that opened the block.
     * No line break follows the brace; callers add one where needed.
     */
    private void closeBlock()
    {
        depth--;
        removeIndent();
        buffer.append( '}' );
    }

    /**
     * Formats a body and finishes with a new line at the current depth.
     */
    private Void format( BodyContext body )
    {
        return formatBodyWithNewline( body, true );
    }

    /**
     * A body without a block gets braces written by openBlock and closeBlock around its content; a
     * body with a block is left to visitBody alone. Passing false for the newline flag lets if and
     * for-in formatting keep the next keyword on the same line as the closing brace.
     */
    private Void formatBodyWithNewline( BodyContext body, boolean newline )
    {
        boolean isBlockStatement = ( body.getBlock() != null );
        if( !isBlockStatement ) openBlock();
        visitBody( body );
        if( !isBlockStatement ) closeBlock();
        if( newline ) newLine();
        return null;
    }

    // Visits all children, separated by a single space.
    private Void format( ParserRuleContext ctx )
    {
        // Assumes at least one child. Because format is overloaded, Java picks the overload from
        // the static type of the argument, so any argument typed as ParserRuleContext lands here
        // rather than in a specialised overload. Example: children a, +, b come out as "a + b".
        ParseTree child = ctx.getChild( 0 );
        visit( child );
        for( int i = 1; i < ctx.getChildCount(); i++ )
        {
            buffer.append( ' ' );
            child = ctx.getChild( i );
            visit( child );
        }
        return null;
    }

    /**
     * Wraps the whole statement list in a brace block; with no statements the result is an opening
     * brace, a line break and the closing brace.
     */
    public Void format( FileBlockContext ctx )
    {
        openBlock();
        StatementsContext code = ctx.getStatements();
        if( code != null )
        {
            visitStatements( code );
        }
        closeBlock();
        return null;
    }

    /**
     * Head, a space, then the value; the semicolon overload then writes ';' and moves to a new
     * line.
     */
    public Void format( VarDeclContext ctx )
    {
        visitHead( ctx.getHead() );
        buffer.append( ' ' );
        format( ctx.getValue() );
        format( ctx.getSemicolon() );
        return null;
    }

    /**
     * Joins the params with ", ". Expects at least one param, since the first is read with get(0)
     * before the loop.
     */
    public Void format( ParamListContext ctx )
    {
        List<ParamContext> params = ctx.getParams();
        format( params.get( 0 ) );
        for( int i=1; i<params.size(); i++ )
        {
            buffer.append( ", " );
            format( params.get( i ) );
        }
        return null;
    }

    /**
     * At most one of identifier, array pattern or object pattern is written, checked in that
     * order. A default value follows as " = " and the expression, so a param a with default 1
     * prints "a = 1".
     */
    public Void format( ParamContext ctx )
    {
        if( ctx.getIdentifier() != null )
        {
            format( ctx.getIdentifier() );
        }
        else if( ctx.getArrayPattern() != null )
        {
            visit( ctx.getArrayPattern() );
        }
        else if( ctx.getObjectPattern() != null )
        {
            visit( ctx.getObjectPattern() );
        }
        if( ctx.getExpression() != null )
        {
            buffer.append( " = " );
            visit( ctx.getExpression() );
        }
        return null;
    }

    /**
     * Writes the content, then starts a new line at the current depth.
     */
    public Void format( ExprStatementContext ctx )
    {
        format( ctx.getContent() );
        newLine();
        return null;
    }

    /**
     * An export marker becomes the word "export" and one space before the statement body.
     */
    public Void format( StatementContext ctx )
    {
        if( ctx.getExport() != null )
        {
            buffer.append( "export" );
            buffer.append( " " );
        }
        visit( ctx.getBody() );
        return null;
    }

    public Void format( IfStatementContext ctx )
    {
        // If-statement: [If, L_Paren, Expression, R_Paren, Body, Else, Body].
        format( ctx.getIfKeyword() );
        buffer.append( " (" );
        format( ctx.getExpressionList() );
        buffer.append( ") " );
        // No newline after the first branch.
        formatBodyWithNewline( ctx.getBranch( 0 ), false );
        BodyContext alternate = ctx.getBranch( 1 );
        // With no alternate the line break is written here. Otherwise the else keyword follows the
        // first branch after one space, and format(alternate) supplies the final line break.
        if (alternate == null) {
            newLine();
        } else {
            buffer.append( ' ' );
            format( ctx.getElseKeyword() );
            buffer.append( ' ' );
            format( alternate );
        }
        return null;
    }

    /**
     * Writes the keyword, then the body, and only after it the condition keyword with the
     * parenthesised expression list and the semicolon. The body is formatted without a trailing
     * newline, and any whitespace it left is trimmed so exactly one space separates its end from
     * the condition keyword.
     */
    public Void format( ForInStatementContext ctx )
    {
        format( ctx.getKeyword() );
        buffer.append( ' ' );
        formatBodyWithNewline( ctx.getBody(), false );
        trimTrailingWhitespace();
        buffer.append( ' ' );
        format( ctx.getConditionKeyword() );
        buffer.append( " (" );
        format( ctx.getExpressionList() );
        buffer.append( ')' );
        format( ctx.getSemicolon() );
        return null;
    }

    /**
     * Writes the condition keyword, the expression list in parentheses, then the body, which ends
     * with a new line.
     */
    public Void format(FunctionDeclContext ctx ) {
        format( ctx.getConditionKeyword() );
        buffer.append( " (" );
        format( ctx.getExpressionList() );
        buffer.append( ") " );
        format( ctx.getBody() );
        return null;
    }

    public Void format(MethodDeclContext ctx ) {
        format( ctx.getLoopKeyword() );
        buffer.append( " (" );
        // Header parts between the parentheses; separator tokens (type 9) are followed by a space.
        ChildLoop: for( int i=2, to=Math.min( 7, ctx.getChildCount()); i < to; i++)
        {
            // Only expression lists and type-9 tokens among children 2 to 6 are written; any other
            // child in that range is left out, and children past index 6 are never looked at.
            ParseTree child = ctx.getChild(i);
            if (child instanceof ExpressionListContext) {
                format((ExpressionListContext)child);
                continue ChildLoop;
            }
            if (child instanceof TerminalNode && (((TerminalNode)child).getSymbol().getType() == 9) ) {
                format((TerminalNode) child);
                buffer.append(' ');
                continue ChildLoop;
            }
        }
        buffer.append( ") " );
        format( ctx.getBody());
        return null;
    }

    /**
     * Writes the keyword, then the head, the value and the header parts inside parentheses, then
     * the body.
     */
    public Void format( ForLoopContext ctx ) {
        format( ctx.getLoopKeyword() );
        buffer.append( " (" );
        visitHead( ctx.getHead() );
        buffer.append( ' ' );
        format( ctx.getValue() );
        // Scans children 4 to 7, or fewer if the node is shorter. Expression lists are written as
        // they are and type-9 tokens are followed by a space; any other child there is left out.
        ChildLoop: for( int i=4, to=Math.min( 8, ctx.getChildCount()); i < to; i++)
        {
            ParseTree child = ctx.getChild(i);
            if (child instanceof ExpressionListContext) {
                format((ExpressionListContext)child);
                continue ChildLoop;
            }
            if (child instanceof TerminalNode && (((TerminalNode)child).getSymbol().getType() == 9) ) {
                format((TerminalNode) child);
                buffer.append(' ');
                continue ChildLoop;
            }
        }
        buffer.append( ") " );
        format( ctx.getBody() );
        return null;
    }

    /**
     * Inside the parentheses the expression, then the declaration or else the identifier, then the
     * expression list are written with single spaces between them.
     */
    public Void format( WhileStatementContext ctx )
    {
        format( ctx.getLoopKeyword() );
        buffer.append( " (" );
        visit( ctx.getExpression() );
        buffer.append( ' ' );
        // The declaration wins when both are present.
        if( ctx.getDeclaration() != null )
        {
            format( ctx.getDeclaration() );
        }
        else
        {
            format( ctx.getIdentifier() );
        }
        buffer.append( ' ' );
        format( ctx.getExpressionList() );
        buffer.append( ") " );
        format( ctx.getBody() );
        return null;
    }

    /**
     * Same layout as the while formatting, but with head and param first. The header is head,
     * param, declaration or identifier, and expression list, each separated by one space inside
     * the parentheses.
     */
    public Void format( ForOfStatementContext ctx )
    {
        format( ctx.getLoopKeyword() );
        buffer.append( " (" );
        visitHead( ctx.getHead() );
        buffer.append( ' ' );
        format( ctx.getParam() );
        buffer.append( ' ' );
        if( ctx.getDeclaration() != null )
        {
            format( ctx.getDeclaration() );
        }
        else
        {
            format( ctx.getIdentifier() );
        }
        buffer.append( ' ' );
        format( ctx.getExpressionList() );
        buffer.append( ") " );
        format( ctx.getBody() );
        return null;
    }

    /**
     * Modifiers come first; the identifier follows after one space only when present, and the
     * semicolon overload ends the line.
     */
    public Void format( ClassMemberContext ctx )
    {
        format(ctx.getModifiers());
        TerminalNode identifier = ctx.getIdentifier();
        if (identifier != null) {
            buffer.append(' ');
            format(identifier);
        }
        format( ctx.getSemicolon() );
        return null;
    }

    /**
     * Same layout as a class member, with the field keyword in place of the modifiers.
     */
    public Void format( FieldDeclContext ctx )
    {
        format( ctx.getFieldKeyword() );
        TerminalNode identifier =ctx.getIdentifier();
        if (identifier != null) {
            buffer.append(' ');
            format(identifier);
        }
        format( ctx.getSemicolon() );
        return null;
    }

    /**
     * Colon, then the optional expression list after one space, then the semicolon and a new line.
     */
    public Void format( TypeAnnotationContext ctx )
    {
        format( ctx.getColon() );
        ExpressionListContext args = ctx.getExpressionList();
        if( args != null )
        {
            buffer.append( ' ' );
            format( args );
        }
        format( ctx.getSemicolon() );
        return null;
    }

    /**
     * Constructor keyword, parenthesised expression list and body, laid out like the function
     * declaration.
     */
    public Void format( ConstructorDeclContext ctx )
    {
        format( ctx.getConstructorKeyword() );
        buffer.append( " (" );
        format( ctx.getExpressionList() );
        buffer.append( ") " );
        format( ctx.getBody() );
        return null;
    }

    /**
     * Arrow keyword, the expression list in parentheses, then the arrow body.
     */
    public Void format( ArrowFunctionContext ctx ) {
        format( ctx.getArrowKeyword() );
        buffer.append( " (" );
        format( ctx.getExpressionList() );
        buffer.append( ") " );
        format( ctx.getArrowBody() );
        return null;
    }

    /**
     * The first and last children are skipped and replaced by openBlock and closeBlock, so the
     * braces come out with the formatter's own indentation. The block ends with '}' and a new line
     * at the outer depth.
     */
    public Void format( BlockStatementContext ctx )
    {
        openBlock();
        for (int i = 1; i < ctx.getChildCount() - 1; i++) {
            final ParseTree child = ctx.getChild(i);
            visit(child);
        }
        closeBlock();
        trimTrailingWhitespace();
        newLine();
        return null;
    }

    /**
     * Statements follow "case expr: " on the same line without extra depth. The trim and newLine
     * then replace whatever the last statement wrote with one line break. With no statements the
     * trim also removes the space after the colon, leaving "case expr:" on its own line.
     */
    public Void format( CaseClauseContext ctx )
    {
        // CaseClause: [Case, Expression, STMT_BLOCK].
        format( ctx.getCaseKeyword() );
        buffer.append( ' ' );
        format( ctx.getExpressionList() );
        buffer.append( ": " );
        StatementsContext block = ctx.getStatements();
        if( block != null )
        {
            visitStatements( block );
        }
        trimTrailingWhitespace();
        newLine();
        return null;
    }

    /**
     * Same layout as the case clause without an expression; with no statements the output is just
     * the keyword and a colon on their own line.
     */
    public Void format( DefaultClauseContext ctx )
    {
        // Default: [Default, STMT_BLOCK].
        format( ctx.getDefaultKeyword() );
        buffer.append( ": " );
        StatementsContext block = ctx.getStatements();
        if( block != null )
        {
            visitStatements( block );
        }
        trimTrailingWhitespace();
        newLine();
        return null;
    }

    /**
     * Writes the label and ": ", then the labeled statement on the same line.
     */
    public Void format( LabeledStatementContext ctx )
    {
        // [LabelName, Colon, <labeled statement>].
        format( ctx.getIdentifier() );
        buffer.append( ": " );
        visitBody( ctx.getBody() );
        return null;
    }

    /**
     * Catch keyword, one space, the expression list, then the semicolon.
     */
    public Void format( CatchClauseContext ctx ) {
        format( ctx.getCatchKeyword() );
        buffer.append( ' ' );
        format( ctx.getExpressionList() );
        format( ctx.getSemicolon() );
        return null;
    }

    /**
     * The try block is followed by one line break at the current depth. A following finally or
     * else clause trims that break again so its keyword sits on the same line, after the closing
     * brace.
     */
    public Void format( TryStatementContext ctx ) {
        format( ctx.getTryKeyword() );
        buffer.append( ' ' );
        format( ctx.getBlock() );
        trimTrailingWhitespace();
        newLine();
        FinallyClauseContext finallyClause = ctx.getFinallyClause();
        if( finallyClause != null)
        {
            format(finallyClause);
        }
        ElseClauseContext elseClause = ctx.getElseClause();
        if( elseClause != null )
        {
            format(elseClause);
        }
        return null;
    }

    /**
     * Example: the line break after "try {...}" is trimmed and a space added, then the keyword, "
     * (", the identifier, ") " and the block follow on that line. The clause ends with a single
     * line break.
     */
    public Void format( FinallyClauseContext ctx ) {
        trimTrailingWhitespace();
        buffer.append(' ');
        format( ctx.getFinallyKeyword() );
        buffer.append( " (" );
        format(ctx.getIdentifier());
        buffer.append(") ");
        format( ctx.getBlock() );
        trimTrailingWhitespace();
        newLine();
        return null;
    }

    /**
     * Joined like the finally clause: trim, a space, the keyword, a space, the block, then one
     * line break.
     */
    public Void format( ElseClauseContext ctx ) {
        trimTrailingWhitespace();
        buffer.append(' ');
        format( ctx.getClauseKeyword() );
        buffer.append( ' ');
        format( ctx.getBlock() );
        trimTrailingWhitespace();
        newLine();
        return null;
    }

    /**
     * Writes the return keyword followed directly by the semicolon overload's ';' and new line.
     */
    public Void format( ReturnStatementContext ctx )
    {
        format( ctx.getReturnKeyword() );
        format( ctx.getSemicolon() );
        return null;
    }

    /**
     * Keyword, identifier and initializer separated by single spaces; the space after the
     * identifier is written even when there is no initializer.
     */
    public Void format( VariableDeclContext ctx )
    {
        format( ctx.getDeclarationKeyword() );
        buffer.append(' ');
        format( ctx.getIdentifier() );
        buffer.append(' ');
        if( ctx.getInitializer() != null)
        {
            format( ctx.getInitializer() );
        }
        return null;
    }

    /**
     * The prefix and the expression are written only when a prefix exists. Each case is then
     * formatted in order inside a brace block; closeBlock writes no line break after '}'.
     */
    public Void format(SwitchStatementContext ctx ) {
        if (ctx.getPrefix() != null) {
            format( ctx.getPrefix() );
            buffer.append( ' ' );
            visit( ctx.getExpression() );
        }
        openBlock();
        for (SwitchCaseContext switchCaseContext : ctx.getCases()) {
            format( switchCaseContext );
        }
        closeBlock();
        return null;
    }

    /**
     * An optional label followed by one space, then the case's statement.
     */
    public Void format(SwitchCaseContext ctx ) {
        if (ctx.getLabel() != null) {
            format( ctx.getLabel() );
            buffer.append( ' ' );
        }
        visit( ctx.getStatement() );
        return null;
    }

    /**
     * At most one form is written, checked in order: callee, name, block name, inner. The first
     * two write a parameter list in parentheses followed by a brace block. The block-name form
     * puts the brace block straight after the name, and the inner form is handed on unchanged.
     */
    public Void format( IfOrLoopBodyContext ctx ) {
        if( ctx.getCallee() != null )
        {
            visitCallee( ctx.getCallee() );
            buffer.append('(');
            if ( ctx.getParameters() != null )
            {
                format( ctx.getParameters() );
            }
            buffer.append(')');
            buffer.append(' ');
            openBlock();
            visitBlockBody( ctx.getBlockBody() );
            closeBlock();
            // closeBlock leaves '}' last, so this trim has nothing to remove, and newLine starts
            // the next line at the outer depth.
            trimTrailingWhitespace();
            newLine();
        }
        else if( ctx.getName() != null)
        {
            format(ctx.getName());
            buffer.append('(');
            if ( ctx.getParameters() != null )
            {
                format( ctx.getParameters() );
            }
            buffer.append(')');
            buffer.append(' ');
            openBlock();
            visitBlockBody( ctx.getBlockBody() );
            closeBlock();
            trimTrailingWhitespace();
            newLine();
        }
        else if( ctx.getBlockName() != null )
        {
            format(ctx.getBlockName());
            openBlock();
            visitBlockBody(ctx.getBlockBody());
            closeBlock();
            trimTrailingWhitespace();
            newLine();
        }
        else if( ctx.getInner() != null )
        {
            format(ctx.getInner());
        }
        return null;
    }

    /**
     * Uses super so the base visitor's behaviour runs; visitDelegated in this class routes
     * straight back here, so calling it without super would recurse endlessly.
     */
    public Void format( DelegatedContext ctx )
    {
        return (Void) super.visitDelegated( ctx );
    }

    /**
     * Keyword, one space, name, parenthesised parameters, then a brace block ending with a line
     * break at the outer depth; missing parameters give "()".
     */
    public Void format( FunctionBodyContext ctx ) {
        format( ctx.getFunctionKeyword() );
        buffer.append(' ');
        format( ctx.getIdentifier() );
        buffer.append('(');
        ParametersContext parameters = ctx.getParameters();
        if ( parameters != null )
        {
            format( parameters );
        }
        buffer.append(") ");
        openBlock();
        visitBlockBody( ctx.getBlockBody() );
        closeBlock();
        trimTrailingWhitespace();
        newLine();
        return null;
    }

    /**
     * Items are joined with ", " using the first flag, in a fixed order: plain parameters, each
     * with an optional " = " default, then the rest parameter, then an array pattern, then an
     * object pattern. Example: parameters a and b with default 2 plus a rest parameter r print "a,
     * b = 2, " followed by the ellipsis token and r with nothing between.
     */
    public Void format( ParametersContext ctx )
    {
        boolean first = true;
        List<ParameterContext> paramList = ctx.getParameterList();
        for( ParameterContext param : paramList )
        {
            if( !first ) buffer.append( ", " );
            format( param.getIdentifier() );
            if( param.getExpression() != null )
            {
                buffer.append( " = " );
                visit( param.getExpression() );
            }
            first = false;
        }
        if( ctx.getRest() != null )
        {
            RestParameterContext rest = ctx.getRest();
            if( !first ) buffer.append( ", " );
            format( rest.getEllipsis() );
            format( rest.getIdentifier() );
            first = false;
        }
        if( ctx.getArrayPattern() != null )
        {
            ArrayLiteralContext pattern = ctx.getArrayPattern();
            if( !first ) buffer.append( ", " );
            format( pattern );
            first = false;
        }
        if( ctx.getObjectPattern() != null )
        {
            // The object pattern is a class body, so it comes out as an indented brace block
            // spread over several lines.
            ClassBodyContext pattern = ctx.getObjectPattern();
            if( !first ) buffer.append( ", " );
            format( pattern );
        }
        return null;
    }

    /**
     * Writes nothing; parameters are printed by the ParametersContext overload directly from their
     * parts, so a parameter reached through visit on its own produces no text.
     */
    public Void format(ParameterContext ctx)
    {
        return null;
    }

    /**
     * Runs the base visitor's behaviour via super; visitRestParameter in this class routes here,
     * so without super the call would recurse.
     */
    public Void format( RestParameterContext ctx )
    {
        return (Void) super.visitRestParameter( ctx );
    }

    public Void format( ArrayLiteralContext ctx )
    {
        // Array: [L_Square, Expression || Comma, R_Square].
        buffer.append( '[' );
        // Only children between the first and last are visited; the outer bracket tokens are
        // replaced by the '[' and ']' written here.
        for( int i = 1; i < ctx.getChildCount() - 1; i++ )
        {
            ParseTree child = ctx.getChild( i );
            // A terminal of type 10 is written followed by one space; other children are visited
            // with no separator.
            if( child instanceof TerminalNode && ( (TerminalNode)child ).getSymbol().getType() == 10 )
            {
                format( (TerminalNode)child );
                buffer.append( ' ' );
            }
            else
            {
                visit( child );
            }
        }
        buffer.append( ']' );
        return null;
    }

    /**
     * Visits every child; each terminal of type 10 is followed by a bare '\n', which carries no
     * indentation, unlike newLine.
     */
    public Void format( ProgramLinesContext ctx )
    {
        for( int i = 0; i < ctx.getChildCount(); i++ )
        {
            ParseTree child = ctx.getChild( i );
            if( child instanceof TerminalNode && ( (TerminalNode)child ).getSymbol().getType() == 10 )
            {
                format( (TerminalNode)child );
                buffer.append( '\n' );
            }
            else
            {
                visit( child );
            }
        }
        return null;
    }

    /**
     * Ellipsis and identifier are written with nothing between them.
     */
    public Void format( SpreadElementContext ctx )
    {
        format( ctx.getEllipsis() );
        format( ctx.getIdentifier() );
        return null;
    }

    /**
     * Children between the first and last are written inside openBlock and closeBlock in place of
     * the source braces. Example at depth 0: "{", a line break and two spaces open the block, the
     * members follow, and trailing whitespace is trimmed. newLine then writes a line break and two
     * spaces, and closeBlock takes back the two spaces, so '}' stands alone at column 0.
     */
    public Void format( ClassBodyContext ctx )
    {
        openBlock();
        for( int i = 1; i < ctx.getChildCount() - 1; i++ )
        {
            ParseTree child = ctx.getChild( i );
            if( child instanceof TerminalNode && ( (TerminalNode)child ).getSymbol().getType() == 10 )
            {
                format( (TerminalNode)child );
                buffer.append( ' ' );
            }
            else
            {
                visit( child );
            }
        }
        trimTrailingWhitespace();
        newLine();
        closeBlock();
        return null;
    }

    /**
     * Callee, then the second child's text copied verbatim, then the expression, with no spaces
     * between them.
     */
    public Void format( PropertyAccessContext ctx ) {
        this.visitCallee( ctx.getCallee() );
        String PERIOD = ctx.getChild(1).getText();
        buffer.append(PERIOD);
        visit( ctx.getExpression() );
        return null;
    }

    /**
     * Writes the first child rule in brackets, a colon, then the second child rule, with no
     * spaces.
     */
    public Void format( IndexExpressionContext ctx )
    {
        buffer.append( '[' );
        visit( ctx.getChildRule(0) );
        buffer.append( ']' );
        buffer.append( ':' );
        visit( ctx.getChildRule(1) );
        return null;
    }

    /**
     * Name, "() " and a brace block; closeBlock writes no line break after '}', so whatever
     * follows starts on the same line.
     */
    public Void format( GetterContext ctx )
    {
        // Get: [Identifier, L_Paren, R_Paren, EXPR_BLOCK].
        format( ctx.getName() );
        buffer.append( "() " );
        openBlock();
        visitBlockBody( ctx.getBlockBody() );
        closeBlock();
        return null;
    }

    /**
     * Block name, the identifier in parentheses, then a brace block; like the getter, no line
     * break follows '}'.
     */
    public Void format( SetterContext ctx )
    {
        format( ctx.getBlockName() );
        buffer.append( '(' );
        visit( ctx.getIdentifier() );
        buffer.append( ") " );
        openBlock();
        visitBlockBody( ctx.getBlockBody() );
        closeBlock();
        return null;
    }

    /**
     * Only the inner expression is visited, so the parenthesis tokens themselves are not written.
     */
    public Void format( ParenExpressionContext ctx )
    {
        // Paren: [L_Paren, Expression, R_Paren].
        visit( ctx.getInner() );
        return null;
    }

    /**
     * Arguments are joined with ", ", then an optional rest argument is written as ellipsis and
     * identifier. The parentheses are written here, so no arguments give "()".
     */
    public Void format( ArgumentsContext ctx )
    {
        buffer.append( '(' );
        boolean first = true;
        List<ArgumentContext> arguments = ctx.getExpressions();
        for( ArgumentContext arg : arguments )
        {
            if( !first ) buffer.append( ", " );
            visit( arg );
            first = false;
        }
        if ( ctx.getRestArgument() != null )
        {
            RestArgumentContext rest = ctx.getRestArgument();
            if( !first ) buffer.append( ", " );
            format( rest.getEllipsis() );
            format( rest.getIdentifier() );
        }
        buffer.append( ')' );
        return null;
    }

    /**
     * Writes nothing; rest arguments are printed by the ArgumentsContext overload directly from
     * their parts.
     */
    public Void format( RestArgumentContext ctx )
    {
        return null;
    }

    /**
     * Expects at least one expression, read with get(0); the rest follow, each after ", ".
     */
    public Void format(ExpressionListContext ctx ) {
        List<? extends ParseTree> expressions = ctx.getExpressions();
        visit( expressions.get( 0) );
        for( int i=1; i < expressions.size(); i++)
        {
            buffer.append( ", " );
            visit( expressions.get( i));
        }
        return null;
    }

    /**
     * Expects at least three expressions and prints the first three as "a ? b : c".
     */
    public Void format( TernaryContext ctx ) {
        List<? extends ParseTree> expressions = ctx.getExpressions();
        visit( expressions.get( 0) );
        buffer.append( " ? " );
        visit( expressions.get( 1) );
        buffer.append( " : " );
        visit( expressions.get( 2) );
        return null;
    }

    /**
     * The cast selects the generic overload, which joins all children with single spaces; the
     * other overloads that only cast work the same way.
     */
    public Void format( BranchContext ctx )
    {
        return format((ParserRuleContext)ctx);
    }

    public Void format( SpecifierContext ctx )
    {
        return format((ParserRuleContext)ctx);
    }

    public Void format( TypeContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    /**
     * Laid out like the function body but with an optional name, and nothing is added after '}',
     * so the caller decides what follows.
     */
    public Void format( MethodBodyContext ctx )
    {
        format(ctx.getFunctionKeyword());
        if ( ctx.getIdentifier() != null )
        {
            buffer.append(' ');
            format(ctx.getIdentifier());
        }
        buffer.append('(');
        ParametersContext parameters = ctx.getParameters();
        if (parameters != null) {
            format( parameters );
        }
        buffer.append(") ");
        openBlock();
        visitBlockBody( ctx.getBlockBody() );
        closeBlock();
        trimTrailingWhitespace();
        return null;
    }

    /**
     * Same layout as the VariableDeclContext overload: single spaces, and the space after the
     * identifier is written even without an initializer.
     */
    public Void format( VariableDeclarationContext ctx ) {
        format( ctx.getDeclarationKeyword() );
        buffer.append( ' ' );
        format( ctx.getIdentifier() );
        buffer.append( ' ' );
        if ( ctx.getInitializer() != null ) {
            format(ctx.getInitializer());
        }
        return null;
    }

    public Void format( PrimaryContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( PropertyNameContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( AssignmentContext ctx )
    {
        return format( (ParserRuleContext)ctx );
    }

    public Void format( LiteralContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( ExpressionContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( ElementListContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( ModifiersContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( StatementBlockContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( ModuleItemContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( ClassElementContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( DeclarationContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( OperatorContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( TermContext ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( AdditiveExpression ctx )
    {
        return format( (ParserRuleContext) ctx );
    }

    public Void format( RelationalExpressionContext ctx )
    {
        return format((ParserRuleContext)ctx);
    }

    public Void format( EqualityExpressionContext ctx )
    {
        return format((ParserRuleContext)ctx);
    }

    public Void format( LogicalExpressionContext ctx )
    {
        return format((ParserRuleContext)ctx);
    }

    /**
     * Every semicolon ends its line; constructs that must continue on that line trim the break
     * afterwards.
     */
    public Void format( SemicolonContext ctx )
    {
        buffer.append( ';' );
        newLine();
        return null;
    }

    /**
     * Null and end-of-file tokens write nothing, which lets callers pass optional tokens without
     * checking them; any other token's text is copied verbatim.
     */
    public Void format( TerminalNode node )
    {
        if( node != null && node.getSymbol().getType() != Token.EOF )
        {
            buffer.append( node.getText() );
        }
        return null;
    }

    /**
     * Any error node in the tree aborts the whole run with this exception; no partial output is
     * returned.
     */
    public Void format( ErrorNode node ) {
        throw new RuntimeException( "Formatting should only be performed on syntactically valid code." );
    }

    /**
     * Each visit callback from here on routes the base visitor's dispatch to the matching format
     * overload, so visit on any child node lands back in this formatter.
     */
    @Override
    public Object visitSemicolon( SemicolonContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( LogicalExpressionContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( EqualityExpressionContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( RelationalExpressionContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( AdditiveExpression ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( TermContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( OperatorContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitVariableDeclaration( VariableDeclarationContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( DeclarationContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( ClassElementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( ModuleItemContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( StatementBlockContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( ModifiersContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( ElementListContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( ExpressionContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( LiteralContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( AssignmentContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( PropertyNameContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( PrimaryContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitMethodBody( MethodBodyContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( TypeContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( SpecifierContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPassThrough( BranchContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitTernary( TernaryContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitExpressionList( ExpressionListContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitRestArgument( RestArgumentContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitArguments( ArgumentsContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitParenExpression( ParenExpressionContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitSetter( SetterContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitGetter( GetterContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitIndexExpression( IndexExpressionContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitPropertyAccess( PropertyAccessContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitClassBody( ClassBodyContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitSpreadElement( SpreadElementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitProgramLines( ProgramLinesContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitArrayLiteral( ArrayLiteralContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitRestParameter( RestParameterContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitParameter( ParameterContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitParameters( ParametersContext ctx )
    {
        return format( ctx );
    }

    /**
     * Reaches super.visitDelegated through format, which keeps the dispatch from cycling.
     */
    @Override
    public Object visitDelegated( DelegatedContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitIfOrLoopBody( IfOrLoopBodyContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitSwitchCase( SwitchCaseContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitSwitchStatement( SwitchStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitVariableDecl( VariableDeclContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitFunctionBody( FunctionBodyContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitReturnStatement( ReturnStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitElseClause( ElseClauseContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitFinallyClause( FinallyClauseContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitTryStatement( TryStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitCatchClause( CatchClauseContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitLabeledStatement( LabeledStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitDefaultClause( DefaultClauseContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitCaseClause( CaseClauseContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitBlockStatement( BlockStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitArrowFunction( ArrowFunctionContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitConstructorDecl( ConstructorDeclContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitTypeAnnotation( TypeAnnotationContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitFieldDecl( FieldDeclContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitClassMember( ClassMemberContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitForOfStatement( ForOfStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitWhileStatement( WhileStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitForLoop( ForLoopContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitMethodDecl( MethodDeclContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitFunctionDecl( FunctionDeclContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitForInStatement( ForInStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitIfStatement( IfStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitExprStatement( ExprStatementContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitParam( ParamContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitParamList( ParamListContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitVarDecl( VarDeclContext ctx )
    {
        return format( ctx );
    }

    @Override
    public Object visitFileBlock( FileBlockContext ctx )
    {
        return format( ctx );
    }

    /**
     * Handles StatementContext, the node that may carry an export marker.
     */
    @Override
    public Object visitExport( StatementContext ctx )
    {
        return format( ctx );
    }

    /**
     * Error nodes met anywhere in the walk end up here and throw.
     */
    @Override
    public Object visitErrorNode(ErrorNode node) {
        return format(node);
    }

    /**
     * Every token reached by visit is written through the terminal overload, so end-of-file tokens
     * add nothing.
     */
    @Override
    public Object visitTerminal(TerminalNode node) {
        return format(node);
    }
}
