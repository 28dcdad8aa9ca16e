/*
 * Checks that the line comparison returns a chain of change records linked through link, each
 * giving its start lines and its counts of deleted and inserted lines, and that it returns null
 * when both sides are equal.
 */
package solvitix.editor.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TextDifferentialEngineTest {

    @Test
    void findsDeletedAndInsertedLines() {
        Object[] left = {"<html>", "$x", "<body>", "</html>"};
        Object[] right = {"<html>", "<body>", "$y", "</html>"};

        TextDifferentialEngine.change deleted = new TextDifferentialEngine(left, right).executeComparing(false);
        assertEquals(1, deleted.line0);
        assertEquals(1, deleted.deleted);
        assertEquals(0, deleted.inserted);

        TextDifferentialEngine.change inserted = deleted.link;
        // "$y" at right index 2 is inserted before left index 3 ("</html>"), which gives line0 3,
        // line1 2 and one inserted line. A null link ends the chain after two records.
        assertEquals(3, inserted.line0);
        assertEquals(2, inserted.line1);
        assertEquals(0, inserted.deleted);
        assertEquals(1, inserted.inserted);
        assertNull(inserted.link);

        // A copied array with the same elements yields no change at all, seen as null rather than
        // an empty record.
        assertNull(new TextDifferentialEngine(left, left.clone()).executeComparing(false));
    }
}
