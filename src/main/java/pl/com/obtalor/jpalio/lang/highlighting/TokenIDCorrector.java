/*
 * Defines one ascending line of integer token identifiers, split into a block per lexical context
 * named by the constants: markup, several script languages, their strings, comments, delimiters
 * and brace, bracket and paren groups. Each block is chained to the one before it, because its
 * base ID is the previous block's MAX_ID plus one. That chaining makes the blocks contiguous and
 * non-overlapping, and it makes every later value depend on every earlier one. A standard block
 * keeps LANGUAGE_SPECIAL_TOKENS values at its start and then STEP more up to its MAX_ID, while the
 * four delimiter blocks span just two values. The class has no state and no behaviour beyond these
 * constants, with MIN_ID and MAX_ID bounding the whole line.
 */
package pl.com.obtalor.jpalio.lang.highlighting;

/**
 * Korektor ID tokenów. Zapewnia że wartości poszczególnych tokenów nie będą puntktem odniesienia do innych typów „skoeczeń”.
 * Każdy kontekst dostaje własny zakres: X_ID, X_MIN_ID = X_ID + LANGUAGE_SPECIAL_TOKENS, X_MAX_ID = X_MIN_ID + STEP.
 */
public class TokenIDCorrector {

    /**
     * The constructor is private and empty, so no instance can be created from outside. Every
     * member is static, so callers never need an instance anyway.
     */
    private TokenIDCorrector() {
    }

    /**
     * Width of the ordinary token range in each standard block. MAX_ID is MIN_ID plus 2000, so a
     * block offers 2001 values from MIN_ID to MAX_ID when both ends count. Changing this moves the
     * boundary of every block after the first, since each base ID is derived from the previous
     * MAX_ID.
     */
    public final static int STEP = 2000;

    /**
     * Count of values set aside at the start of a standard block, from its base ID up to MIN_ID
     * minus one. With 5 these are ID, ID+1, ID+2, ID+3 and ID+4. Together with STEP, a full block
     * covers 2006 consecutive numbers, because MAX_ID minus ID is 5 plus 2000.
     */
    public final static int LANGUAGE_SPECIAL_TOKENS = 5;

    /**
     * Anchor of the whole chain. Every other block position follows from this 1. Up to
     * JAVA_MAX_ID, block k counted from zero starts at 1 + 2006 * k. For example, PALIO is block 6
     * and starts at 1 + 12036 = 12037.
     */
    public final static int NO_LANGUAGE_ID = 1;

    /**
     * Evaluates to 6, so the five values 1 to 5 are this block's reserved slots and its ordinary
     * range starts at 6.
     */
    public final static int NO_LANGUAGE_MIN_ID = NO_LANGUAGE_ID + LANGUAGE_SPECIAL_TOKENS;

    /**
     * Evaluates to 2006, the top of the first block. The next block's base is taken directly from
     * this value.
     */
    public final static int NO_LANGUAGE_MAX_ID = NO_LANGUAGE_MIN_ID + STEP;

    /**
     * Evaluates to 2006 + 1 = 2007, the first case of the chaining rule. HTML_MIN_ID is then 2012
     * and HTML_MAX_ID is 4012.
     */
    public final static int HTML_ID = NO_LANGUAGE_MAX_ID + 1;

    public final static int HTML_MIN_ID = HTML_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int HTML_MAX_ID = HTML_MIN_ID + STEP;

    /**
     * Evaluates to 4013, with its ordinary range from 4018 to 6018. The counting variant gets a
     * range separate from plain HTML.
     */
    public final static int COUNTING_HTML_ID = HTML_MAX_ID + 1;

    public final static int COUNTING_HTML_MIN_ID = COUNTING_HTML_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int COUNTING_HTML_MAX_ID = COUNTING_HTML_MIN_ID + STEP;

    public final static int HTML_TAG_ID = COUNTING_HTML_MAX_ID + 1;

    public final static int HTML_TAG_MIN_ID = HTML_TAG_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int HTML_TAG_MAX_ID = HTML_TAG_MIN_ID + STEP;

    public final static int COUNTING_HTML_TAG_ID = HTML_TAG_MAX_ID + 1;

    public final static int COUNTING_HTML_TAG_MIN_ID = COUNTING_HTML_TAG_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int COUNTING_HTML_TAG_MAX_ID = COUNTING_HTML_TAG_MIN_ID + STEP;

    public final static int HTML_MULTILINE_COMMENT_ID = COUNTING_HTML_TAG_MAX_ID + 1;

