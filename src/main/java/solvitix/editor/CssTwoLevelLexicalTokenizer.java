/*
 * Splits one line of text into language blocks with a CSS-aware block finder, turns each block
 * into styled tokens, and maps token types to style names. tokenizeLine resets the shared token
 * set and line context, then finds blocks with 58175 as the starting type. It lets BlockTokenizer
 * rewrite comment blocks, sends each block to a BlockTokenizer method chosen by its language type,
 * pads the line with a type-0 token and copies the line-end context into the result's state.
 * getStyleName resolves a type from the constructor's table first, then by numeric range. Both
 * working fields are overwritten on every tokenizeLine call, so an instance holds one line's
 * results at a time.
 */
package solvitix.editor;

import java.util.HashMap;

import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;
import solvitix.editor.block.css.CssLanguageBlockFinder;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class CssTwoLevelLexicalTokenizer implements Tokenizer<ParagraphContext> {

    /**
     * Exclusive upper bound of the token types getStyleName accepts; the constructor sets it to
     * 68206.
     */
    protected final int tokenTypeCount;
    protected BlockTokenizer blockTokenizer;

    /**
     * Style names for token types that have an explicit entry; any type missing here falls back to
     * the range rules in getStyleName.
     */
    protected final HashMap<Integer, String> styleNames;

    /**
     * Token set for the line being tokenized; tokenizeLine replaces it at the start of each call,
     * and TokenizeBlocks and the block tokenizer append to it.
     */
    protected DefaultTokenSet<ParagraphContext> paragraphFullContext;
    protected ParagraphContext lineParagraphContext;

    public static final String NoLanguageDefault = "NoLanguageDefault";
    public static final String PalioDefault = "PalioDefault";
    public static final String SuperPalioDefault = "SuperPalioDefault";
    public static final String PalioParameterDefault = "PalioParameterDefault";
    public static final String CssDefault = "CssDefault";
    public static final String CssComment = "CssComment";
    public static final String CssKeyword = "CssKeyword";
    public static final String CssUnit = "CssUnit";
    public static final String CssColor = "CssColor";
    public static final String CssNumber = "CssNumber";
    public static final String PalioComment = "PalioComment";
    public static final String PalioOperator = "PalioOperator";
    public static final String PalioTypes = "PalioTypes";
    public static final String PalioObjectCode = "PalioObjectCode";
    public static final String PalioObjectID = "PalioObjectID";
    public static final String PalioMethod = "PalioMethod";
    public static final String PalioParameterDate = "PalioParameterDate";
    public static final String PalioParameterNumber = "PalioParameterNumber";
    public static final String PalioParameterKeyword = "PalioParameterKeyword";
    public static final String PalioParameterComma = "PalioParameterComma";
    public static final String PalioGlobalVariable = "PalioGlobalVariable";
    public static final String PalioLocalVariable = "PalioLocalVariable";


    /**
     * Returns a copy of the current token set and then clears the field's set, so a second call
     * without a new tokenizeLine returns a copy of the cleared set.
     */
    protected final DefaultTokenSet getParagraphFullContext() {
        DefaultTokenSet _paragraphFullContext = paragraphFullContext.copy();
        paragraphFullContext.clear();
        return _paragraphFullContext;
    }

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length) {

        ParagraphContext paragraphContext;


        // A null context means there is no state from a previous line, so tokenizing starts from a
        // fresh ParagraphContext.
        if (lineContext == null) {
            paragraphContext = new ParagraphContext();
        } else {
            paragraphContext = lineContext;
        }

        paragraphFullContext = new DefaultTokenSet<ParagraphContext>();
        // The block finder receives this new context built from the incoming one and updates it
        // while scanning; its final values become the returned state below.
        lineParagraphContext = new ParagraphContext(paragraphContext);

        // The last argument, 58175, is the same type that TokenizeBlocks routes to
        // tokenizeCssBlock.
        LanguageBlockContainer blocks = (LanguageBlockContainer) new CssLanguageBlockFinder().findBlocks(
                lineParagraphContext, text, offset, length, 58175);
        // Runs before TokenizeBlocks, so comment blocks are already rewritten when blocks are
        // dispatched by type.
        blockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);

        TokenizeBlocks(text, blocks);

        // Fill rest of paragraph with default token
        int tokenCount = paragraphFullContext.getTokenCount();
        // Example: length 40 with the last token ending at 30 adds a 10-character type-0 token;
        // with no tokens the whole length becomes one type-0 token; if the tokens already reach 40
        // or beyond, nothing is added.
        int addDefaultTokenLength = length;
        if (tokenCount - 1 >= 0) {
            addDefaultTokenLength -= paragraphFullContext.getTokenEndOffset(tokenCount - 1);
        }

        if (addDefaultTokenLength > 0) {
            paragraphFullContext.safeAddToken(addDefaultTokenLength, 0);
        }

        // *** Update state

        if (paragraphFullContext.getState() == null) {
            // Guarantees a state object exists before the four setters below write into it.
            paragraphFullContext.setState(new ParagraphContext());
        }

        // Copies the context the finder left at the end of the line into the result's state, so
        // the caller can pass it back as lineContext for the next line.
        paragraphFullContext.getState().setLastContextType(lineParagraphContext.getLastContextType());
        paragraphFullContext.getState().setServerLexerContext(lineParagraphContext.getServerLexerContext());
        paragraphFullContext.getState().setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
        paragraphFullContext.getState().setEscapeChar(lineParagraphContext.getEscapeChar());

        return paragraphFullContext;
    }


    /**
     * Adds one token per block, using the block's own length and language type, with no
     * per-language tokenizing.
     */
    private void TestTokenizeBlocks (char[] text, LanguageBlockContainer blocks) {
        for (LanguageBlock block : blocks) {
            paragraphFullContext.safeAddToken(block.getBlockLenth(), block.getLanguageType());
        }
    }

    private void TokenizeBlocks (char[] text, LanguageBlockContainer blocks) {
        // Blocks are handled in order and each one appends its tokens to paragraphFullContext, so
        // the token order follows the block order.
        for (LanguageBlock block : blocks) {

            if (block.getLanguageType() == 8025) {

                blockTokenizer.tokenizePalioBlock(text, block, paragraphFullContext);

            // Palio parameters
            } else if (block.getLanguageType() == 26079) {

                blockTokenizer.tokenizePalioParameterBlock(text, block, paragraphFullContext);

            // CSS
            } else if (block.getLanguageType() == 58175) {

                blockTokenizer.tokenizeCssBlock(text, block, paragraphFullContext);

            // SuperPalio
            } else if (block.getLanguageType() == 28085) {

                blockTokenizer.tokenizeSuperPalioBlock(text, block, paragraphFullContext);

            } else {

                // A block of any other language type becomes a single token of that type spanning
                // the whole block.
                paragraphFullContext.safeAddToken(block.getBlockLenth(), block.getLanguageType());

            }
        }



    }

    @Override
    public String getStyleName(int i) throws IndexOutOfBoundsException {
        // Any type outside 0 to tokenTypeCount-1 throws IllegalArgumentException.
        if (i >= 0 && i < tokenTypeCount) {
            String result = styleNames.get(i);
            if (result == null) {
                // Example: 8050 has no table entry and lies strictly between 8030 and 10030, so it
                // resolves to PalioDefault; 58175 has an entry and returns CssDefault directly;
                // 100 matches no range and yields "Default".
                if (i < 10030 && i > 8030) {
                    result = PalioDefault;
                } else if (i < 28084 && i > 26084) {
                    result = PalioParameterDefault;
                } else if (i < 60180 && i > 58180) {
                    result = CssDefault;
                } else if (i < 30090 && i > 28090) {
                    result = SuperPalioDefault;
                } else {
                    result = "Default";
                }
            }

            return result;
        } else {
            throw new IllegalArgumentException("Bad token type");
        }
    }

    @Override
    public final int getMaxTokenType() {
        return Integer.MAX_VALUE;
    }

    public CssTwoLevelLexicalTokenizer() {
        tokenTypeCount = 68206;
        styleNames = new HashMap<Integer, String>(80);

        styleNames.put(1, NoLanguageDefault);

        // Default tokens for other languages
        styleNames.put(8025, PalioDefault);
        // Type 26079 maps to "StringDefault" here, while unlisted types from 26085 to 28083 fall
        // back to PalioParameterDefault.
        styleNames.put(26079, "StringDefault");
        styleNames.put(28085, SuperPalioDefault);
        styleNames.put(14043, "StringDefault");
        styleNames.put(16049, "StringDefault");
        styleNames.put(20061, "StringDefault");
        styleNames.put(64193, "RegexDefault");

        styleNames.put(58175, CssDefault);
        styleNames.put(52157, "corrector");
        styleNames.put(58184, CssComment);
        styleNames.put(58190, CssKeyword);
        styleNames.put(58206, CssUnit);
        styleNames.put(58208, CssColor);
        styleNames.put(58210, CssNumber);

        // Palio
        styleNames.put(28094, PalioComment);
        styleNames.put(28160, PalioOperator);
        styleNames.put(28108, PalioTypes);
        styleNames.put(28100, PalioObjectCode);
        styleNames.put(28101, PalioObjectID);
        styleNames.put(28125, PalioMethod);
        styleNames.put(28126, PalioMethod);
        styleNames.put(28129, PalioGlobalVariable);
        styleNames.put(28128, PalioLocalVariable);

        // This group in the 8000s uses the same style names as the group in the 28000s; explicit
        // entries win over the PalioDefault range in getStyleName.
        styleNames.put(8034, PalioComment);
        styleNames.put(8071, PalioOperator);
        styleNames.put(8088, PalioTypes);
        styleNames.put(8040, PalioObjectCode);
        styleNames.put(8041, PalioObjectID);
        styleNames.put(8045, PalioMethod);
        styleNames.put(8046, PalioMethod);
        styleNames.put(8049, PalioGlobalVariable);
        styleNames.put(8048, PalioLocalVariable);

        // Palio parameters
        styleNames.put(26104, PalioTypes); // Note: it's the same as PalioTypes
        styleNames.put(26108, PalioParameterDate);
        styleNames.put(26111, PalioParameterKeyword);
        styleNames.put(26110, PalioParameterNumber);
        styleNames.put(26127, PalioParameterComma);

        // tokenizeLine and TokenizeBlocks call this instance on every line, so it must be created
        // here.
        blockTokenizer = new BlockTokenizer();
    }

    /**
     * Appends a token only when length is positive, so zero or negative lengths add nothing.
     */
    protected void addToken(int length, int type) {
        if (length > 0) {
            paragraphFullContext.safeAddToken(length, type);
        }
    }

    @Override
    public String toString() {
        return "GroovyTwoLevelLexicalTokenizer[]";
    }

}
