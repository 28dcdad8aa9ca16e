/*
 * Offers auto-text that completes a PL/SQL "end" with the word of the construct it closes. Only a
 * SyntaxDocument with a tokenizer is examined, through a token walker at the character just before
 * the cursor. When that token is the keyword "end", its end style is "begin", and the opener found
 * by PLSQLUtils.findBeginStyle is "loop" or "if", the result is that word with a leading space.
 * For example, "end" becomes "end loop". In every other case the result is null.
 */
package solvitix.editor.features.autotext;

import javax.swing.text.Document;

import solvitix.editor.features.PalioFeature;
import solvitix.editor.features.util.PLSQLUtils;

import torn.editor.autotext.AutoTextGenerator;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

public class PLSQLStatementCloser implements AutoTextGenerator, PalioFeature {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////// ---->> Autotext Generator part <<--- /////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getAutoText(Document doc, int curPosition) {
        if (doc instanceof SyntaxDocument && ((SyntaxDocument) doc).getTokenizer() != null)
            return getAutoText(((SyntaxDocument) doc).getTokenWalkerForPosition(curPosition - 1), curPosition);
        return null;
    }

    /**
     * Interesting twist.  We're always looking at the character just before the current pos.
     * But we could theoretically be looking at a newline character in a one-token end guy, who
     * cares?
     */
    private static String getAutoText(TokenWalker tw, int curPosition) {
        // The token must end at or before curPosition; a token reaching past it means the cursor
        // sits inside the word, so nothing is offered.
        if (tw.getTokenStartOffset() + tw.getTokenLength() > curPosition) {
            return null;
        }
        if (!PLSQLUtils.isKeyword(tw, "end")) {
            return null;
        }
        String endStyle = PLSQLUtils.getEndStyle(tw);
        if (!endStyle.equals("begin")) {
            return null;
        }

        String begin = PLSQLUtils.findBeginStyle(tw);
        // The comparison ignores case, but the returned word keeps the casing that findBeginStyle
        // produced.
        if ("loop".equalsIgnoreCase(begin) || "if".equalsIgnoreCase(begin)) {
            return ' ' + begin;
        } else {
            return null;
        }
    }
}
