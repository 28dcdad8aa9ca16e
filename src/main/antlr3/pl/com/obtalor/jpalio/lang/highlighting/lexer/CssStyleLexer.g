/*
 * Highlighting lexer of CSS declarations ("property: value; ..." in a rule block or a style
 * attribute). Token numbers (imports/CssStyleHighlighting.tokens): COLOR 6 ("#fff"), PROPERTY 121,
 * VALUE 287, VENDOR_PROPERTY 292 ("-moz-..."), IDENTIFIER 296 and NUMBER 298 (with its unit).
 * Names before ':' are looked up as properties, names after it as values. Every character falls
 * into some token.
 */
lexer grammar CssStyleLexer;

options {
    tokenVocab = CssStyleHighlighting;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
}

@members {
    private static final Set<String> PROPERTIES = new HashSet<String>(Arrays.asList((
        "background background-attachment background-color background-image background-position background-repeat "
        + "background-size border border-bottom border-collapse border-color border-left border-radius border-right "
        + "border-spacing border-style border-top border-width bottom box-shadow box-sizing clear clip color content "
        + "cursor direction display float font font-family font-size font-style font-variant font-weight height left "
        + "letter-spacing line-height list-style list-style-image list-style-position list-style-type margin "
        + "margin-bottom margin-left margin-right margin-top max-height max-width min-height min-width opacity outline "
        + "overflow overflow-x overflow-y padding padding-bottom padding-left padding-right padding-top position right "
        + "table-layout text-align text-decoration text-indent text-shadow text-transform top transform transition "
        + "vertical-align visibility white-space width word-spacing word-wrap z-index").split(" ")));

    private static final Set<String> VALUES = new HashSet<String>(Arrays.asList((
        "absolute auto block bold bolder both bottom center collapse dashed dotted double fixed hidden inherit initial "
        + "inline inline-block italic justify left lighter line-through list-item middle none normal nowrap oblique "
        + "pointer relative repeat repeat-x repeat-y right scroll separate solid static sub super table top "
        + "transparent underline uppercase lowercase visible black white red green blue yellow gray grey silver "
        + "maroon purple fuchsia lime olive navy teal aqua orange important").split(" ")));

    /** Between ':' and the next ';' (or brace): a value is being read. */
    private boolean inValue;

    @Override
    public void reset() {
        super.reset();
        inValue = false;
    }

    private int name(String text) {
        String name = text.toLowerCase();
        if (!inValue && name.matches("-(moz|webkit|ms|o|khtml)-.+")) {
            return VENDOR_PROPERTY;
        }
        return (inValue ? VALUES : PROPERTIES).contains(name) ? (inValue ? VALUE : PROPERTY) : IDENTIFIER;
    }
}

COLOR : '#' ('0'..'9' | 'a'..'f' | 'A'..'F')+ ;
NUMBER : ('0'..'9')+ ({input.LA(2) >= '0' && input.LA(2) <= '9'}?=> '.' ('0'..'9')+)? ('a'..'z' | 'A'..'Z' | '%')* ;
IDENTIFIER : NAME_START NAME_PART* {$type = name($text);} ;
SEPARATOR : ':' {inValue = true;} | (';' | '{' | '}') {inValue = false;} ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ ;
OTHER
    : ~('a'..'z' | 'A'..'Z' | '_' | '-' | '\u00c0'..'\u024f' | '0'..'9' | '#' | ':' | ';' | '{' | '}' | ' ' | '\t'
      | '\r' | '\n' | '\f')
    | '#'
    ;

fragment NAME_START : 'a'..'z' | 'A'..'Z' | '_' | '-' | '\u00c0'..'\u024f' ;
fragment NAME_PART : NAME_START | '0'..'9' ;