    public final static int HTML_MULTILINE_COMMENT_MIN_ID = HTML_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int HTML_MULTILINE_COMMENT_MAX_ID = HTML_MULTILINE_COMMENT_MIN_ID + STEP;

    /**
     * Block 6 in the chain, evaluating to 12037. PALIO_MIN_ID is 12042 and PALIO_MAX_ID is 14042,
     * matching 1 + 2006 * 6 for the base.
     */
    public final static int PALIO_ID = HTML_MULTILINE_COMMENT_MAX_ID + 1;

    public final static int PALIO_MIN_ID = PALIO_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_MAX_ID = PALIO_MIN_ID + STEP;

    /**
     * Evaluates to 14043, directly above PALIO_MAX_ID. The nested context therefore never shares a
     * number with the outer one.
     */
    public final static int NESTED_PALIO_ID = PALIO_MAX_ID + 1;

    public final static int NESTED_PALIO_MIN_ID = NESTED_PALIO_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int NESTED_PALIO_MAX_ID = NESTED_PALIO_MIN_ID + STEP;

    public final static int PALIO_MULTILINE_COMMENT_ID = NESTED_PALIO_MAX_ID + 1;

    public final static int PALIO_MULTILINE_COMMENT_MIN_ID = PALIO_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_MULTILINE_COMMENT_MAX_ID = PALIO_MULTILINE_COMMENT_MIN_ID + STEP;

    public final static int PALIO_SINGLELINE_COMMENT_ID = PALIO_MULTILINE_COMMENT_MAX_ID + 1;

    public final static int PALIO_SINGLELINE_COMMENT_MIN_ID = PALIO_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_SINGLELINE_COMMENT_MAX_ID = PALIO_SINGLELINE_COMMENT_MIN_ID + STEP;

    /**
     * The string and comment contexts from here on are full-size blocks like the languages. This
     * one starts at 20061 and the following string blocks step by 2006 each: 22067, 24073, and so
     * on.
     */
    public final static int HTML_DOUBLE_QUOTE_STRING_ID = PALIO_SINGLELINE_COMMENT_MAX_ID + 1;

    public final static int HTML_DOUBLE_QUOTE_STRING_MIN_ID = HTML_DOUBLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int HTML_DOUBLE_QUOTE_STRING_MAX_ID = HTML_DOUBLE_QUOTE_STRING_MIN_ID + STEP;

    public final static int JAVA_SCRIPT_DOUBLE_QUOTE_STRING_ID = HTML_DOUBLE_QUOTE_STRING_MAX_ID + 1;

    public final static int JAVA_SCRIPT_DOUBLE_QUOTE_STRING_MIN_ID = JAVA_SCRIPT_DOUBLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SCRIPT_DOUBLE_QUOTE_STRING_MAX_ID = JAVA_SCRIPT_DOUBLE_QUOTE_STRING_MIN_ID + STEP;

    public final static int JAVA_SCRIPT_SINGLE_QUOTE_STRING_ID = JAVA_SCRIPT_DOUBLE_QUOTE_STRING_MAX_ID + 1;

    public final static int JAVA_SCRIPT_SINGLE_QUOTE_STRING_MIN_ID = JAVA_SCRIPT_SINGLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SCRIPT_SINGLE_QUOTE_STRING_MAX_ID = JAVA_SCRIPT_SINGLE_QUOTE_STRING_MIN_ID + STEP;

    public final static int GROOVY_DOUBLE_QUOTE_STRING_ID = JAVA_SCRIPT_SINGLE_QUOTE_STRING_MAX_ID + 1;

    public final static int GROOVY_DOUBLE_QUOTE_STRING_MIN_ID = GROOVY_DOUBLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int GROOVY_DOUBLE_QUOTE_STRING_MAX_ID = GROOVY_DOUBLE_QUOTE_STRING_MIN_ID + STEP;

    public final static int GROOVY_SINGLE_QUOTE_STRING_ID = GROOVY_DOUBLE_QUOTE_STRING_MAX_ID + 1;

    public final static int GROOVY_SINGLE_QUOTE_STRING_MIN_ID = GROOVY_SINGLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int GROOVY_SINGLE_QUOTE_STRING_MAX_ID = GROOVY_SINGLE_QUOTE_STRING_MIN_ID + STEP;

    public final static int JAVA_DOUBLE_QUOTE_STRING_ID = GROOVY_SINGLE_QUOTE_STRING_MAX_ID + 1;

    public final static int JAVA_DOUBLE_QUOTE_STRING_MIN_ID = JAVA_DOUBLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_DOUBLE_QUOTE_STRING_MAX_ID = JAVA_DOUBLE_QUOTE_STRING_MIN_ID + STEP;

