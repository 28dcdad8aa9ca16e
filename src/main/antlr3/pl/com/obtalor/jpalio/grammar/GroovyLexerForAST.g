/*
 * Character-level lexer of Groovy code for GroovyParserForAST, which checks that comments,
 * strings and brackets are closed. The token numbers are those the committed parser was built
 * with (imports/GroovyForAST.tokens). Whitespace goes to the hidden channel; '$', '$(', '$#',
 * '<%', '%>' and a stray backslash are tokens of their own that the parser refuses.
 */
lexer grammar GroovyLexerForAST;

options {
    tokenVocab = GroovyForAST;
}

@header {
package pl.com.obtalor.jpalio.grammar;
}

GROOVY_MULTILINE_COMMENT : '/*' ({!(input.LA(1) == '*' && input.LA(2) == '/')}?=> .)* ('*/')? ;
GROOVY_SINGLE_LINE_COMMENT : '//' ~('\n' | '\r')* ;

fragment POSITIVE_DIGIT : '1'..'9' ;
DIGIT : '0' | POSITIVE_DIGIT ;
LETTER : 'a'..'z' | 'A'..'Z' ;
POLISH_LETTER : '\u0104' | '\u0105' | '\u0106' | '\u0107' | '\u0118' | '\u0119' | '\u0141' | '\u0142' | '\u0143'
    | '\u0144' | '\u00d3' | '\u00f3' | '\u015a' | '\u015b' | '\u0179' | '\u017a' | '\u017b' | '\u017c' ;

DOLLAR_LPAREN : '$(' ;
DOLLAR_DOLLAR : '$$' ;
DOLLAR_HASH : '$#' ;
DOLLAR : '$' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;
LBRACKET : '[' ;
RBRACKET : ']' ;
DOUBLE_QUOTE : '"' ;
SINGLE_QUOTE : '\'' ;
ESC_DOUBLE_QUOTE : '\\"' ;
ESC_SINGLE_QUOTE : '\\\'' ;
ESC_NEW_LINE : '\\' ('n' | 'r' | 't' | 'b' | 'f' | '\\' | '$' | '/') ;
REGULAR_EXPRESSION_CHARACTER_D : '\\' ('d' | 'D' | 's' | 'S' | 'w' | 'W') ;
REGULAR_EXPRESSION_CHARACTER_DOT : '\\.' ;
ESCAPE : '\\' ;
LT_PERCENT : '<%' ;
PERCENT_GT : '%>' ;
LT : '<' ;
GT : '>' ;
SEMI : ';' ;
COMMA : ',' ;
DOT : '.' ;
EQ : '=' ;
BANG : '!' ;
TILDE : '~' ;
QUES : '?' ;
COLON : ':' ;
PLUS : '+' ;
SUB : '-' ;
STAR : '*' ;
SLASH : '/' ;
AMP : '&' ;
BAR : '|' ;
CARET : '^' ;
PERCENT : '%' ;
MONKEYS_AT : '@' ;
UNDERSCORE : '_' ;
HASH : '#' ;
SPACE : ' ' {$channel = HIDDEN;} ;
TAB : '\t' {$channel = HIDDEN;} ;
NEWLINE : ('\r' '\n'? | '\n') {$channel = HIDDEN;} ;

SYMBOL : ~('a'..'z' | 'A'..'Z' | '0'..'9' | '\u0104' | '\u0105' | '\u0106' | '\u0107' | '\u0118' | '\u0119'
    | '\u0141' | '\u0142' | '\u0143' | '\u0144' | '\u00d3' | '\u00f3' | '\u015a' | '\u015b' | '\u0179' | '\u017a'
    | '\u017b' | '\u017c' | '$' | '(' | ')' | '{' | '}' | '[' | ']' | '"' | '\'' | '\\' | '<' | '>' | ';' | ','
    | '.' | '=' | '!' | '~' | '?' | ':' | '+' | '-' | '*' | '/' | '&' | '|' | '^' | '%' | '@' | '_' | '#' | ' '
    | '\t' | '\r' | '\n') ;
