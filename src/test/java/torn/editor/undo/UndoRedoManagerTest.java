/*
 * Checks that UndoRedoManager groups edits by time: edits in quick succession undo as one step, an
 * edit after a pause forms its own step, and redo reapplies a step. With setMerge(true), even
 * edits separated by a pause undo together.
 */
package torn.editor.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

class UndoRedoManagerTest {

    private static String text(Document doc) throws BadLocationException {
        return doc.getText(0, doc.getLength());
    }

    @Test
    void undoRestoresTextStepByStepAndRedoReapplies() throws Exception {
        Document doc = new PlainDocument();
        doc.insertString(0, "hello", null);
        UndoRedoManager undo = new UndoRedoManager();
        // "hello" was inserted before the listener was attached, so it is not undoable, and
        // canUndo is false once both steps are undone.
        doc.addUndoableEditListener(undo);

        // Edits in quick succession are undone as one step.
        doc.insertString(5, " world", null);
        doc.remove(0, 1);
        // The 300 ms pause puts the "J" insertion in a step of its own. The text goes from "Jello
        // world" to "ello world" on the first undo and back to "hello" on the second.
        Thread.sleep(300);
        doc.insertString(0, "J", null);

        undo.undo();
        assertEquals("ello world", text(doc));
        undo.undo();
        assertEquals("hello", text(doc));
        assertFalse(undo.canUndo());
        undo.redo();
        assertEquals("ello world", text(doc));
    }

    @Test
    void mergedEditsAreUndoneAsOneStep() throws Exception {
        Document doc = new PlainDocument();
        UndoRedoManager undo = new UndoRedoManager();
        doc.addUndoableEditListener(undo);
        // Merging is switched on before the edits, so "a" and "b" form one step despite the pause,
        // and a single undo empties the document.
        undo.setMerge(true);
        doc.insertString(0, "a", null);
        Thread.sleep(300);
        doc.insertString(1, "b", null);

        undo.undo();
        assertEquals("", text(doc));
    }
}