    public final static int JAVA_SINGLE_QUOTE_STRING_ID = JAVA_DOUBLE_QUOTE_STRING_MAX_ID + 1;

    public final static int JAVA_SINGLE_QUOTE_STRING_MIN_ID = JAVA_SINGLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SINGLE_QUOTE_STRING_MAX_ID = JAVA_SINGLE_QUOTE_STRING_MIN_ID + STEP;

    public final static int PALIO_DOUBLE_QUOTE_STRING_WITHOUT_PALIO_ID = JAVA_SINGLE_QUOTE_STRING_MAX_ID + 1;

    public final static int PALIO_DOUBLE_QUOTE_STRING_WITHOUT_PALIO_MIN_ID = PALIO_DOUBLE_QUOTE_STRING_WITHOUT_PALIO_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_DOUBLE_QUOTE_STRING_WITHOUT_PALIO_MAX_ID = PALIO_DOUBLE_QUOTE_STRING_WITHOUT_PALIO_MIN_ID + STEP;

    public final static int PALIO_DOUBLE_QUOTE_STRING_WITH_PALIO_ID = PALIO_DOUBLE_QUOTE_STRING_WITHOUT_PALIO_MAX_ID + 1;

    public final static int PALIO_DOUBLE_QUOTE_STRING_WITH_PALIO_MIN_ID = PALIO_DOUBLE_QUOTE_STRING_WITH_PALIO_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_DOUBLE_QUOTE_STRING_WITH_PALIO_MAX_ID = PALIO_DOUBLE_QUOTE_STRING_WITH_PALIO_MIN_ID + STEP;

    /**
     * Evaluates to 38115, with its ordinary range from 38120 to 40120.
     */
    public final static int GROOVY_ID = PALIO_DOUBLE_QUOTE_STRING_WITH_PALIO_MAX_ID + 1;

    public final static int GROOVY_MIN_ID = GROOVY_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int GROOVY_MAX_ID = GROOVY_MIN_ID + STEP;

    /**
     * Evaluates to 40121, with JAVA_MAX_ID at 42126. This is the last block whose base still fits
     * the plain 1 + 2006 * k pattern.
     */
    public final static int JAVA_ID = GROOVY_MAX_ID + 1;

    public final static int JAVA_MIN_ID = JAVA_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_MAX_ID = JAVA_MIN_ID + STEP;

    /**
     * First of four short blocks. It has no reserved gap, and MAX_ID is only ID plus 1, so it
     * covers just 42127 and 42128. Every base after it is offset by the smaller size rather than
     * by a multiple of 2006.
     */
    public final static int JAVA_DELIMITER_BLOCK_ID = JAVA_MAX_ID + 1;

    /**
     * Equals the ID instead of ID + LANGUAGE_SPECIAL_TOKENS. Here MIN_ID minus ID is 0, not 5, so
     * arithmetic that assumes five reserved slots in every block gives wrong results for this
     * block.
     */
    public final static int JAVA_DELIMITER_BLOCK_MIN_ID = JAVA_DELIMITER_BLOCK_ID;

    public final static int JAVA_DELIMITER_BLOCK_MAX_ID = JAVA_DELIMITER_BLOCK_ID + 1;

    /**
     * The full-size layout resumes here. This evaluates to 42128 + 1 = 42129, with its ordinary
     * range from 42134 to 44134.
     */
    public final static int PALIO_PARAMETER_ID = JAVA_DELIMITER_BLOCK_MAX_ID + 1;

    public final static int PALIO_PARAMETER_MIN_ID = PALIO_PARAMETER_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_PARAMETER_MAX_ID = PALIO_PARAMETER_MIN_ID + STEP;

    /**
     * Evaluates to 44135, with MIN 44140 and MAX 46140.
     */
    public final static int PALIO_EL_OPERATOR_ID = PALIO_PARAMETER_MAX_ID + 1;

    public final static int PALIO_EL_OPERATOR_MIN_ID = PALIO_EL_OPERATOR_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_EL_OPERATOR_MAX_ID = PALIO_EL_OPERATOR_MIN_ID + STEP;

    /**
     * Second short block, covering only 46141 and 46142. As with the Java delimiter, MIN_ID equals
     * the base.
     */
    public final static int HTML_FORCE_DELIMITER_BLOCK_ID = PALIO_EL_OPERATOR_MAX_ID + 1;

    public final static int HTML_FORCE_DELIMITER_BLOCK_MIN_ID = HTML_FORCE_DELIMITER_BLOCK_ID;

