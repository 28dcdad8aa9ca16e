/*
 * Checks where DefaultTextBlockModel puts block bounds, with a brace-based builder here and with
 * the editor's Palio block builder over an HTML/Palio SyntaxDocument, and checks that
 * FilterableBoxView drops hidden flags when all its views are removed.
 */
package torn.editor.textblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;

import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.PlainView;
import javax.swing.text.View;

import org.junit.jupiter.api.Test;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import solvitix.editor.TokenizerFactory;
import torn.editor.syntax.SyntaxDocument;

class TextBlockTest {

    /** Blocks run from a line starting with "{" to the next line starting with "}". */
    static final class BraceBlockBuilder extends DefaultTextBlockModel.BasicBlockBuilder {
        private static String text(Element line) {
            try {
                return line.getDocument().getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Any non-null marker starts a block and is handed back to canEndBlock; null means the
         * line starts none.
         */
        protected Object canStartBlock(Element line) {
            return text(line).startsWith("{") ? "{" : null;
        }

        protected int canEndBlock(Element line, Object startMarker) {
            return text(line).startsWith("}") ? END_BLOCK : CONTINUE_SEARCH;
        }
    }

    @Test
    void blockEndsAtTheEndOfItsOwnLastLine() throws Exception {
        PlainDocument doc = new PlainDocument();
        doc.insertString(0, "{\na\n}\nb\n{\nc\n}", null);
        DefaultTextBlockModel model = new DefaultTextBlockModel(new BraceBlockBuilder());
        model.setDocument(doc);

        // The text is 13 characters long; Swing's implicit final newline makes the last line end
        // at 14, which is why the last block ends one past getLength.
        assertEquals(2, model.getBlockCount());
        // The last block ends with the document.
        assertEquals(doc.getLength() + 1, model.getBlock(1).getEndOffset());
        // The first block ends with its "}" line, which runs from 4 to 6 including its newline.
        assertEquals(6, model.getBlock(0).getEndOffset());
    }

    @Test
    void palioLineAfterABlockIsScannedFromItsOwnStart() throws Exception {
        SyntaxDocument<ParagraphContext> doc = new SyntaxDocument<ParagraphContext>(TokenizerFactory.getHtmlPalioTokenizer());
        // The second <table> opens at the end of the line that closes the first block, then closes
        // two lines later.
        doc.insertString(0, "<table>\n</table><table>\nx\n</table>\n", null);
        // The builder is a nested class of TextBlockCollapsingFeature, reached by reflection
        // through its (boolean, String[]) constructor.
        Constructor<?> palio = Class.forName("solvitix.editor.features.TextBlockCollapsingFeature$PalioBlockBuilder")
                .getDeclaredConstructor(boolean.class, String[].class);
        palio.setAccessible(true);
        DefaultTextBlockModel model = new DefaultTextBlockModel((DefaultTextBlockModel.BlockBuilder) palio.newInstance(true, new String[] { "table" }));
        model.setDocument(doc);

        // The table opened at the end of the first block's last line does not start a block at "x".
        assertEquals(1, model.getBlockCount());
    }

    @Test
    void removingAllTilesWhileOneIsHidden() throws Exception {
        PlainDocument doc = new PlainDocument();
        doc.insertString(0, "a\nb\nc", null);
        Element root = doc.getDefaultRootElement();
        FilterableBoxView box = new FilterableBoxView(root, View.Y_AXIS);
        box.replace(0, 0, new View[] { new PlainView(root.getElement(0)), new PlainView(root.getElement(1)),
                new PlainView(root.getElement(2)) });
        // Hide the middle view, then remove every view while it is still hidden.
        box.setVisible(1, false);

        box.removeAll();
        assertEquals(0, box.getViewCount());
        box.replace(0, 0, new View[] { new PlainView(root.getElement(0)) });
        // A view added after removeAll starts visible, so hidden flags do not outlive the views
        // they were set on.
        assertTrue(box.isVisible(0));
    }
}
