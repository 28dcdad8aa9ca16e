/*
 * Checks how an EditContext and a registered RichTextEditor share item content. setEditedItem
 * fills the editor through loadContent, and user edits in the document mark the item modified.
 * Switching to another item keeps the edited text in the context and hands it back on return.
 * Edits of an editor that is unregistered stay modified until saveChanges passes them to
 * storeContent.
 */
package torn.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;

class RichTextEditorTest {

    /** Edits text items; the content is the text itself. */
    static final class TextEditor extends RichTextEditor {
        /**
         * Holds the id of the item last passed to setContent, or null after clearContent.
         */
        Object item;

        TextEditor() {
            // The editor works on a new JTextArea; the meaning of the true argument is not shown.
            super(new JTextArea(), true);
        }

        public Long getObjectType() {
            return null;
        }

        public Long getObjectContentType() {
            return null;
        }

        public Object getEditedItem() {
            return item;
        }

        public Object getContent() {
            return getTextComponent().getText();
        }

        /**
         * The content is expected to be a String, which becomes the text of the component.
         */
        public void setContent(Object itemID, Object content) {
            item = itemID;
            setText((String)content);
        }

        public void clearContent() {
            item = null;
            setText("");
        }
    }

    @Test
    void userEditsMarkTheItemModifiedAndAreKeptWhileAnotherItemIsEdited() throws Exception {
        // Every item loads as "stored " plus its id, and storing does nothing, so only the
        // context's in-memory state is tested.
        EditContext context = new EditContext() {
            protected Object loadContent(Object itemID, String contentType) {
                return "stored " + itemID;
            }

            protected void storeContent(Object[] itemIDs) {
            }
        };
        TextEditor editor = new TextEditor();
        context.register(editor);

        context.setEditedItem(editor, "a");
        assertEquals("stored a", editor.getContent());
        // Content just loaded through the context does not count as a modification.
        assertFalse(context.isItemModified("a"));

        // Inserting at offset 0 gives "xstored a", and this direct document edit marks the item
        // modified.
        editor.getDocument().insertString(0, "x", null);
        assertTrue(context.isItemModified("a"));

        // Switching to "b" loads fresh, unmodified content, while the context still holds "xstored
        // a" for "a".
        context.setEditedItem(editor, "b");
        assertFalse(context.isItemModified("b"));
        assertEquals("xstored a", context.getEditedContent("a", AbstractEditor.DEFAULT_CONTENT_TYPE));
        // Returning to "a" shows the kept edited text, not a reload of "stored a".
        context.setEditedItem(editor, "a");
        assertEquals("xstored a", editor.getContent());
    }

    @Test
    void editsOfAClosedEditorAreSaved() throws Exception {
        List<Object> saved = new ArrayList<Object>();
        EditContext context = new EditContext() {
            protected Object loadContent(Object itemID, String contentType) {
                return "stored " + itemID;
            }

            // Each id handed over is read back through getEditedContent and collected in saved.
            protected void storeContent(Object[] itemIDs) {
                for (Object itemID : itemIDs)
                    saved.add(getEditedContent(itemID, AbstractEditor.DEFAULT_CONTENT_TYPE));
            }
        };
        TextEditor editor = new TextEditor();
        context.register(editor);
        context.setEditedItem(editor, "a");
        editor.getDocument().insertString(0, "x", null);

        // After the editor is unregistered its edit is still held: "a" remains modified and saving
        // stores "xstored a".
        context.unRegister(editor);
        assertTrue(context.isItemModified("a"));
        context.saveChanges("a");
        assertEquals(List.of("xstored a"), saved);
    }
}