    public final static int HTML_FORCE_DELIMITER_BLOCK_MAX_ID = HTML_FORCE_DELIMITER_BLOCK_ID + 1;

    /**
     * Evaluates to 46143, with its ordinary range from 46148 to 48148.
     */
    public final static int SUPER_PALIO_ID = HTML_FORCE_DELIMITER_BLOCK_MAX_ID + 1;

    public final static int SUPER_PALIO_MIN_ID = SUPER_PALIO_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SUPER_PALIO_MAX_ID = SUPER_PALIO_MIN_ID + STEP;

    /**
     * Third short block, occupying 48149 and 48150. The block after it starts at 48151.
     */
    public final static int SUPER_PALIO_DELIMITER_BLOCK_ID = SUPER_PALIO_MAX_ID + 1;

    public final static int SUPER_PALIO_DELIMITER_BLOCK_MIN_ID = SUPER_PALIO_DELIMITER_BLOCK_ID;

    public final static int SUPER_PALIO_DELIMITER_BLOCK_MAX_ID = SUPER_PALIO_DELIMITER_BLOCK_ID + 1;

    /**
     * Evaluates to 48151, with MIN 48156 and MAX 50156.
     */
    public final static int JAVA_SCRIPT_ID = SUPER_PALIO_DELIMITER_BLOCK_MAX_ID + 1;

    public final static int JAVA_SCRIPT_MIN_ID = JAVA_SCRIPT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SCRIPT_MAX_ID = JAVA_SCRIPT_MIN_ID + STEP;

    /**
     * Evaluates to 50157, so regex tokens get a range disjoint from ordinary script tokens (50162
     * to 52162).
     */
    public final static int JAVA_SCRIPT_REGEX_ID = JAVA_SCRIPT_MAX_ID + 1;

    public final static int JAVA_SCRIPT_REGEX_MIN_ID = JAVA_SCRIPT_REGEX_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SCRIPT_REGEX_MAX_ID = JAVA_SCRIPT_REGEX_MIN_ID + STEP;

    public final static int GROOVY_MULTILINE_COMMENT_ID = JAVA_SCRIPT_REGEX_MAX_ID + 1;

    public final static int GROOVY_MULTILINE_COMMENT_MIN_ID = GROOVY_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int GROOVY_MULTILINE_COMMENT_MAX_ID = GROOVY_MULTILINE_COMMENT_MIN_ID + STEP;

    public final static int GROOVY_SINGLELINE_COMMENT_ID = GROOVY_MULTILINE_COMMENT_MAX_ID + 1;

    public final static int GROOVY_SINGLELINE_COMMENT_MIN_ID = GROOVY_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int GROOVY_SINGLELINE_COMMENT_MAX_ID = GROOVY_SINGLELINE_COMMENT_MIN_ID + STEP;

    /**
     * Fourth and last short block, covering 56175 and 56176. Every block after it is full-size, so
     * from here to the end consecutive bases differ by exactly 2006: 56177, 58183, 60189 and
     * onward.
     */
    public final static int GROOVY_GSTRING_DELIMITER_BLOCK_ID = GROOVY_SINGLELINE_COMMENT_MAX_ID + 1;

    public final static int GROOVY_GSTRING_DELIMITER_BLOCK_MIN_ID = GROOVY_GSTRING_DELIMITER_BLOCK_ID;

    public final static int GROOVY_GSTRING_DELIMITER_BLOCK_MAX_ID = GROOVY_GSTRING_DELIMITER_BLOCK_ID + 1;

    public final static int JAVA_MULTILINE_COMMENT_ID = GROOVY_GSTRING_DELIMITER_BLOCK_MAX_ID + 1;

    public final static int JAVA_MULTILINE_COMMENT_MIN_ID = JAVA_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_MULTILINE_COMMENT_MAX_ID = JAVA_MULTILINE_COMMENT_MIN_ID + STEP;

    public final static int JAVA_SINGLELINE_COMMENT_ID = JAVA_MULTILINE_COMMENT_MAX_ID + 1;

    public final static int JAVA_SINGLELINE_COMMENT_MIN_ID = JAVA_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SINGLELINE_COMMENT_MAX_ID = JAVA_SINGLELINE_COMMENT_MIN_ID + STEP;

    public final static int JAVA_SCRIPT_MULTILINE_COMMENT_ID = JAVA_SINGLELINE_COMMENT_MAX_ID + 1;

    public final static int JAVA_SCRIPT_MULTILINE_COMMENT_MIN_ID = JAVA_SCRIPT_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SCRIPT_MULTILINE_COMMENT_MAX_ID = JAVA_SCRIPT_MULTILINE_COMMENT_MIN_ID + STEP;

