/*
 * Lexer of Java source for JavaParserForAST: comments, string and character literals are whole
 * tokens, brackets and other characters single tokens, whitespace hidden. Unclosed comments run to
 * the end of the text, unclosed literals to the end of the line.
 */
lexer grammar JavaLexerForAST;

@header {
package pl.com.obtalor.jpalio.grammar;
}

JAVA_MULTILINE_COMMENT : '/*' ({!(input.LA(1) == '*' && input.LA(2) == '/')}?=> .)* ('*/')? ;
JAVA_SINGLE_LINE_COMMENT : '//' ~('\n' | '\r')* ;
JAVA_STRING : '"' (~('"' | '\\' | '\n' | '\r') | '\\' ~('\n' | '\r'))* ('"')? ;
JAVA_CHARACTER : '\'' (~('\'' | '\\' | '\n' | '\r') | '\\' ~('\n' | '\r'))* ('\'')? ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;
LBRACKET : '[' ;
RBRACKET : ']' ;
WORD : ('a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9' | '\u00c0'..'\u024f')+ ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ {$channel = HIDDEN;} ;
SYMBOL
    : ~('"' | '\'' | '(' | ')' | '{' | '}' | '[' | ']' | 'a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9' | '\u00c0'..'\u024f'
      | ' ' | '\t' | '\r' | '\n' | '\f')
    ;
