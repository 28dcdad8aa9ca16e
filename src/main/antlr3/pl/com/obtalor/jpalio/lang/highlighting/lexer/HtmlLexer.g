/*
 * Highlighting lexer of an HTML tag ("<name attribute=...>" or "</name>"; quoted values are
 * blocks of their own). Token numbers (imports/HtmlHighlighting.tokens): COMMENT 4, NAME 127,
 * WHITESPACE 227, TAG_OPEN 232, END_TAG_OPEN 233, TAG_CLOSE 234. HighlightCorrector retypes a NAME
 * that is not followed by whitespace or the tag end to ATTRIBUTE 220. Every character falls into
 * some token.
 */
lexer grammar HtmlLexer;

options {
    tokenVocab = HtmlHighlighting;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;
}

@members {
    /** After '<': "</" ends a tag, "<!--" opens a comment running to "-->" or the end. */
    private int tagOpen() {
        if (input.LA(1) == '/') {
            input.consume();
            return END_TAG_OPEN;
        }
        if (input.LA(1) != '!' || input.LA(2) != '-' || input.LA(3) != '-') {
            return TAG_OPEN;
        }
        while (input.LA(1) != EOF && !(input.LA(1) == '-' && input.LA(2) == '-' && input.LA(3) == '>')) {
            input.consume();
        }
        for (int i = 0; i < 3 && input.LA(1) != EOF; i++) {
            input.consume();
        }
        return COMMENT;
    }
}

TAG_OPEN : '<' {$type = tagOpen();} ;
TAG_CLOSE : '>' | '/>' ;
NAME : ('a'..'z' | 'A'..'Z' | '_' | ':') ('a'..'z' | 'A'..'Z' | '_' | ':' | '.' | '-' | '0'..'9')* ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ ;
OTHER
    : ~('a'..'z' | 'A'..'Z' | '_' | ':' | '<' | '>' | ' ' | '\t' | '\r' | '\n' | '\f')
    ;
