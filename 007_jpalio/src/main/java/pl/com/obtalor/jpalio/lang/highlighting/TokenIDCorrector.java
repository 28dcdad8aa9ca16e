/*
 * Assigns integer ids to 34 context kinds (languages, comments, strings and bracket blocks),
 * giving each a band of 2006 values. Each band is a base *_ID, four unnamed values, then MIN_ID
 * through MAX_ID. Every band starts one past the previous MAX_ID, so bands never overlap and the
 * k-th base id, counting from 0, is 1 + 2006k. ParagraphContext pushes only the base ids onto its
 * stacks and compares stack entries against them.
 */
package pl.com.obtalor.jpalio.lang.highlighting;

/**
 * Every constant is computed from the one before it, so changing STEP, LANGUAGE_SPECIAL_TOKENS or
 * the band order shifts all later ids.
 */
public class TokenIDCorrector {

    /**
     * Distance from each band's MIN_ID to its MAX_ID, so that range holds 2001 values.
     */
    public static final int STEP = 2000;
    /**
     * Offset from a base id to its MIN_ID: the base is at offset 0, then four unnamed values,
     * MIN_ID at 5 and MAX_ID at 2005, giving 2006 values per band.
     */
    public static final int LANGUAGE_SPECIAL_TOKENS = 5;

    /**
     * The first base, 1. ParagraphContext returns it for an empty stack, and it passes
     * addServerLexerContext's above-zero check.
     */
    public static final int NO_LANGUAGE_ID = 1;
    /**
     * NO_LANGUAGE_ID + 5 = 6, the first value of this band's MIN-to-MAX range.
     */
    public static final int NO_LANGUAGE_MIN_ID = NO_LANGUAGE_ID + LANGUAGE_SPECIAL_TOKENS;
    /**
     * 6 + 2000 = 2006, so HTML_ID below is 2007.
     */
    public static final int NO_LANGUAGE_MAX_ID = NO_LANGUAGE_MIN_ID + STEP;

    /**
     * Band 1: 2007, MIN 2012, MAX 4012; it is accepted as a browser top by
     * getSuperPalioCommentContextTypeInPalioObject.
     */
    public static final int HTML_ID = NO_LANGUAGE_MAX_ID + 1;
    public static final int HTML_MIN_ID = HTML_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int HTML_MAX_ID = HTML_MIN_ID + STEP;

    /**
     * Band 2: 4013, also accepted as a browser top by
     * getSuperPalioCommentContextTypeInPalioObject.
     */
    public static final int HTML_TAG_ID = HTML_MAX_ID + 1;
    public static final int HTML_TAG_MIN_ID = HTML_TAG_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int HTML_TAG_MAX_ID = HTML_TAG_MIN_ID + STEP;

    public static final int HTML_MULTILINE_COMMENT_ID = HTML_TAG_MAX_ID + 1;
    public static final int HTML_MULTILINE_COMMENT_MIN_ID = HTML_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int HTML_MULTILINE_COMMENT_MAX_ID = HTML_MULTILINE_COMMENT_MIN_ID + STEP;

    /**
     * Band 4: 1 + 4 × 2006 = 8025, MIN 8030, MAX 10030. addContext sends it, and both Palio
     * comment ids, to the server stack in either mode.
     */
    public static final int PALIO_ID = HTML_MULTILINE_COMMENT_MAX_ID + 1;
    public static final int PALIO_MIN_ID = PALIO_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int PALIO_MAX_ID = PALIO_MIN_ID + STEP;

    public static final int PALIO_MULTILINE_COMMENT_ID = PALIO_MAX_ID + 1;
    public static final int PALIO_MULTILINE_COMMENT_MIN_ID = PALIO_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int PALIO_MULTILINE_COMMENT_MAX_ID = PALIO_MULTILINE_COMMENT_MIN_ID + STEP;

    public static final int PALIO_SINGLELINE_COMMENT_ID = PALIO_MULTILINE_COMMENT_MAX_ID + 1;
    public static final int PALIO_SINGLELINE_COMMENT_MIN_ID = PALIO_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int PALIO_SINGLELINE_COMMENT_MAX_ID = PALIO_SINGLELINE_COMMENT_MIN_ID + STEP;

    /**
     * This, DOUBLE_QUOTE_STRING_WITH_PALIO_ID and SINGLE_QUOTE_STRING_ID are the string ids that
     * getForceContextWithNoStrings passes over.
     */
    public static final int DOUBLE_QUOTE_STRING_NO_PALIO_ID = PALIO_SINGLELINE_COMMENT_MAX_ID + 1;
    public static final int DOUBLE_QUOTE_STRING_NO_PALIO_MIN_ID = DOUBLE_QUOTE_STRING_NO_PALIO_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int DOUBLE_QUOTE_STRING_NO_PALIO_MAX_ID = DOUBLE_QUOTE_STRING_NO_PALIO_MIN_ID + STEP;

