/*
 * The SQL that the SQL query tab runs against MongoDB: a script of SELECT statements separated by
 * semicolons. A statement reads one collection and may hold a WHERE filter, GROUP BY, ORDER BY,
 * LIMIT and OFFSET; its select list names fields (with aliases) or the aggregates COUNT, SUM, AVG,
 * MIN and MAX. Keywords are case-insensitive. Names that are not plain identifiers are written in
 * brackets, as [my collection]; a dotted name (a.b) is the path of an embedded field.
 *
 * The parse tree is turned into MongoDB queries by t3.utils.bson.sql.StatementList.
 */
grammar Sql;

options { caseInsensitive = true; }

script
    : statement? (SEMI statement?)* EOF
    ;

statement
    : SELECT selectList
      FROM tableName
      (WHERE expression)?
      (GROUP BY column (COMMA column)*)?
      (ORDER BY orderItem (COMMA orderItem)*)?
      (LIMIT limit=INTEGER)?
      (OFFSET offset=INTEGER)?
    ;

selectList
    : STAR
    | selectItem (COMMA selectItem)*
    ;

selectItem
    : (aggregate | column) (AS? alias=identifier)?
    ;

aggregate
    : function=COUNT LPAREN (STAR | column) RPAREN
    | function=(SUM | AVG | MIN | MAX) LPAREN column RPAREN
    ;

orderItem
    : (aggregate | column) direction=(ASC | DESC)?
    ;

tableName
    : identifier (DOT identifier)*
    ;

column
    : identifier (DOT identifier)*
    ;

identifier
    : IDENTIFIER
    | BRACKETED_IDENTIFIER
    ;

expression
    : LPAREN expression RPAREN                                              # parenthesized
    | column comparison literal                                             # columnComparison
    | literal comparison column                                             # literalComparison
    | column NOT? IN LPAREN literal (COMMA literal)* RPAREN                 # inList
    | column NOT? LIKE STRING                                               # like
    | column IS NOT? NULL                                                   # isNull
    | column NOT? BETWEEN literal AND literal                               # between
    | NOT expression                                                        # not
    | expression AND expression                                             # and
    | expression OR expression                                              # or
    ;

comparison
    : EQ | NE | LT | LE | GT | GE
    ;

literal
    : STRING                                                                # string
    | MINUS? (INTEGER | DECIMAL)                                            # number
    | (TRUE | FALSE)                                                        # boolean
    | NULL                                                                  # null
    ;

SELECT  : 'select';
FROM    : 'from';
WHERE   : 'where';
GROUP   : 'group';
ORDER   : 'order';
BY      : 'by';
LIMIT   : 'limit';
OFFSET  : 'offset';
AS      : 'as';
ASC     : 'asc';
DESC    : 'desc';
AND     : 'and';
OR      : 'or';
NOT     : 'not';
IN      : 'in';
LIKE    : 'like';
IS      : 'is';
NULL    : 'null';
BETWEEN : 'between';
TRUE    : 'true';
FALSE   : 'false';
COUNT   : 'count';
SUM     : 'sum';
AVG     : 'avg';
MIN     : 'min';
MAX     : 'max';

SEMI   : ';';
COMMA  : ',';
DOT    : '.';
STAR   : '*';
LPAREN : '(';
RPAREN : ')';
MINUS  : '-';
EQ     : '=';
NE     : '<>' | '!=';
LE     : '<=';
GE     : '>=';
LT     : '<';
GT     : '>';

IDENTIFIER           : [a-z_] [a-z_0-9]*;
BRACKETED_IDENTIFIER : '[' ~[\]\r\n]+ ']';
STRING               : '\'' ('\'\'' | ~'\'')* '\'';
DECIMAL              : [0-9]+ '.' [0-9]* | '.' [0-9]+;
INTEGER              : [0-9]+;

LINE_COMMENT  : '--' ~[\r\n]* -> channel(HIDDEN);
BLOCK_COMMENT : '/*' .*? '*/' -> channel(HIDDEN);
WHITESPACE    : [ \t\r\n\f]+ -> channel(HIDDEN);

// Any other character is an error of the parser, at the character's offset.
UNEXPECTED    : .;