    public final static int JAVA_SCRIPT_SINGLELINE_COMMENT_ID = JAVA_SCRIPT_MULTILINE_COMMENT_MAX_ID + 1;

    public final static int JAVA_SCRIPT_SINGLELINE_COMMENT_MIN_ID = JAVA_SCRIPT_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SCRIPT_SINGLELINE_COMMENT_MAX_ID = JAVA_SCRIPT_SINGLELINE_COMMENT_MIN_ID + STEP;

    /**
     * Evaluates to 64201, with its ordinary range from 64206 to 66206.
     */
    public final static int SQL_ID = JAVA_SCRIPT_SINGLELINE_COMMENT_MAX_ID + 1;

    public final static int SQL_MIN_ID = SQL_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SQL_MAX_ID = SQL_MIN_ID + STEP;

    public final static int SQL_MULTILINE_COMMENT_ID = SQL_MAX_ID + 1;

    public final static int SQL_MULTILINE_COMMENT_MIN_ID = SQL_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SQL_MULTILINE_COMMENT_MAX_ID = SQL_MULTILINE_COMMENT_MIN_ID + STEP;

    public final static int SQL_SINGLELINE_COMMENT_ID = SQL_MULTILINE_COMMENT_MAX_ID + 1;

    public final static int SQL_SINGLELINE_COMMENT_MIN_ID = SQL_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SQL_SINGLELINE_COMMENT_MAX_ID = SQL_SINGLELINE_COMMENT_MIN_ID + STEP;

    public final static int SUPER_PALIO_MULTILINE_COMMENT_ID = SQL_SINGLELINE_COMMENT_MAX_ID + 1;

    public final static int SUPER_PALIO_MULTILINE_COMMENT_MIN_ID = SUPER_PALIO_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SUPER_PALIO_MULTILINE_COMMENT_MAX_ID = SUPER_PALIO_MULTILINE_COMMENT_MIN_ID + STEP;

    public final static int SUPER_PALIO_SINGLELINE_COMMENT_ID = SUPER_PALIO_MULTILINE_COMMENT_MAX_ID + 1;

    public final static int SUPER_PALIO_SINGLELINE_COMMENT_MIN_ID = SUPER_PALIO_SINGLELINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SUPER_PALIO_SINGLELINE_COMMENT_MAX_ID = SUPER_PALIO_SINGLELINE_COMMENT_MIN_ID + STEP;

    /**
     * Evaluates to 74231, and the single-quote block that follows starts at 76237.
     */
    public final static int SQL_DOUBLE_QUOTE_STRING_ID = SUPER_PALIO_SINGLELINE_COMMENT_MAX_ID + 1;

    public final static int SQL_DOUBLE_QUOTE_STRING_MIN_ID = SQL_DOUBLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SQL_DOUBLE_QUOTE_STRING_MAX_ID = SQL_DOUBLE_QUOTE_STRING_MIN_ID + STEP;

    public final static int SQL_SINGLE_QUOTE_STRING_ID = SQL_DOUBLE_QUOTE_STRING_MAX_ID + 1;

    public final static int SQL_SINGLE_QUOTE_STRING_MIN_ID = SQL_SINGLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SQL_SINGLE_QUOTE_STRING_MAX_ID = SQL_SINGLE_QUOTE_STRING_MIN_ID + STEP;

    /**
     * Evaluates to 78243, with MIN 78248 and MAX 80248.
     */
    public final static int CSS_ID = SQL_SINGLE_QUOTE_STRING_MAX_ID + 1;

    public final static int CSS_MIN_ID = CSS_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int CSS_MAX_ID = CSS_MIN_ID + STEP;

    /**
     * Evaluates to 80249. The style-block context uses the full-size layout rather than the
     * two-value delimiter layout.
     */
    public final static int CSS_STYLE_BLOCK_ID = CSS_MAX_ID + 1;

    public final static int CSS_STYLE_BLOCK_MIN_ID = CSS_STYLE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int CSS_STYLE_BLOCK_MAX_ID = CSS_STYLE_BLOCK_MIN_ID + STEP;

    public final static int CSS_MULTILINE_COMMENT_ID = CSS_STYLE_BLOCK_MAX_ID + 1;

    public final static int CSS_MULTILINE_COMMENT_MIN_ID = CSS_MULTILINE_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int CSS_MULTILINE_COMMENT_MAX_ID = CSS_MULTILINE_COMMENT_MIN_ID + STEP;

