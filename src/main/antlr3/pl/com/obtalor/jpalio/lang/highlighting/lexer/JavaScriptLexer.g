/*
 * Highlighting lexer of JavaScript code, including the "<script ...>" and "</script>" tags that
 * the script block carries. Token numbers (imports/JavaScriptHighlighting.tokens): TAG_NAME 4,
 * COMMENT 5, KEYWORD 62, NUMBER 71, IDENTIFIER 73, TAG_OPEN 83, END_TAG_OPEN 84, TAG_CLOSE 85 and
 * NATIONAL_LETTERS 117 (HighlightCorrector turns a keyword or number glued to an identifier into
 * an identifier). Every character falls into some token.
 */
lexer grammar JavaScriptLexer;

options {
    tokenVocab = JavaScriptHighlighting;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
}

@members {
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList((
        "break case catch class const continue debugger default delete do else export extends false finally for "
        + "function if import in instanceof let new null return super switch this throw true try typeof undefined var "
        + "void while with yield").split(" ")));

    /** Between "<script" or "</script" and the closing '>'. */
    private boolean inTag;

    @Override
    public void reset() {
        super.reset();
        inTag = false;
    }

    private boolean scriptAhead(int index) {
        String tag = "script";
        for (int i = 0; i < tag.length(); i++) {
            if (Character.toLowerCase(input.LA(index + i)) != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** '<' opens a tag only before "script" or "/script", otherwise it is an operator. */
    private int lessThan() {
        if (input.LA(1) == '/' && scriptAhead(2)) {
            input.consume();
            inTag = true;
            return END_TAG_OPEN;
        }
        inTag = scriptAhead(1);
        return inTag ? TAG_OPEN : OTHER;
    }
}

COMMENT
    : '/*' ({!(input.LA(1) == '*' && input.LA(2) == '/')}?=> .)* ('*/')?
    | '//' ~('\n' | '\r')*
    ;
TAG_OPEN : '<' {$type = lessThan();} ;
TAG_CLOSE : '>' {if (inTag) inTag = false; else $type = OTHER;} ;
IDENTIFIER
    : ('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '_' | '0'..'9')*
      {if (inTag) $type = TAG_NAME; else if (KEYWORDS.contains($text)) $type = KEYWORD;}
    ;
NATIONAL_LETTERS : ('\u00c0'..'\u024f')+ ;
NUMBER : '0'..'9' ('0'..'9' | '.')* ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ ;
OTHER
    : ~('a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '\u00c0'..'\u024f' | '<' | '>' | ' ' | '\t' | '\r' | '\n' | '\f')
    ;
