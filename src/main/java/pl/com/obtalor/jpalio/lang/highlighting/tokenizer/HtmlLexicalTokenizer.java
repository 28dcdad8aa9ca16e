/*
 * Turns one line of HTML-based text into a token set by finding language blocks and tokenizing
 * them. The constructor builds a tree of block-finder families rooted at the HTML family.
 * JavaScript, CSS and Java families are attached only when their flags are set, and one shared
 * Palio family becomes the upper family of each. tokenizeLine gets the line's blocks from that
 * tree and reshapes them with BlockTokenizer steps gated by the same flags. It then tokenizes the
 * blocks and returns the inherited paragraphFullContext.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.family.css.CssBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.html.HtmlBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.java.JavaBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.javascript.JavaScriptBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.PalioBlockFinderFamily;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class HtmlLexicalTokenizer extends DefaultTokenizer {

    /**
     * Root of the finder tree, built once per tokenizer and reused for every line.
     */
    private BlockFinderFamily htmlFinderFamily;
    /**
     * Protected so the fixed subclass can choose which correctors to run; these flags are set only
     * in the constructor.
     */
    protected boolean recognizePalio;
    protected boolean recognizeJavaScript;
    protected boolean recognizeCss;
    protected boolean recognizeJava;

    public HtmlLexicalTokenizer(boolean recognizePalio, boolean recognizeJavaScript, boolean recognizeCss, boolean recognizeJava) {
        this.recognizePalio = recognizePalio;
        this.recognizeJavaScript = recognizeJavaScript;
        this.recognizeCss = recognizeCss;
        this.recognizeJava = recognizeJava;

        htmlFinderFamily = new HtmlBlockFinderFamily();
        // Stays null unless Palio is recognized, and nested families link to it only in that case.
        // One instance is therefore shared by the HTML family and every nested family.
        BlockFinderFamily palioFamily = null;

        if (recognizePalio) {
            palioFamily = new PalioBlockFinderFamily();
            htmlFinderFamily.setUpperFamily(palioFamily);
        }

        // The field is declared as BlockFinderFamily, so attaching a nested family needs a cast to
        // HtmlBlockFinderFamily. With the flag off, the setter is never called.
        if (recognizeJavaScript) {
            BlockFinderFamily javaScriptFamily = new JavaScriptBlockFinderFamily();

            if (recognizePalio) {
                javaScriptFamily.setUpperFamily(palioFamily);
            }

            ((HtmlBlockFinderFamily) htmlFinderFamily).setJavaScriptFamily(javaScriptFamily);
        }

        if (recognizeCss) {
            BlockFinderFamily cssFamily = new CssBlockFinderFamily();

            if (recognizePalio) {
                cssFamily.setUpperFamily(palioFamily);
            }

            ((HtmlBlockFinderFamily) htmlFinderFamily).setCssFamily(cssFamily);
        }

        if (recognizeJava) {
            BlockFinderFamily javaFamily = new JavaBlockFinderFamily();

            if (recognizePalio) {
                javaFamily.setUpperFamily(palioFamily);
            }

            ((HtmlBlockFinderFamily) htmlFinderFamily).setJavaFamily(javaFamily);
        }
    }

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext paragraphLineContext, char[] text, int offset, int length,
            int lineOffset, SyntaxDocument document) {
        // Called before the inherited lineParagraphContext is passed on below and before
        // paragraphFullContext is returned.
        initializeParagraphContext(paragraphLineContext);

        LanguageBlockContainer blocks = getBlocksInLine(htmlFinderFamily, lineParagraphContext, text, offset, length, document);

        // Comment blocks become comment tokens before any Palio or JavaScript step runs.
        BlockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);

        // The Palio and JavaScript steps run only when their family was attached in the
        // constructor.
        if (recognizePalio) {
            BlockTokenizer.changeNestedPalioToPalio(blocks);
            BlockTokenizer.joinPalioAndParenBlocks(blocks);
        }

        if (recognizeJavaScript) {
            BlockTokenizer.joinJavaScriptBlocks(blocks);
            BlockTokenizer.defaultHighlightForFalseJavaScriptRegexBlocks(blocks, text);
        }

        // Runs for every line, after the optional steps and just before tokenizeBlocks.
        BlockTokenizer.changeNestedHtmlToHtml(blocks);
        tokenizeBlocks(text, blocks);

        addDefaultTokenIfTokenizationFailed(length);
        updateParagraphFullContext();
        return paragraphFullContext;
    }

    @Override
    public String toString() {
        return "HtmlLexicalTokenizer";
    }
}