    public final static int CSS_DOUBLE_QUOTE_STRING_ID = CSS_MULTILINE_COMMENT_MAX_ID + 1;

    public final static int CSS_DOUBLE_QUOTE_STRING_MIN_ID = CSS_DOUBLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int CSS_DOUBLE_QUOTE_STRING_MAX_ID = CSS_DOUBLE_QUOTE_STRING_MIN_ID + STEP;

    public final static int CSS_SINGLE_QUOTE_STRING_ID = CSS_DOUBLE_QUOTE_STRING_MAX_ID + 1;

    public final static int CSS_SINGLE_QUOTE_STRING_MIN_ID = CSS_SINGLE_QUOTE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int CSS_SINGLE_QUOTE_STRING_MAX_ID = CSS_SINGLE_QUOTE_STRING_MIN_ID + STEP;

    /**
     * Evaluates to 88273, with its ordinary range from 88278 to 90278.
     */
    public final static int GROOVY_TRIPLE_STRING_ID = CSS_SINGLE_QUOTE_STRING_MAX_ID + 1;

    public final static int GROOVY_TRIPLE_STRING_MIN_ID = GROOVY_TRIPLE_STRING_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int GROOVY_TRIPLE_STRING_MAX_ID = GROOVY_TRIPLE_STRING_MIN_ID + STEP;

    /**
     * Evaluates to 90279. The comment, key and value blocks follow at 92285, 94291 and 96297.
     */
    public final static int PROPERTIES_ID = GROOVY_TRIPLE_STRING_MAX_ID + 1;

    public final static int PROPERTIES_MIN_ID = PROPERTIES_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PROPERTIES_MAX_ID = PROPERTIES_MIN_ID + STEP;

    public final static int PROPERTIES_COMMENT_ID = PROPERTIES_MAX_ID + 1;

    public final static int PROPERTIES_COMMENT_MIN_ID = PROPERTIES_COMMENT_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PROPERTIES_COMMENT_MAX_ID = PROPERTIES_COMMENT_MIN_ID + STEP;

    public final static int PROPERTIES_KEY_ID = PROPERTIES_COMMENT_MAX_ID + 1;

    public final static int PROPERTIES_KEY_MIN_ID = PROPERTIES_KEY_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PROPERTIES_KEY_MAX_ID = PROPERTIES_KEY_MIN_ID + STEP;

    public final static int PROPERTIES_VALUE_ID = PROPERTIES_KEY_MAX_ID + 1;

    public final static int PROPERTIES_VALUE_MIN_ID = PROPERTIES_VALUE_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PROPERTIES_VALUE_MAX_ID = PROPERTIES_VALUE_MIN_ID + STEP;

    /**
     * Start of the grouped brace, bracket and paren blocks, which come in threes per context. This
     * one is 98303, bracket is 100309 and paren is 102315. Each is a full block even though its
     * role is bracket matching.
     */
    public final static int PALIO_BRACE_BLOCK_ID = PROPERTIES_VALUE_MAX_ID + 1;

    public final static int PALIO_BRACE_BLOCK_MIN_ID = PALIO_BRACE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_BRACE_BLOCK_MAX_ID = PALIO_BRACE_BLOCK_MIN_ID + STEP;

    public final static int PALIO_BRACKET_BLOCK_ID = PALIO_BRACE_BLOCK_MAX_ID + 1;

    public final static int PALIO_BRACKET_BLOCK_MIN_ID = PALIO_BRACKET_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_BRACKET_BLOCK_MAX_ID = PALIO_BRACKET_BLOCK_MIN_ID + STEP;

    public final static int PALIO_PAREN_BLOCK_ID = PALIO_BRACKET_BLOCK_MAX_ID + 1;

    public final static int PALIO_PAREN_BLOCK_MIN_ID = PALIO_PAREN_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int PALIO_PAREN_BLOCK_MAX_ID = PALIO_PAREN_BLOCK_MIN_ID + STEP;

    /**
     * Evaluates to 104321, continuing the triples at 2006 intervals.
     */
    public final static int SUPER_PALIO_BRACE_BLOCK_ID = PALIO_PAREN_BLOCK_MAX_ID + 1;

    public final static int SUPER_PALIO_BRACE_BLOCK_MIN_ID = SUPER_PALIO_BRACE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SUPER_PALIO_BRACE_BLOCK_MAX_ID = SUPER_PALIO_BRACE_BLOCK_MIN_ID + STEP;

    public final static int SUPER_PALIO_BRACKET_BLOCK_ID = SUPER_PALIO_BRACE_BLOCK_MAX_ID + 1;

