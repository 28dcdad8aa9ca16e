/*
 * Highlighting lexer of SQL, fed lower-cased text. Token numbers (imports/SqlHighlighting.tokens):
 * COMMENT 31, the keyword groups 207, 240, 303, 320 and 329, NATIONAL_LETTERS 332, IDENTIFIER 333
 * and NUMBER 334 (HighlightCorrector turns a keyword glued to letters or digits into an
 * identifier). Every character falls into some token.
 */
lexer grammar SqlLexer;

options {
    tokenVocab = SqlHighlighting;
}

@header {
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.util.HashMap;
import java.util.Map;
}

@members {
    private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

    private static void keywords(int type, String words) {
        for (String word : words.split(" ")) {
            KEYWORDS.put(word, type);
        }
    }

    static {
        keywords(STATEMENT_KEYWORD, "select from where group by order having insert into values update set delete merge "
            + "create alter drop truncate table view index sequence trigger procedure function package body type begin "
            + "end declare return returns as on join inner outer left right full cross natural using union intersect "
            + "except minus all distinct case when then else elsif if loop for while exit with start connect prior "
            + "cursor open fetch close execute grant revoke commit rollback savepoint primary foreign key references "
            + "constraint unique check default");
        keywords(FUNCTION_KEYWORD, "count sum avg min max nvl nvl2 decode coalesce nullif to_char to_date to_number "
            + "to_timestamp substr substring instr length upper lower initcap trim ltrim rtrim lpad rpad replace round "
            + "trunc floor ceil abs mod power sqrt sysdate systimestamp current_date current_timestamp now add_months "
            + "months_between last_day extract cast rownum rowid");
        keywords(TYPE_KEYWORD, "varchar varchar2 nvarchar2 char nchar number numeric decimal integer int smallint bigint "
            + "float real double precision date time timestamp interval clob nclob blob raw long boolean serial text");
        keywords(OPERATOR_KEYWORD, "and or not in like between is null exists any some escape");
        keywords(OTHER_KEYWORD, "asc desc nulls first last limit offset only rows row percent true false");
    }

}

COMMENT
    : '/*' ({!(input.LA(1) == '*' && input.LA(2) == '/')}?=> .)* ('*/')?
    | '--' ~('\n' | '\r')*
    ;
IDENTIFIER
    : ('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '_' | '0'..'9')*
      {Integer keyword = KEYWORDS.get($text.toLowerCase()); if (keyword != null) $type = keyword;}
    ;
NATIONAL_LETTERS : ('\u00c0'..'\u024f')+ ;
NUMBER : '0'..'9'+ ({input.LA(2) >= '0' && input.LA(2) <= '9'}?=> '.' '0'..'9'+)? ;
WHITESPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ ;
OTHER
    : ~('a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '\u00c0'..'\u024f' | ' ' | '\t' | '\r' | '\n' | '\f')
    ;
