/*
 * Highlighting lexer of a Palio block: a '$' construct with the parenthesis joined to it. Token
 * numbers (imports/PalioHighlighting.tokens): COMMENT 4 ("$/* $*\/", "$//"), HASH_METHOD 7
 * ("$#import"), EL_OPERATOR 8 ("$#{name}"), OBJECT_CODE 13 ("$*code"), OBJECT_ID 14 ("$*12"),
 * LPAREN 17, METHOD_CALL 18 ("$module.method(", whose '(' the tokenizer splits off as LPAREN),
 * METHOD 19 ("$module.method", "$module."), LOCAL_VARIABLE 21 ("$@name"), GLOBAL_VARIABLE 22 ("$name") and
 * OPERATOR 44 ("$==", "$+"). Every character falls into some token.
 */
lexer grammar PalioLexer;

options {
    tokenVocab = PalioHighlighting;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;
}

@members {
    static final String OPERATOR_SIGNS = "=<>!+-*/|&^~?#@\u0025";

    static boolean isNameStart(int c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_' || c >= '\u00c0' && c <= '\u024f';
    }

    static boolean isNamePart(int c) {
        return isNameStart(c) || c >= '0' && c <= '9';
    }

    private void name() {
        while (isNamePart(input.LA(1))) {
            input.consume();
        }
    }

    /** The construct that the '$' just read begins. */
    private int dollar() {
        int c = input.LA(1);
        if (c == '/' && (input.LA(2) == '*' || input.LA(2) == '/')) {
            boolean block = input.LA(2) == '*';
            input.consume();
            input.consume();
            while (input.LA(1) != EOF && (block ? !(input.LA(1) == '$' && input.LA(2) == '*' && input.LA(3) == '/')
                    : input.LA(1) != '\n' && input.LA(1) != '\r')) {
                input.consume();
            }
            for (int i = 0; i < 3 && block && input.LA(1) != EOF; i++) {
                input.consume();
            }
            return COMMENT;
        }
        if ((c == '#' || c == '*' || c == '@') && isNamePart(input.LA(2)) || c == '#' && input.LA(2) == '{') {
            input.consume();
            boolean digits = input.LA(1) >= '0' && input.LA(1) <= '9';
            while (isNamePart(input.LA(1)) || input.LA(1) == '{' || input.LA(1) == '}' || c != '@' && input.LA(1) == '.') {
                input.consume();
            }
            return c == '@' ? LOCAL_VARIABLE : c == '*' ? (digits ? OBJECT_ID : OBJECT_CODE)
                : input.LA(-1) == '}' ? EL_OPERATOR : HASH_METHOD;
        }
        if (isNameStart(c)) {
            name();
            boolean dotted = false;
            while (input.LA(1) == '.') {
                input.consume();
                name();
                dotted = true;
            }
            if (input.LA(1) == '(') {
                input.consume();
                return METHOD_CALL;
            }
            return dotted ? METHOD : GLOBAL_VARIABLE;
        }
        if (c != EOF && OPERATOR_SIGNS.indexOf(c) >= 0) {
            while (input.LA(1) != EOF && OPERATOR_SIGNS.indexOf(input.LA(1)) >= 0) {
                input.consume();
            }
            return OPERATOR;
        }
        if (c == '$') {
            input.consume();
        }
        return OTHER;
    }
}

DOLLAR : '$' {$type = dollar();} ;
LPAREN : '(' ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ ;
OTHER : ~('$' | '(' | ' ' | '\t' | '\r' | '\n' | '\f') ;