    public final static int SUPER_PALIO_BRACKET_BLOCK_MIN_ID = SUPER_PALIO_BRACKET_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SUPER_PALIO_BRACKET_BLOCK_MAX_ID = SUPER_PALIO_BRACKET_BLOCK_MIN_ID + STEP;

    public final static int SUPER_PALIO_PAREN_BLOCK_ID = SUPER_PALIO_BRACKET_BLOCK_MAX_ID + 1;

    public final static int SUPER_PALIO_PAREN_BLOCK_MIN_ID = SUPER_PALIO_PAREN_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SUPER_PALIO_PAREN_BLOCK_MAX_ID = SUPER_PALIO_PAREN_BLOCK_MIN_ID + STEP;

    /**
     * Evaluates to 110339. Its bracket and paren partners are 112345 and 114351.
     */
    public final static int COUNTING_HTML_BRACE_BLOCK_ID = SUPER_PALIO_PAREN_BLOCK_MAX_ID + 1;

    public final static int COUNTING_HTML_BRACE_BLOCK_MIN_ID = COUNTING_HTML_BRACE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int COUNTING_HTML_BRACE_BLOCK_MAX_ID = COUNTING_HTML_BRACE_BLOCK_MIN_ID + STEP;

    public final static int COUNTING_HTML_BRACKET_BLOCK_ID = COUNTING_HTML_BRACE_BLOCK_MAX_ID + 1;

    public final static int COUNTING_HTML_BRACKET_BLOCK_MIN_ID = COUNTING_HTML_BRACKET_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int COUNTING_HTML_BRACKET_BLOCK_MAX_ID = COUNTING_HTML_BRACKET_BLOCK_MIN_ID + STEP;

    public final static int COUNTING_HTML_PAREN_BLOCK_ID = COUNTING_HTML_BRACKET_BLOCK_MAX_ID + 1;

    public final static int COUNTING_HTML_PAREN_BLOCK_MIN_ID = COUNTING_HTML_PAREN_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int COUNTING_HTML_PAREN_BLOCK_MAX_ID = COUNTING_HTML_PAREN_BLOCK_MIN_ID + STEP;

    /**
     * Evaluates to 116357, followed by 118363 and 120369.
     */
    public final static int JAVA_SCRIPT_BRACE_BLOCK_ID = COUNTING_HTML_PAREN_BLOCK_MAX_ID + 1;

    public final static int JAVA_SCRIPT_BRACE_BLOCK_MIN_ID = JAVA_SCRIPT_BRACE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SCRIPT_BRACE_BLOCK_MAX_ID = JAVA_SCRIPT_BRACE_BLOCK_MIN_ID + STEP;

    public final static int JAVA_SCRIPT_BRACKET_BLOCK_ID = JAVA_SCRIPT_BRACE_BLOCK_MAX_ID + 1;

    public final static int JAVA_SCRIPT_BRACKET_BLOCK_MIN_ID = JAVA_SCRIPT_BRACKET_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SCRIPT_BRACKET_BLOCK_MAX_ID = JAVA_SCRIPT_BRACKET_BLOCK_MIN_ID + STEP;

    public final static int JAVA_SCRIPT_PAREN_BLOCK_ID = JAVA_SCRIPT_BRACKET_BLOCK_MAX_ID + 1;

    public final static int JAVA_SCRIPT_PAREN_BLOCK_MIN_ID = JAVA_SCRIPT_PAREN_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_SCRIPT_PAREN_BLOCK_MAX_ID = JAVA_SCRIPT_PAREN_BLOCK_MIN_ID + STEP;


    /**
     * Evaluates to 122375, followed by 124381 and 126387.
     */
    public final static int GROOVY_BRACE_BLOCK_ID = JAVA_SCRIPT_PAREN_BLOCK_MAX_ID + 1;

    public final static int GROOVY_BRACE_BLOCK_MIN_ID = GROOVY_BRACE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int GROOVY_BRACE_BLOCK_MAX_ID = GROOVY_BRACE_BLOCK_MIN_ID + STEP;

    public final static int GROOVY_BRACKET_BLOCK_ID = GROOVY_BRACE_BLOCK_MAX_ID + 1;

    public final static int GROOVY_BRACKET_BLOCK_MIN_ID = GROOVY_BRACKET_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int GROOVY_BRACKET_BLOCK_MAX_ID = GROOVY_BRACKET_BLOCK_MIN_ID + STEP;

    public final static int GROOVY_PAREN_BLOCK_ID = GROOVY_BRACKET_BLOCK_MAX_ID + 1;

