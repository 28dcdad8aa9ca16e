/*
 * Highlighting lexer of a properties file, line by line: a line starting with '#' or '!' is a
 * COMMENT (4), otherwise the text up to the first unescaped '=', ':' or blank is the KEY (5) and
 * the rest of the line after the separator the VALUE (6) (imports/PropertiesHighlighting.tokens).
 * Every character falls into some token.
 */
lexer grammar PropertiesLexer;

options {
    tokenVocab = PropertiesHighlighting;
}

tokens {
    SEPARATOR;
    WHITESPACE;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;
}

@members {
    /** 0 at the start of a line, 1 after the key, 2 after the separator. */
    private int part;

    @Override
    public void reset() {
        super.reset();
        part = 0;
    }

    private static boolean isBlank(int c) {
        return c == ' ' || c == '\t' || c == '\f';
    }

    private static boolean isLineEnd(int c) {
        return c == '\n' || c == '\r' || c == EOF;
    }

    /** The token that the character just read begins. */
    private int text(int first) {
        if (isBlank(first)) {
            while (isBlank(input.LA(1))) {
                input.consume();
            }
            return WHITESPACE;
        }
        if (part == 0 && (first == '#' || first == '!')) {
            while (!isLineEnd(input.LA(1))) {
                input.consume();
            }
            return COMMENT;
        }
        if (part < 2 && (first == '=' || first == ':')) {
            part = 2;
            return SEPARATOR;
        }
        if (part > 0) {
            while (!isLineEnd(input.LA(1))) {
                input.consume();
            }
            part = 2;
            return VALUE;
        }
        boolean escaped = first == '\\';
        while (!isLineEnd(input.LA(1)) && (escaped || !isBlank(input.LA(1)) && input.LA(1) != '=' && input.LA(1) != ':')) {
            escaped = !escaped && input.LA(1) == '\\';
            input.consume();
        }
        part = 1;
        return KEY;
    }
}

NEWLINE : ('\r' | '\n') {part = 0;} ;
TEXT : ~('\r' | '\n') {$type = text(input.LA(-1));} ;
