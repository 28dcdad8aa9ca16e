/*
 * Highlighting lexer of a style sheet outside the declaration blocks (selectors, at-rules and the
 * "</style>" tag the block carries). Token numbers (imports/CssHighlighting.tokens): COMMENT 4,
 * KEYWORD 11 (element names and at-rules), IDENTIFIER 14 and SELECTOR 18 (".class", "#id",
 * ":pseudo"). Every character falls into some token.
 */
lexer grammar CssLexer;

options {
    tokenVocab = CssHighlighting;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
}

@members {
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList((
        "a abbr address article aside b blockquote body br button caption center code col colgroup dd div dl dt em "
        + "fieldset font footer form h1 h2 h3 h4 h5 h6 head header hr html i iframe img input label legend li link main "
        + "menu meta nav ol optgroup option p pre section select small span strong style sub sup table tbody td "
        + "textarea tfoot th thead title tr u ul @charset @font-face @import @media @page").split(" ")));

}

COMMENT : '/*' ({!(input.LA(1) == '*' && input.LA(2) == '/')}?=> .)* ('*/')? ;
SELECTOR : ('.' | '#' | ':') NAME_START NAME_PART* ;
IDENTIFIER : '@'? NAME_START NAME_PART* {if (KEYWORDS.contains($text.toLowerCase())) $type = KEYWORD;} ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ ;
OTHER
    : ~('a'..'z' | 'A'..'Z' | '_' | '-' | '\u00c0'..'\u024f' | ' ' | '\t' | '\r' | '\n' | '\f')
    ;

fragment NAME_START : 'a'..'z' | 'A'..'Z' | '_' | '-' | '\u00c0'..'\u024f' ;
fragment NAME_PART : NAME_START | '0'..'9' ;