    public final static int GROOVY_PAREN_BLOCK_MIN_ID = GROOVY_PAREN_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int GROOVY_PAREN_BLOCK_MAX_ID = GROOVY_PAREN_BLOCK_MIN_ID + STEP;


    /**
     * Evaluates to 128393, followed by 130399 and 132405.
     */
    public final static int JAVA_BRACE_BLOCK_ID = GROOVY_PAREN_BLOCK_MAX_ID + 1;

    public final static int JAVA_BRACE_BLOCK_MIN_ID = JAVA_BRACE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_BRACE_BLOCK_MAX_ID = JAVA_BRACE_BLOCK_MIN_ID + STEP;

    public final static int JAVA_BRACKET_BLOCK_ID = JAVA_BRACE_BLOCK_MAX_ID + 1;

    public final static int JAVA_BRACKET_BLOCK_MIN_ID = JAVA_BRACKET_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_BRACKET_BLOCK_MAX_ID = JAVA_BRACKET_BLOCK_MIN_ID + STEP;

    public final static int JAVA_PAREN_BLOCK_ID = JAVA_BRACKET_BLOCK_MAX_ID + 1;

    public final static int JAVA_PAREN_BLOCK_MIN_ID = JAVA_PAREN_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int JAVA_PAREN_BLOCK_MAX_ID = JAVA_PAREN_BLOCK_MIN_ID + STEP;


    /**
     * Evaluates to 134411, followed by 136417 and 138423.
     */
    public final static int SQL_BRACE_BLOCK_ID = JAVA_PAREN_BLOCK_MAX_ID + 1;

    public final static int SQL_BRACE_BLOCK_MIN_ID = SQL_BRACE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SQL_BRACE_BLOCK_MAX_ID = SQL_BRACE_BLOCK_MIN_ID + STEP;

    public final static int SQL_BRACKET_BLOCK_ID = SQL_BRACE_BLOCK_MAX_ID + 1;

    public final static int SQL_BRACKET_BLOCK_MIN_ID = SQL_BRACKET_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SQL_BRACKET_BLOCK_MAX_ID = SQL_BRACKET_BLOCK_MIN_ID + STEP;

    public final static int SQL_PAREN_BLOCK_ID = SQL_BRACKET_BLOCK_MAX_ID + 1;

    public final static int SQL_PAREN_BLOCK_MIN_ID = SQL_PAREN_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int SQL_PAREN_BLOCK_MAX_ID = SQL_PAREN_BLOCK_MIN_ID + STEP;


    /**
     * Evaluates to 140429, followed by 142435.
     */
    public final static int CSS_BRACE_BLOCK_ID = SQL_PAREN_BLOCK_MAX_ID + 1;

    public final static int CSS_BRACE_BLOCK_MIN_ID = CSS_BRACE_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int CSS_BRACE_BLOCK_MAX_ID = CSS_BRACE_BLOCK_MIN_ID + STEP;

    public final static int CSS_BRACKET_BLOCK_ID = CSS_BRACE_BLOCK_MAX_ID + 1;

    public final static int CSS_BRACKET_BLOCK_MIN_ID = CSS_BRACKET_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int CSS_BRACKET_BLOCK_MAX_ID = CSS_BRACKET_BLOCK_MIN_ID + STEP;

    /**
     * Last block in the chain. It evaluates to 144441, with MIN 144446 and MAX 146446. A block
     * inserted anywhere above would shift all of these.
     */
    public final static int CSS_PAREN_BLOCK_ID = CSS_BRACKET_BLOCK_MAX_ID + 1;

    public final static int CSS_PAREN_BLOCK_MIN_ID = CSS_PAREN_BLOCK_ID + LANGUAGE_SPECIAL_TOKENS;

    public final static int CSS_PAREN_BLOCK_MAX_ID = CSS_PAREN_BLOCK_MIN_ID + STEP;


    /**
     * This is the only constant here computed by a method call, so it is not a compile-time
     * constant. It is set when this class is initialized and is read at run time by code that uses
     * it. The other constants are constant expressions inlined into compiled callers, so changing
     * them requires recompiling those callers. Nothing in this class ties its value to
     * NO_LANGUAGE_ID.
     */
    public final static int MIN_ID = Style.getLowestStyleValue();

    /**
     * Evaluates to 146446 + 1 = 146447, one past the top of the last block and the base a block
     * appended at the end would take. All sums stay far below Integer.MAX_VALUE, so none of this
     * int arithmetic overflows.
     */
    public final static int MAX_ID = CSS_PAREN_BLOCK_MAX_ID + 1;

}
