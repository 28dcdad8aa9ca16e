/*
 * Splits one editor line into language blocks, turns each block into highlighting tokens, and maps
 * every token type number to a style name. A subclass's tokenizeLine calls the protected helpers
 * in this order: initializeParagraphContext, getBlocksInLine, tokenizeBlocks,
 * addDefaultTokenIfTokenizationFailed, then updateParagraphFullContext. The helpers share the
 * token set and line context held in instance fields, and initializeParagraphContext replaces both
 * at the start of each line. getStyleName looks a type up in the fixed map first and falls back to
 * numeric ranges when the type has no entry.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.HashMap;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.TokenIDCorrector;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

/**
 * Base for line tokenizers. It keeps the per-line working state in protected fields that the
 * subclass's tokenizeLine fills and returns.
 */
public abstract class DefaultTokenizer implements
        Tokenizer<ParagraphContext> {

    /**
     * Exclusive upper bound for token types: getStyleName rejects any type at or above it, and
     * getMaxTokenType reports one less.
     */
    protected final int tokenTypeCount;
    /**
     * Exact token type to style name table, filled once by the constructor and read only by
     * getStyleName.
     */
    protected final HashMap<Integer, String> styleNames;

    /**
     * Token set being built for the current line; getBlocksInLine does not touch it, but
     * tokenizeBlocks, the padding step and updateParagraphFullContext all work on it.
     */
    protected DefaultTokenSet<ParagraphContext> paragraphFullContext;
    /**
     * Context that the block finders advance while the current line is scanned; its final state is
     * copied into the token set's state at the end.
     */
    protected ParagraphContext lineParagraphContext;

    /**
     * Style names used as values in styleNames and returned by getStyleName; several token types
     * can share one name.
     */
    public static final String Default = "Default";
    public static final String NoLanguageDefault = "NoLanguageDefault";
    public static final String StringDefault = "StringDefault";
    public static final String RegexDefault = "RegexDefault";
    public static final String PalioDefault = "PalioDefault";
    public static final String HtmlDefault = "HtmlDefault";
    public static final String HtmlTagDefault = "HtmlTagDefault";
    public static final String GroovyDefault = "GroovyDefault";
    public static final String JavaDefault = "JavaDefault";
    public static final String SuperPalioDefault = "SuperPalioDefault";
    public static final String JavaScriptDefault = "JavaScriptDefault";
    public static final String NestedJavaScriptDefault = "NestedJavaScriptDefault";
    public static final String PalioParameterDefault = "PalioParameterDefault";
    public static final String SqlDefault = "SqlDefault";
    public static final String CssDefault = "CssDefault";
    public static final String CssStyleDefault = "CssStyleDefault";
    public static final String PropertiesDefault = "PropertiesDefault";

    public static final String GroovyKeyword = "GroovyKeyword";
    public static final String GroovyComment = "GroovyComment";
    public static final String JavaKeyword = "JavaKeyword";
    public static final String JavaComment = "JavaComment";
    public static final String JavaScriptKeyword = "JavaScriptKeyword";
    public static final String JavaScriptMethod = "JavaScriptMethod";
    public static final String JavaScriptComment = "JavaScriptComment";
    public static final String TagMarker = "TagMarker";
    public static final String HtmlTag = "HtmlTag";
    public static final String HtmlAttribute = "HtmlAttribute";
    public static final String HtmlComment = "HtmlComment";
    public static final String PalioComment = "PalioComment";
    public static final String PalioOperator = "PalioOperator";
    public static final String PalioTypes = "PalioTypes";
    public static final String PalioObjectCode = "PalioObjectCode";
    public static final String PalioObjectID = "PalioObjectID";
    public static final String PalioMethod = "PalioMethod";
    public static final String PalioParameterDate = "PalioParameterDate";
    public static final String PalioParameterNumber = "PalioParameterNumber";
    public static final String PalioParameterKeyword = "PalioParameterKeyword";
    public static final String PalioGlobalVariable = "PalioGlobalVariable";
    public static final String PalioLocalVariable = "PalioLocalVariable";
    public static final String SqlComment = "SqlComment";
    public static final String SqlCommonKeyword = "SqlCommonKeyword";
    public static final String CssComment = "CssComment";
    public static final String CssSelector = "CssSelector";
    public static final String CssKeyword = "CssKeyword";
    public static final String CssStyleNumber = "CssStyleNumber";
    public static final String CssStyleKey = "CssStyleKey";
    public static final String CssStyleKeySpecific = "CssStyleKeySpecific";
    public static final String CssStyleValue = "CssStyleValue";
    public static final String PropertiesComment = "PropertiesComment";
    public static final String PropertiesKey = "PropertiesKey";
    public static final String PropertiesValue = "PropertiesValue";

    public static final String Deprecated = "Deprecated";
    public static final String Error = "Error";
    public static final String Invalid = "Invalid";
    public static final String NotExist = "NotExist";

    /**
     * Special styles whose negative priorities also serve as token type keys in styleNames, so
     * they cannot collide with the positive language type numbers.
     */
    public enum Style {

        ERROR_IN_CODE(-1),
        NOT_EXISTS(-2),
        INVALID(-3),
        DEPRECATED(-4),
        DEFAULT(-5);

        private int priority;

        private Style(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * Starts from 0, so the result is never above 0; with the five constants below it returns
         * -5, the DEFAULT priority.
         */
        public static int getLowestStyleValue() {
            int lowestValue = 0;
            for (Style style : Style.values()) {
                lowestValue = Math.min(lowestValue, style.getPriority());
            }
            return lowestValue;
        }
    }

    /**
     * The capacity of 300 only pre-sizes the map; the table is filled immediately, so getStyleName
     * can be used as soon as construction returns.
     */
    public DefaultTokenizer() {
        tokenTypeCount = 144442;
        styleNames = new HashMap<Integer, String>(300);
        initializeStyles();
    }

    /**
     * Each put replaces any earlier entry for the same key, so a key listed twice keeps whichever
     * name was put last; here both repeated keys get the same name again.
     */
    private void initializeStyles() {
        styleNames.put(1, NoLanguageDefault);

        styleNames.put(2007, HtmlDefault);
        styleNames.put(6019, HtmlTagDefault);

        styleNames.put(38115, GroovyDefault);
        styleNames.put(26079, StringDefault);
        styleNames.put(28085, StringDefault);
        styleNames.put(86267, StringDefault);

        styleNames.put(40121, JavaDefault);
        styleNames.put(30091, StringDefault);
        styleNames.put(32097, StringDefault);

        styleNames.put(38115, GroovyDefault);

        styleNames.put(12037, PalioDefault);
        styleNames.put(14043, PalioDefault);

        styleNames.put(42129, PalioParameterDefault);

        styleNames.put(44137, SuperPalioDefault);
        styleNames.put(20061, StringDefault);
        styleNames.put(36109, StringDefault);
        styleNames.put(34103, StringDefault);
        styleNames.put(22067, StringDefault);
        styleNames.put(24073, StringDefault);

        styleNames.put(48151, RegexDefault);

        styleNames.put(46145, JavaScriptDefault);

        styleNames.put(62195, SqlDefault);

        styleNames.put(72225, StringDefault);
        styleNames.put(74231, StringDefault);

        styleNames.put(76237, CssDefault);
        styleNames.put(78243, CssStyleDefault);
        styleNames.put(88273, PropertiesDefault);

        styleNames.put(82255, StringDefault);
        styleNames.put(84261, StringDefault);

        styleNames.put(96297, PalioDefault);
        styleNames.put(98303, PalioDefault);
        styleNames.put(100309, PalioDefault);

        styleNames.put(108333, HtmlDefault);
        styleNames.put(110339, HtmlDefault);
        styleNames.put(112345, HtmlDefault);

        styleNames.put(114351, JavaScriptDefault);
        styleNames.put(116357, JavaScriptDefault);
        styleNames.put(118363, JavaScriptDefault);

        styleNames.put(126387, JavaDefault);
        styleNames.put(128393, JavaDefault);
        styleNames.put(130399, JavaDefault);

        styleNames.put(42127, PalioDefault);

        styleNames.put(120369, GroovyDefault);
        styleNames.put(122375, GroovyDefault);
        styleNames.put(124381, GroovyDefault);
        styleNames.put(54169, GroovyDefault);

        styleNames.put(46143, PalioDefault);
        styleNames.put(102315, PalioDefault);
        styleNames.put(104321, PalioDefault);
        styleNames.put(106327, PalioDefault);

        styleNames.put(132405, SqlDefault);
        styleNames.put(134411, SqlDefault);
        styleNames.put(136417, SqlDefault);

        styleNames.put(138423, CssDefault);
        styleNames.put(140429, CssDefault);
        styleNames.put(142435, CssDefault);

        styleNames.put(86267, StringDefault);

        styleNames.put(38124, GroovyComment);
        styleNames.put(38183, GroovyKeyword);

        styleNames.put(40130, JavaComment);
        styleNames.put(40184, JavaKeyword);

        styleNames.put(2244, TagMarker);
        styleNames.put(2245, TagMarker);
        styleNames.put(2246, TagMarker);

        styleNames.put(2139, HtmlTag);
        styleNames.put(2232, HtmlAttribute);
        styleNames.put(2016, HtmlComment);

        styleNames.put(44146, PalioComment);
        styleNames.put(44212, PalioOperator);
        styleNames.put(44160, PalioTypes);

        styleNames.put(44152, PalioObjectCode);
        styleNames.put(44153, PalioObjectID);

        styleNames.put(44177, PalioMethod);
        styleNames.put(44178, PalioMethod);

        styleNames.put(44181, PalioGlobalVariable);
        styleNames.put(44180, PalioLocalVariable);

        styleNames.put(12046, PalioComment);
        styleNames.put(12086, PalioOperator);
        styleNames.put(12103, PalioTypes);
        styleNames.put(12055, PalioObjectCode);
        styleNames.put(12056, PalioObjectID);
        styleNames.put(12060, PalioMethod);
        styleNames.put(12049, PalioMethod);
        styleNames.put(12050, PalioMethod);
        styleNames.put(12061, PalioMethod);
        styleNames.put(12064, PalioGlobalVariable);
        styleNames.put(12063, PalioLocalVariable);

        styleNames.put(42154, PalioTypes);
        styleNames.put(42158, PalioParameterDate);
        styleNames.put(42161, PalioParameterKeyword);
        styleNames.put(42160, PalioParameterNumber);

        styleNames.put(46234, TagMarker);
        styleNames.put(46235, TagMarker);
        styleNames.put(46233, TagMarker);

        styleNames.put(46154, HtmlTag);

        styleNames.put(46212, JavaScriptKeyword);
        styleNames.put(46155, JavaScriptComment);
        styleNames.put(46221, PalioParameterNumber);

        styleNames.put(62231, SqlComment);
        styleNames.put(62407, SqlCommonKeyword);
        styleNames.put(62440, SqlCommonKeyword);
        styleNames.put(62503, SqlCommonKeyword);
        styleNames.put(62520, SqlCommonKeyword);
        styleNames.put(62529, SqlCommonKeyword);

        styleNames.put(76246, CssComment);
        styleNames.put(76253, CssKeyword);
        styleNames.put(76260, CssSelector);
        styleNames.put(78254, CssSelector);

        styleNames.put(78546, CssStyleNumber);
        styleNames.put(78369, CssStyleKey);
        styleNames.put(78540, CssStyleKeySpecific);
        styleNames.put(78535, CssStyleValue);

        styleNames.put(88282, PropertiesComment);
        styleNames.put(88283, PropertiesKey);
        styleNames.put(88284, PropertiesValue);

        // Maps each Style priority (-5 to -1) to its name; getStyleName reaches these entries only
        // if TokenIDCorrector.MIN_ID lets such negative types through its range check.
        styleNames.put(Style.DEFAULT.getPriority(), Default);
        styleNames.put(Style.DEPRECATED.getPriority(), Deprecated);
        styleNames.put(Style.ERROR_IN_CODE.getPriority(), Error);
        styleNames.put(Style.INVALID.getPriority(), Invalid);
        styleNames.put(Style.NOT_EXISTS.getPriority(), NotExist);
    }

    /**
     * Emits one token per block, using the block's language type as the token type, without any
     * per-language tokenizing. Only block lengths are passed, so the blocks must be in text order
     * and contiguous for the tokens to line up with the characters.
     */
    protected final void testTokenizeBlocks(char[] text, LanguageBlockContainer blocks) {
        for (LanguageBlock block : blocks) {
            paragraphFullContext.safeAddToken(block.getBlockLength(), block.getLanguageType());
        }

    }

    /**
     * Dispatches each block by its language type to the matching BlockTokenizer method, which
     * appends that block's tokens to paragraphFullContext; blocks must arrive in text order
     * because tokens are appended one after another.
     */
    protected final void tokenizeBlocks(char[] text, LanguageBlockContainer blocks) {

        for (LanguageBlock block : blocks) {
            if (block.getLanguageType() == 12037) {
                BlockTokenizer.getInstance().tokenizePalioBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 42129) {
                BlockTokenizer.getInstance().tokenizePalioParameterBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 6019) {
                BlockTokenizer.getInstance().tokenizeHtmlTagBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 40121) {
                BlockTokenizer.getInstance().tokenizeJavaBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 46145) {
                BlockTokenizer.getInstance().tokenizeJavaScriptBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 44137) {
                BlockTokenizer.getInstance().tokenizeSuperPalioBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 38115) {
                BlockTokenizer.getInstance().tokenizeGroovyBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 76237) {
                BlockTokenizer.getInstance().tokenizeCssBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 78243) {
                BlockTokenizer.getInstance().tokenizeCssStyleBlock(text, block, paragraphFullContext);
            } else if (block.getLanguageType() == 62195) {
                BlockTokenizer.getInstance().tokenizeSqlBlock(text, block, paragraphFullContext);
            } else {
                // Any language type without a dedicated tokenizer, including the type 1
                // single-character blocks from getBlocksInLine, becomes one token covering the
                // whole block.
                paragraphFullContext.safeAddToken(block.getBlockLength(), block.getLanguageType());
            }
        }
    }

    /**
     * With tokenTypeCount set to 144442 this returns 144441, the highest type getStyleName
     * accepts.
     */
    public int getMaxTokenType() {
        return tokenTypeCount - 1;
    }

    /**
     * Resolves a token type to a style name in two stages: an exact entry in styleNames, and
     * otherwise the first numeric range that contains the type, with Default as the final
     * fallback, so it never returns null for an accepted type.
     */
    @Override
    public String getStyleName(int tokenType) throws IllegalArgumentException {
        // Types below TokenIDCorrector.MIN_ID or at or above 144442 are rejected with an exception
        // before the map is consulted.
        if (tokenType < TokenIDCorrector.MIN_ID || tokenType >= tokenTypeCount) {
            throw new IllegalArgumentException("Bad token type");
        }

        String styleName = styleNames.get(tokenType);
        if (styleName == null) {
            // Both range bounds are exclusive and the ranges are tried in order. For example,
            // 12500 has no map entry but lies between 12042 and 14042, so it gets PalioDefault,
            // while 50000 matches no range and gets Default.
            if (tokenType < 14042 && tokenType > 12042) {
                styleName = PalioDefault;
            } else if (tokenType < 44134 && tokenType > 42134) {
                styleName = PalioParameterDefault;
            } else if (tokenType < 4012 && tokenType > 2012) {
                styleName = HtmlDefault;
            } else if (tokenType < 8024 && tokenType > 6024) {
                styleName = HtmlTagDefault;
            } else if (tokenType < 40120 && tokenType > 38120) {
                styleName = GroovyDefault;
            } else if (tokenType < 42126 && tokenType > 40126) {
                styleName = JavaDefault;
            } else if (tokenType < 48150 && tokenType > 46150) {
                styleName = JavaScriptDefault;
            } else if (tokenType < 46142 && tokenType > 44142) {
                styleName = SuperPalioDefault;
            } else if (tokenType < 64200 && tokenType > 62200) {
                styleName = SqlDefault;
            } else if (tokenType < 78242 && tokenType > 76242) {
                styleName = CssDefault;
            } else if (tokenType < 80248 && tokenType > 78248) {
                styleName = CssDefault;
            } else if (tokenType < 90278 && tokenType > 88278) {
                styleName = PropertiesDefault;
            } else {
                styleName = Default;
            }
        }
        return styleName;
    }

    /**
     * Each implementation receives the previous line's context and returns the tokens for length
     * characters of text starting at offset.
     */
    @Override
    public abstract TokenSet<ParagraphContext> tokenizeLine(ParagraphContext context, char[] text, int offset, int length,
            int absoluteOffset, SyntaxDocument document);

    /**
     * A null context, used when there is no earlier state, is replaced by a fresh
     * ParagraphContext. Each call creates a new token set and builds the working line context from
     * the given one, so state from a previous line never leaks in through these fields.
     */
    protected void initializeParagraphContext(ParagraphContext context) {
        ParagraphContext paragraphContext;
        if (context == null) {
            paragraphContext = new ParagraphContext();
        } else {
            paragraphContext = context;
        }
        paragraphFullContext = new DefaultTokenSet<ParagraphContext>();
        lineParagraphContext = new ParagraphContext(paragraphContext);
    }

    /**
     * Creates the token set's state on first use, then copies the four context parts reached at
     * the end of the line into it, so the returned token set carries that context.
     */
    protected void updateParagraphFullContext() {
        if (paragraphFullContext.getState() == null) {
            paragraphFullContext.setState(new ParagraphContext());
        }
        paragraphFullContext.getState().setLastContextType(lineParagraphContext.getLastContextType());
        paragraphFullContext.getState().setServerLexerContext(lineParagraphContext.getServerLexerContext());
        paragraphFullContext.getState().setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
        paragraphFullContext.getState().setFlatContext(lineParagraphContext.getFlatContext());
    }

    /**
     * Walks the line from offset to offset+length, asking the current block finder where its block
     * ends and recording each non-empty span as a LanguageBlock with that finder's language type.
     * The result's suggested finder continues the scan, and a null finder is replaced by the
     * family's finder for the current context or, failing that, by its default finder.
     */
    public LanguageBlockContainer getBlocksInLine(BlockFinderFamily defaultBlockFinderFamily,
            ParagraphContext paragraphContext, char[] text, int offset, int length, SyntaxDocument document) {
        LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

        BlockFinder blockFinder = null;
        // These flags track whether the last two passes produced no block; they are cleared only
        // when a pass adds a block.
        boolean notAddedInCurrentLoop = false;
        boolean notAddedInPreviousLoop = false;
        int end = offset + length;
        for (int index = offset; index < end; index++) {

            if (blockFinder == null) {
                blockFinder = defaultBlockFinderFamily.getBlockFinder(paragraphContext);

                if (blockFinder == null) {
                    blockFinder = defaultBlockFinderFamily.getDefaultBlockFinder();
                }
            }

            BlockFinderResult blockFinderResult = blockFinder.findBlocks(paragraphContext, text, index, end, document);
            // A start offset different from index means the finder consumed text, so the span from
            // index up to that offset becomes a block.
            if (blockFinderResult.getStartAbsoluteOffset() != index) {
                languageBlocks.add(new LanguageBlock(index, blockFinderResult.getStartAbsoluteOffset() - index, blockFinder.getLanguageType()));
                notAddedInCurrentLoop = false;
            } else {
                notAddedInPreviousLoop = notAddedInCurrentLoop;
                notAddedInCurrentLoop = true;
            }
            blockFinder = blockFinderResult.getSuggestedBlockFinder();
            // Set one short of the new start because the for loop's increment moves index onto it.
            index = blockFinderResult.getStartAbsoluteOffset() - 1;

            // two passes in a row without progress: emit a one-character default block
            if (notAddedInPreviousLoop && notAddedInCurrentLoop) {
                // After a forced step the flags stay set, so every further pass in a row without
                // progress also emits a one-character block until some pass adds a real one.
                // Because index is then set to the stalled offset, the loop's increment starts the
                // next pass one character further on.
                languageBlocks.add(new LanguageBlock(index, 1, 1));
                index = blockFinderResult.getStartAbsoluteOffset();
            }

        }
        return languageBlocks;
    }

    /**
     * Compares the line length with the end offset of the last token; for example, with length 40
     * and the last token ending at 32, an 8-character token is appended. Nothing is added when the
     * tokens already reach or pass the line end.
     */
    public void addDefaultTokenIfTokenizationFailed(final int length) {
        int tokenCount = paragraphFullContext.getTokenCount();
        int addDefaultTokenLength = length;
        if (tokenCount > 0) {
            addDefaultTokenLength -= paragraphFullContext.getTokenEndOffset(tokenCount - 1);
        }

        // fill the rest of the line with the last token type
        if (addDefaultTokenLength > 0) {
            int lastType;
            if (paragraphFullContext.getTokenCount() > 0) {
                lastType = paragraphFullContext.getTokenType(paragraphFullContext.getTokenCount() - 1);
            } else {
                // With no tokens at all, the whole line gets type 1, the NoLanguageDefault entry
                // in styleNames.
                lastType = 1;
            }
            paragraphFullContext.safeAddToken(addDefaultTokenLength, lastType);
        }
    }
}
