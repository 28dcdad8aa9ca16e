/*
 * Lexer of SQL text for SqlParserForAST: comments, string literals and quoted identifiers are
 * whole tokens, brackets and other characters single tokens, whitespace hidden. Unclosed comments
 * and literals run to the end of the text.
 */
lexer grammar SqlLexerForAST;

@header {
package pl.com.obtalor.jpalio.grammar;
}

SQL_MULTILINE_COMMENT : '/*' ({!(input.LA(1) == '*' && input.LA(2) == '/')}?=> .)* ('*/')? ;
SQL_SINGLE_LINE_COMMENT : '--' ~('\n' | '\r')* ;
SQL_STRING : '\'' (~'\'' | '\'\'')* ('\'')? ;
SQL_QUOTED_IDENTIFIER : '"' (~'"')* ('"')? ;
LPAREN : '(' ;
RPAREN : ')' ;
WORD : ('a'..'z' | 'A'..'Z' | '_' | '$' | '#' | '0'..'9' | '\u00c0'..'\u024f')+ ;
WHITESPACE : (' ' | '\t' | '\r' | '\n')+ {$channel = HIDDEN;} ;
SYMBOL
    : ~('\'' | '"' | '(' | ')' | 'a'..'z' | 'A'..'Z' | '_' | '$' | '#' | '0'..'9' | '\u00c0'..'\u024f' | ' ' | '\t' | '\r'
      | '\n')
    ;
