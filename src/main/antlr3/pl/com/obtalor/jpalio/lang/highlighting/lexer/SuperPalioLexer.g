/*
 * Highlighting lexer of SuperPalio code (inside "$[ ]"). Token numbers
 * (imports/SuperPalioHighlighting.tokens): COMMENT 4, OBJECT_CODE 10 ("$*code"), OBJECT_ID 11
 * ("$*12"), LPAREN 15, TYPE 18 (a cast type such as Long), METHOD_CALL 35 ("$module.method(" or
 * "module.method(", whose '(' the tokenizer splits off as LPAREN), METHOD 36 ("$module.method"),
 * LOCAL_VARIABLE 38 ("@name", "$@name"), GLOBAL_VARIABLE 39 ("$name") and OPERATOR 70. Every
 * character falls into some token.
 */
lexer grammar SuperPalioLexer;

options {
    tokenVocab = SuperPalioHighlighting;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;
}

@members {
    private static boolean isNamePart(int c) {
        return PalioLexer.isNamePart(c);
    }

    /** Reads a dotted name of which the first character was just read; true when it had a dot. */
    private boolean dottedName() {
        boolean dotted = false;
        while (true) {
            while (isNamePart(input.LA(1))) {
                input.consume();
            }
            if (input.LA(1) != '.' || !PalioLexer.isNameStart(input.LA(2))) {
                return dotted;
            }
            input.consume();
            dotted = true;
        }
    }

    private boolean isMethodCallAhead() {
        int i = 1;
        while (isNamePart(input.LA(i)) || input.LA(i) == '.' && PalioLexer.isNameStart(input.LA(i + 1))) {
            i++;
        }
        return input.LA(i) == '(';
    }

    /** A name not starting with '$', of which the first character was just read. */
    private int word() {
        if (isMethodCallAhead()) {
            dottedName();
            input.consume();
            return METHOD_CALL;
        }
        while (isNamePart(input.LA(1))) {
            input.consume();
        }
        return PalioParameterLexer.TYPES.contains(getText()) ? TYPE : IDENTIFIER;
    }

    /** The construct that the '$' just read begins. */
    private int dollar() {
        int c = input.LA(1);
        if ((c == '*' || c == '@') && isNamePart(input.LA(2))) {
            input.consume();
            boolean digits = input.LA(1) >= '0' && input.LA(1) <= '9';
            while (isNamePart(input.LA(1)) || c == '*' && input.LA(1) == '.') {
                input.consume();
            }
            return c == '@' ? LOCAL_VARIABLE : digits ? OBJECT_ID : OBJECT_CODE;
        }
        if (PalioLexer.isNameStart(c)) {
            input.consume();
            if (isMethodCallAhead()) {
                dottedName();
                input.consume();
                return METHOD_CALL;
            }
            return dottedName() ? METHOD : GLOBAL_VARIABLE;
        }
        if (c != EOF && PalioLexer.OPERATOR_SIGNS.indexOf(c) >= 0) {
            while (input.LA(1) != EOF && PalioLexer.OPERATOR_SIGNS.indexOf(input.LA(1)) >= 0) {
                input.consume();
            }
            return OPERATOR;
        }
        return OTHER;
    }
}

COMMENT
    : '/*' ({!(input.LA(1) == '*' && input.LA(2) == '/')}?=> .)* ('*/')?
    | '//' ~('\n' | '\r')*
    ;
DOLLAR : '$' {$type = dollar();} ;
LOCAL_VARIABLE : '@' {if (isNamePart(input.LA(1))) while (isNamePart(input.LA(1))) input.consume(); else $type = OPERATOR;} ;
IDENTIFIER : ('a'..'z' | 'A'..'Z' | '_' | '\u00c0'..'\u024f') {$type = word();} ;
NUMBER : '0'..'9'+ ({input.LA(2) >= '0' && input.LA(2) <= '9'}?=> '.' '0'..'9'+)? ;
LPAREN : '(' ;
OPERATOR
    : '=' '='? | '!' '='? | '<' ('=' | '>')? | '>' '='? | '&' '&'? | '|' '|'? | '+' | '-' | '*' | '/' | '?' | ':'
    | '%'
    ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ ;
OTHER
    : ~('/' | '$' | '@' | 'a'..'z' | 'A'..'Z' | '_' | '\u00c0'..'\u024f' | '0'..'9' | '(' | '=' | '!' | '<' | '>' | '&'
      | '|' | '+' | '-' | '*' | '?' | ':' | '%' | ' ' | '\t' | '\r' | '\n' | '\f')
    ;
