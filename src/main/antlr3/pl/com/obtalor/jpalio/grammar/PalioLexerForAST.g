/*
 * Lexer of Palio page text for PalioParserForAST. Palio constructs beginning with '$' (and '@' for
 * local variables) are whole tokens; everything else is one token per character, whitespace on
 * the hidden channel. The token numbers are fixed in imports/PalioForAST.tokens, because the
 * model generator and PalioRecognitionExceptionResolver compare node types by number.
 */
lexer grammar PalioLexerForAST;

options {
    tokenVocab = PalioForAST;
}


@header {
package pl.com.obtalor.jpalio.grammar;
}

@members {
    private static final String POLISH = "\u0104\u0105\u0106\u0107\u0118\u0119\u0141\u0142\u0143\u0144\u00d3\u00f3\u015a\u015b\u0179\u017a\u017b\u017c";
    private static final String[] OPERATORS = {"==", "<=", "<>", ">=", "!=", "@=", "++", "+=", "--", "-=", "||", "&&",
        "=", "<", ">", "!", "+", "-", "*", "/", "\u0025", "|", "&", "^", "~", "?", "#"};

    /** After "$#params(": 1 while a type is expected, 2 while a parameter name is expected. */
    private int hashParameters;

    /** Bracket depths at which the open "$[" blocks began; comments are recognised inside them. */
    private final java.util.ArrayDeque<Integer> superPalioBlocks = new java.util.ArrayDeque<Integer>();
    private int brackets;

    static boolean isNameStart(int c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_' || c > 0 && POLISH.indexOf(c) >= 0;
    }

    static boolean isNamePart(int c) {
        return isNameStart(c) || c >= '0' && c <= '9';
    }

    private boolean ahead(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (input.LA(i + 1) != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private void skipChars(int count) {
        for (int i = 0; i < count; i++) {
            input.consume();
        }
    }

    private int nameLength(int index) {
        int i = index;
        while (isNamePart(input.LA(i))) {
            i++;
        }
        return i - index;
    }

    private void openBracket(boolean superPalio) {
        if (superPalio) {
            superPalioBlocks.push(brackets);
        }
        brackets++;
    }

    private void closeBracket() {
        if (brackets > 0) {
            brackets--;
        }
        if (!superPalioBlocks.isEmpty() && superPalioBlocks.peek() == brackets) {
            superPalioBlocks.pop();
        }
    }

    private int withBracket(int bracketType, int plainType) {
        if (input.LA(1) != '[') {
            return plainType;
        }
        input.consume();
        openBracket(false);
        return bracketType;
    }

    private int withParen(int parenType, int plainType) {
        if (input.LA(1) != '(') {
            return plainType;
        }
        input.consume();
        return parenType;
    }

    /** The construct that the '$' just read begins; consumes the rest of it. */
    private int dollar() {
        if (ahead("/*")) {
            skipChars(2);
            while (input.LA(1) != EOF && !ahead("$*/")) {
                input.consume();
            }
            skipChars(input.LA(1) == EOF ? 0 : 3);
            return PALIO_MULTI_LINE_COMMENT;
        }
        if (ahead("//")) {
            while (input.LA(1) != EOF && input.LA(1) != '\n' && input.LA(1) != '\r') {
                input.consume();
            }
            return PALIO_SINGLE_LINE_COMMENT;
        }
        for (String operator : OPERATORS) {
            if (ahead(operator + "(")) {
                skipChars(operator.length() + 1);
                return PALIO_OPERATOR;
            }
        }
        int c = input.LA(1);
        if (c == '/' || c == '\\' || c == '$' || c == '(') {
            input.consume();
            return c == '$' ? DOLLAR_DOLLAR : c == '(' ? DOLLAR_LPAREN : DOLLAR_ESCAPE;
        }
        if (c == '[') {
            input.consume();
            openBracket(true);
            return DOLLAR_LBRACKET;
        }
        if (c == '#') {
            if (ahead("#import(") || ahead("#params(")) {
                hashParameters = ahead("#params(") ? 1 : 0;
                skipChars(8);
                return hashParameters == 1 ? PALIO_PARAMETERS_LPAREN : IMPORT_LPAREN;
            }
            input.consume();
            if (input.LA(1) != '{') {
                return DOLLAR_HASH;
            }
            input.consume();
            while (isNamePart(input.LA(1)) || input.LA(1) == '.') {
                input.consume();
            }
            skipChars(input.LA(1) == '}' ? 1 : 0);
            return PALIO_EL_OPERATOR;
        }
        if (c == '*' && input.LA(2) >= '0' && input.LA(2) <= '9') {
            input.consume();
            while (input.LA(1) >= '0' && input.LA(1) <= '9') {
                input.consume();
            }
            return withParen(PALIO_OBJECT_ID_WITH_PARAMETERS, PALIO_OBJECT_ID);
        }
        if (c == '*' && isNameStart(input.LA(2))) {
            input.consume();
            skipChars(nameLength(1));
            while (input.LA(1) == '.' && isNameStart(input.LA(2))) {
                input.consume();
                skipChars(nameLength(1));
            }
            return withParen(PALIO_OBJECT_CODE_WITH_PARAMETERS, PALIO_OBJECT_CODE);
        }
        if (c == '@' && isNameStart(input.LA(2))) {
            input.consume();
            skipChars(nameLength(1));
            return withBracket(PALIO_LOCAL_VARIABLE_WITH_DOLLAR_LBRACKET, PALIO_LOCAL_VARIABLE_WITH_DOLLAR);
        }
        if (isNameStart(c)) {
            int end = 1 + nameLength(1);
            while (input.LA(end) == '.' && isNameStart(input.LA(end + 1))) {
                end += 1 + nameLength(end + 1);
            }
            if (input.LA(end) == '(') {
                skipChars(end);
                return PALIO_METHOD;
            }
            skipChars(nameLength(1));
            return withBracket(PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_LBRACKET, PALIO_GLOBAL_VARIABLE_WITH_DOLLAR);
        }
        return DOLLAR;
    }

    /** A type or a name of "$#params(...)", of which the first character was just read. */
    private int parameterWord() {
        skipChars(nameLength(1));
        while (input.LA(1) == '.' && isNameStart(input.LA(2))) {
            input.consume();
            skipChars(nameLength(1));
        }
        while (input.LA(1) == '[' && input.LA(2) == ']') {
            skipChars(2);
        }
        hashParameters = 3 - hashParameters;
        return hashParameters == 2 ? PALIO_PARAMETERS_TYPE : PALIO_PARAMETERS_ITEM;
    }

    private int at() {
        if (!isNameStart(input.LA(1))) {
            return MONKEYS_AT;
        }
        skipChars(nameLength(1));
        return withBracket(PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_LBRACKET, PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR);
    }

    private int letter(int type) {
        return hashParameters > 0 ? parameterWord() : type;
    }

    /** Inside "$[ ]" a slash may open a comment (kept on the hidden channel). */
    private int slash() {
        if (superPalioBlocks.isEmpty() || input.LA(1) != '*' && input.LA(1) != '/') {
            return SLASH;
        }
        if (input.LA(1) == '/') {
            while (input.LA(1) != EOF && input.LA(1) != '\n' && input.LA(1) != '\r') {
                input.consume();
            }
        } else {
            input.consume();
            while (input.LA(1) != EOF && !ahead("*/")) {
                input.consume();
            }
            skipChars(input.LA(1) == EOF ? 0 : 2);
        }
        return SUPER_PALIO_COMMENT;
    }
}

DOLLAR : '$' {$type = dollar();} ;
PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR
    : '@' {$type = at();}
    ;
LETTER : ('a'..'z' | 'A'..'Z') {$type = letter(LETTER);} ;
POLISH_LETTER
    : ('\u0104' | '\u0105' | '\u0106' | '\u0107' | '\u0118' | '\u0119' | '\u0141' | '\u0142' | '\u0143' | '\u0144'
      | '\u00d3' | '\u00f3' | '\u015a' | '\u015b' | '\u0179' | '\u017a' | '\u017b' | '\u017c')
      {$type = letter(POLISH_LETTER);}
    ;
UNDERSCORE : '_' {$type = letter(UNDERSCORE);} ;
SLASH : '/' {$type = slash(); $channel = $type == SUPER_PALIO_COMMENT ? HIDDEN : DEFAULT_TOKEN_CHANNEL;} ;
ESC_DOUBLE_QUOTE : '\\"' ;
ESC_SINGLE_QUOTE : '\\\'' ;
LT_PERCENT : '<%' ;
PERCENT_GT : '%>' ;
AMP_AMP : '&&' ;
BAR_BAR : '||' ;
BANG_EQ : '!=' ;
EQ_EQ : '==' ;
LT_EQ : '<=' ;
LT_GT : '<>' ;
GT_EQ : '>=' ;
AMP : '&' ;
BANG : '!' ;
BAR : '|' ;
CARET : '^' ;
COLON : ':' ;
COMMA : ',' ;
DOT : '.' ;
DOUBLE_QUOTE : '"' ;
EQ : '=' ;
GT : '>' ;
HASH : '#' ;
LBRACE : '{' ;
LBRACKET : '[' {openBracket(false);} ;
LPAREN : '(' ;
LT : '<' ;
PERCENT : '%' ;
PLUS : '+' ;
QUES : '?' ;
RBRACE : '}' ;
RBRACKET : ']' {closeBracket();} ;
RPAREN : ')' {hashParameters = 0;} ;
SEMI : ';' ;
SINGLE_QUOTE : '\'' ;
STAR : '*' ;
SUB : '-' ;
TILDE : '~' ;
DIGIT : '0'..'9' ;
SPACE : ' ' {$channel = HIDDEN;} ;
TAB : '\t' {$channel = HIDDEN;} ;
NEWLINE : ('\r' '\n'? | '\n') {$channel = HIDDEN;} ;
SYMBOL
    : ~('a'..'z' | 'A'..'Z' | '0'..'9' | '\u0104' | '\u0105' | '\u0106' | '\u0107' | '\u0118' | '\u0119' | '\u0141'
      | '\u0142' | '\u0143' | '\u0144' | '\u00d3' | '\u00f3' | '\u015a' | '\u015b' | '\u0179' | '\u017a' | '\u017b'
      | '\u017c' | '$' | '@' | '<' | '%' | '&' | '|' | '!' | '=' | '>' | '^' | ':' | ',' | '.' | '"' | '#' | '{'
      | '[' | '(' | '+' | '?' | '}' | ']' | ')' | ';' | '\'' | '/' | '*' | '-' | '~' | '_' | ' ' | '\t' | '\r' | '\n')
    ;
