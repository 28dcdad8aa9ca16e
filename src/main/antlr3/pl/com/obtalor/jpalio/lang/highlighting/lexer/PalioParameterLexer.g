/*
 * Highlighting lexer of the plain text of Palio call parameters. Token numbers
 * (imports/PalioParameterHighlighting.tokens): TYPE 20 (a cast type such as Long), DATE 24
 * (yyyy-mm-dd), NUMBER 26, KEYWORD 27 (null, true, false, sysdate, now, default_page) and COMMA 43.
 * HighlightCorrector unstyles a number, date or keyword glued to another. Every character falls
 * into some token.
 */
lexer grammar PalioParameterLexer;

options {
    tokenVocab = PalioParameterHighlighting;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
}

@members {
    static final Set<String> TYPES = new HashSet<String>(Arrays.asList((
        "BigDecimal BigInteger Boolean Byte Character Collection Date Double Float Integer List Long Map Object Set "
        + "Short String").split(" ")));
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
        "null true false sysdate now default_page".split(" ")));

    private int word(String text) {
        return TYPES.contains(text) ? TYPE : KEYWORDS.contains(text.toLowerCase()) ? KEYWORD : WORD;
    }

    private boolean isDigit(int index) {
        return input.LA(index) >= '0' && input.LA(index) <= '9';
    }

    /** A number (or, as yyyy-mm-dd, a date) of which the first digit or the minus was just read. */
    private int number() {
        int digits = input.LA(-1) == '-' ? 0 : 1;
        while (isDigit(1)) {
            input.consume();
            digits++;
        }
        if (digits == 4 && input.LA(1) == '-' && isDigit(2) && isDigit(3) && input.LA(4) == '-' && isDigit(5) && isDigit(6)) {
            for (int i = 0; i < 6; i++) {
                input.consume();
            }
            return DATE;
        }
        if (input.LA(1) == '.' && isDigit(2)) {
            input.consume();
            while (isDigit(1)) {
                input.consume();
            }
        }
        return NUMBER;
    }
}

COMMA : ',' ;
NUMBER : '0'..'9' {$type = number();} ;
MINUS : '-' {if (input.LA(1) >= '0' && input.LA(1) <= '9') $type = number();} ;
WORD : NAME_START (NAME_START | '0'..'9')* {$type = word($text);} ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ ;
OTHER
    : ~(',' | '0'..'9' | '-' | 'a'..'z' | 'A'..'Z' | '_' | '\u00c0'..'\u024f' | ' ' | '\t' | '\r' | '\n' | '\f')
    ;

fragment NAME_START : 'a'..'z' | 'A'..'Z' | '_' | '\u00c0'..'\u024f' ;
