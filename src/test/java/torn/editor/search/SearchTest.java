/*
 * Checks text search: a search process collecting matches forward and backward across lines under
 * different matcher options, replace-all through a process told of document changes, a resolver
 * returning every match within a line, and showing the empty fragment left by replacing a word
 * with nothing.
 */
package torn.editor.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

import torn.editor.common.Fragment;

class SearchTest {

    private static Document document(String text) throws BadLocationException {
        Document doc = new PlainDocument();
        doc.insertString(0, text, null);
        return doc;
    }

    /** Collects every match, as the panes' processes do until the handler stops them. */
    private static List<Fragment> findAll(Document doc, SearchMatcher matcher, boolean backward) {
        final List<Fragment> found = new ArrayList<Fragment>();
        new DefaultSearchProcess(doc, matcher, backward) {
            protected boolean handleMatch(Fragment match) {
                found.add(match);
                return true;
            }

            protected boolean handleNoMatch() {
                return false;
            }
        }.next();
        return found;
    }

    @Test
    void findsForwardAndBackwardAcrossLines() throws Exception {
        Document doc = document("foo bar\nFOO baz\nfoo");
        // "foo bar\n" and "FOO baz\n" take 8 characters each, so matches start at 0, 8 and 16.
        // With all flags false, the uppercase "FOO" matches too.
        assertEquals(List.of(new Fragment(0, 3), new Fragment(8, 3), new Fragment(16, 3)),
            findAll(doc, PackageUtils.getSearchMatcher("foo", false, false, false), false));
        // With these flags, "FOO" at 8 no longer matches, and the backward search reports 16
        // before 0.
        assertEquals(List.of(new Fragment(16, 3), new Fragment(0, 3)),
            findAll(doc, PackageUtils.getSearchMatcher("foo", false, true, true), true));
        // The pattern is treated as a regular expression here, so "ba[rz]" finds "bar" at 4 and
        // "baz" at 12.
        assertEquals(List.of(new Fragment(4, 3), new Fragment(12, 3)),
            findAll(doc, PackageUtils.getSearchMatcher("ba[rz]", true, true, false), false));
    }

    @Test
    void replacesAllMatchesOnceEvenWhenTheReplacementContainsThePattern() throws Exception {
        // The replacement "xfoo" contains the pattern, so a process that lost track of the
        // document could match the inserted text again.
        final Document doc = document("foo bar\nfoo");
        final SearchProcess process = new DefaultSearchProcess(doc, PackageUtils.getSearchMatcher("foo", false, true, false), false) {
            protected boolean handleMatch(Fragment match) {
                PackageUtils.replace(doc, match, "xfoo");
                return true;
            }

            protected boolean handleNoMatch() {
                return false;
            }
        };
        // The listener reports each removal and insertion to the process so that its search
        // position follows the edited text.
        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                process.notifyTextAdded(e);
            }

            public void removeUpdate(DocumentEvent e) {
                process.notifyTextRemoved(e);
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        process.next();
        // Each original "foo" is replaced exactly once, and the "foo" inside each inserted "xfoo"
        // is not matched again.
        assertEquals("xfoo bar\nxfoo", doc.getText(0, doc.getLength()));
    }

    @Test
    void resolvesAllMatchesOfALine() throws Exception {
        // In "a1b22c" the greedy "\d+" yields "1" at offset 1 with length 1 and "22" at offset 3
        // with length 2.
        char[] text = "a1b22c".toCharArray();
        MatchedTextResolver resolver = PackageUtils.createMatchedTextResolver(
            PackageUtils.getSearchMatcher("\\d+", true, true, false), false);
        assertArrayEquals(new Fragment[] { new Fragment(1, 1), new Fragment(3, 2) }, resolver.getMatches(text, 0, text.length));
    }

    @Test
    void showsTheEmptyFragmentLeftByReplacingTheFirstWordWithNothing() throws Exception {
        JTextArea textArea = new JTextArea("foo bar");
        textArea.setSize(200, 50);
        // The fragment returned for replacing offsets 0 to 3 with "" must still have bounds in the
        // text area.
        Fragment replaced = PackageUtils.replace(textArea.getDocument(), new Fragment(0, 3), "");
        assertNotNull(Search.getFragmentBounds(textArea, replaced));
        // Showing the empty fragment must not fail, and it leaves the caret at offset 0, where the
        // removed word began.
        Search.createMatchingTextHighlighter(new JWindow(), textArea).showMatchedFragment(replaced);
        assertEquals(0, textArea.getCaretPosition());
    }
}