    public static final int DOUBLE_QUOTE_STRING_WITH_PALIO_ID = DOUBLE_QUOTE_STRING_NO_PALIO_MAX_ID + 1;
    public static final int DOUBLE_QUOTE_STRING_WITH_PALIO_MIN_ID = DOUBLE_QUOTE_STRING_WITH_PALIO_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int DOUBLE_QUOTE_STRING_WITH_PALIO_MAX_ID = DOUBLE_QUOTE_STRING_WITH_PALIO_MIN_ID + STEP;

    /**
     * Unlike SINGLE_QUOTE_STRING_ID, this is not among the string ids that
     * getForceContextWithNoStrings skips.
     */
    public static final int SINGLE_CHAR_STRING_ID = DOUBLE_QUOTE_STRING_WITH_PALIO_MAX_ID + 1;
    public static final int SINGLE_CHAR_STRING_MIN_ID = SINGLE_CHAR_STRING_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int SINGLE_CHAR_STRING_MAX_ID = SINGLE_CHAR_STRING_MIN_ID + STEP;

    public static final int SINGLE_QUOTE_STRING_ID = SINGLE_CHAR_STRING_MAX_ID + 1;
    public static final int SINGLE_QUOTE_STRING_MIN_ID = SINGLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int SINGLE_QUOTE_STRING_MAX_ID = SINGLE_QUOTE_STRING_MIN_ID + STEP;

    /**
     * Band 11: 22067. In BROWSER mode, addContext switches the flag to SERVER on this id.
     */
    public static final int JAVA_ID = SINGLE_QUOTE_STRING_MAX_ID + 1;
    public static final int JAVA_MIN_ID = JAVA_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int JAVA_MAX_ID = JAVA_MIN_ID + STEP;

    /**
     * The entries getNumberOfJavaBrackets counts.
     */
    public static final int JAVA_BRACKET_ID = JAVA_MAX_ID + 1;
    public static final int JAVA_BRACKET_MIN_ID = JAVA_BRACKET_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int JAVA_BRACKET_MAX_ID = JAVA_BRACKET_MIN_ID + STEP;

    /**
     * Band 13: 26079. addContext pushes it to the server stack, and getNumberOfPalioParameterParen
     * counts it where a PAREN_BLOCK_ID sits directly above.
     */
    public static final int PALIO_PARAMETER_ID = JAVA_BRACKET_MAX_ID + 1;
    public static final int PALIO_PARAMETER_MIN_ID = PALIO_PARAMETER_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int PALIO_PARAMETER_MAX_ID = PALIO_PARAMETER_MIN_ID + STEP;

    /**
     * Band 14: 28085. It reaches the server stack through forceAddSuperPalioContext, and the
     * brace-open, brace-close, semicolon and paren-close scans in ParagraphContext read it as
     * SERVER.
     */
    public static final int SUPER_PALIO_ID = PALIO_PARAMETER_MAX_ID + 1;
    public static final int SUPER_PALIO_MIN_ID = SUPER_PALIO_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int SUPER_PALIO_MAX_ID = SUPER_PALIO_MIN_ID + STEP;

    /**
     * getSuperPalioCommentContextTypeInPalioObject accepts it as a browser top.
     */
    public static final int JAVA_SCRIPT_ID = SUPER_PALIO_MAX_ID + 1;
    public static final int JAVA_SCRIPT_MIN_ID = JAVA_SCRIPT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int JAVA_SCRIPT_MAX_ID = JAVA_SCRIPT_MIN_ID + STEP;

    public static final int NESTED_JAVA_SCRIPT_ID = JAVA_SCRIPT_MAX_ID + 1;
    public static final int NESTED_JAVA_SCRIPT_MIN_ID = NESTED_JAVA_SCRIPT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int NESTED_JAVA_SCRIPT_MAX_ID = NESTED_JAVA_SCRIPT_MIN_ID + STEP;

    public static final int JAVA_MULTILINE_COMMENT_ID = NESTED_JAVA_SCRIPT_MAX_ID + 1;
    public static final int JAVA_MULTILINE_COMMENT_MIN_ID = JAVA_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int JAVA_MULTILINE_COMMENT_MAX_ID = JAVA_MULTILINE_COMMENT_MIN_ID + STEP;

    public static final int JAVA_SINGLELINE_COMMENT_ID = JAVA_MULTILINE_COMMENT_MAX_ID + 1;
    public static final int JAVA_SINGLELINE_COMMENT_MIN_ID = JAVA_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int JAVA_SINGLELINE_COMMENT_MAX_ID = JAVA_SINGLELINE_COMMENT_MIN_ID + STEP;

    public static final int JAVA_SCRIPT_MULTILINE_COMMENT_ID = JAVA_SINGLELINE_COMMENT_MAX_ID + 1;
    public static final int JAVA_SCRIPT_MULTILINE_COMMENT_MIN_ID = JAVA_SCRIPT_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int JAVA_SCRIPT_MULTILINE_COMMENT_MAX_ID = JAVA_SCRIPT_MULTILINE_COMMENT_MIN_ID + STEP;

