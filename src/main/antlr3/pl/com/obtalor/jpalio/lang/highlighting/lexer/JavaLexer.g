/*
 * Highlighting lexer of Java code. Token numbers (imports/JavaHighlighting.tokens) are those the
 * highlighting styles and HighlightCorrector expect: COMMENT 4, KEYWORD 58 and NATIONAL_LETTERS 60
 * (a keyword glued to such letters is no keyword). Every character falls into some token.
 */
lexer grammar JavaLexer;

options {
    tokenVocab = JavaHighlighting;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
}

@members {
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList((
        "abstract assert boolean break byte case catch char class const continue default do double else enum extends "
        + "false final finally float for goto if implements import instanceof int interface long native new null "
        + "package private protected public return short static strictfp super switch synchronized this throw throws "
        + "transient true try void volatile while").split(" ")));

}

COMMENT
    : '/*' ({!(input.LA(1) == '*' && input.LA(2) == '/')}?=> .)* ('*/')?
    | '//' ~('\n' | '\r')*
    ;
IDENTIFIER
    : ('a'..'z' | 'A'..'Z' | '_' | '$') ('a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9')*
      {if (KEYWORDS.contains($text)) $type = KEYWORD;}
    ;
NATIONAL_LETTERS : ('\u00c0'..'\u024f')+ ;
NUMBER : '0'..'9' ('0'..'9' | '.' | 'a'..'z' | 'A'..'Z' | '_')* ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ ;
OTHER
    : ~('a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9' | '\u00c0'..'\u024f' | ' ' | '\t' | '\r' | '\n' | '\f')
    ;