    public static final int JAVA_SCRIPT_SINGLELINE_COMMENT_ID = JAVA_SCRIPT_MULTILINE_COMMENT_MAX_ID + 1;
    public static final int JAVA_SCRIPT_SINGLELINE_COMMENT_MIN_ID = JAVA_SCRIPT_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int JAVA_SCRIPT_SINGLELINE_COMMENT_MAX_ID = JAVA_SCRIPT_SINGLELINE_COMMENT_MIN_ID + STEP;

    public static final int SQL_ID = JAVA_SCRIPT_SINGLELINE_COMMENT_MAX_ID + 1;
    public static final int SQL_MIN_ID = SQL_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int SQL_MAX_ID = SQL_MIN_ID + STEP;

    public static final int SQL_MULTILINE_COMMENT_ID = SQL_MAX_ID + 1;
    public static final int SQL_MULTILINE_COMMENT_MIN_ID = SQL_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int SQL_MULTILINE_COMMENT_MAX_ID = SQL_MULTILINE_COMMENT_MIN_ID + STEP;

    public static final int SQL_SINGLELINE_COMMENT_ID = SQL_MULTILINE_COMMENT_MAX_ID + 1;
    public static final int SQL_SINGLELINE_COMMENT_MIN_ID = SQL_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int SQL_SINGLELINE_COMMENT_MAX_ID = SQL_SINGLELINE_COMMENT_MIN_ID + STEP;

    public static final int SUPER_PALIO_MULTILINE_COMMENT_ID = SQL_SINGLELINE_COMMENT_MAX_ID + 1;
    public static final int SUPER_PALIO_MULTILINE_COMMENT_MIN_ID = SUPER_PALIO_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int SUPER_PALIO_MULTILINE_COMMENT_MAX_ID = SUPER_PALIO_MULTILINE_COMMENT_MIN_ID + STEP;

    public static final int SUPER_PALIO_SINGLELINE_COMMENT_ID = SUPER_PALIO_MULTILINE_COMMENT_MAX_ID + 1;
    public static final int SUPER_PALIO_SINGLELINE_COMMENT_MIN_ID = SUPER_PALIO_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int SUPER_PALIO_SINGLELINE_COMMENT_MAX_ID = SUPER_PALIO_SINGLELINE_COMMENT_MIN_ID + STEP;

    /**
     * Band 26: 52157. The brace-close, bracket-close, semicolon and paren-close scans stop at it,
     * and forceAddBraceContext pushes it even over an equal top.
     */
    public static final int BRACE_BLOCK_ID = SUPER_PALIO_SINGLELINE_COMMENT_MAX_ID + 1;
    public static final int BRACE_BLOCK_MIN_ID = BRACE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int BRACE_BLOCK_MAX_ID = BRACE_BLOCK_MIN_ID + STEP;

    public static final int BRACKET_BLOCK_ID = BRACE_BLOCK_MAX_ID + 1;
    public static final int BRACKET_BLOCK_MIN_ID = BRACKET_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int BRACKET_BLOCK_MAX_ID = BRACKET_BLOCK_MIN_ID + STEP;

    /**
     * Band 28: 56169, pushed to the server stack by addContext in either mode.
     */
    public static final int PAREN_BLOCK_ID = BRACKET_BLOCK_MAX_ID + 1;
    public static final int PAREN_BLOCK_MIN_ID = PAREN_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int PAREN_BLOCK_MAX_ID = PAREN_BLOCK_MIN_ID + STEP;

    public static final int CSS_ID = PAREN_BLOCK_MAX_ID + 1;
    public static final int CSS_MIN_ID = CSS_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int CSS_MAX_ID = CSS_MIN_ID + STEP;

    public static final int CSS_MULTILINE_COMMENT_ID = CSS_MAX_ID + 1;
    public static final int CSS_MULTILINE_COMMENT_MIN_ID = CSS_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int CSS_MULTILINE_COMMENT_MAX_ID = CSS_MULTILINE_COMMENT_MIN_ID + STEP;

    public static final int CSS_SINGLELINE_COMMENT_ID = CSS_MULTILINE_COMMENT_MAX_ID + 1;
    public static final int CSS_SINGLELINE_COMMENT_MIN_ID = CSS_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int CSS_SINGLELINE_COMMENT_MAX_ID = CSS_SINGLELINE_COMMENT_MIN_ID + STEP;

    public static final int REGEX_ID = CSS_SINGLELINE_COMMENT_MAX_ID + 1;
    public static final int REGEX_MIN_ID = REGEX_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int REGEX_MAX_ID = REGEX_MIN_ID + STEP;

    /**
     * Band 33, the last: 66199, MIN 66204, MAX 68204; addContext sends it to the server stack.
     */
    public static final int TRIPLE_STRING_ID = REGEX_MAX_ID + 1;
    public static final int TRIPLE_STRING_MIN_ID = TRIPLE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;
    public static final int TRIPLE_STRING_MAX_ID = TRIPLE_STRING_MIN_ID + STEP;


    /**
     * Lies below NO_LANGUAGE_ID, so the span from MIN_ID to MAX_ID covers every band.
     */
    public static final int MIN_ID = 0;
    /**
     * 68205, one past the highest band value.
     */
    public static final int MAX_ID = TRIPLE_STRING_MAX_ID + 1;


}
