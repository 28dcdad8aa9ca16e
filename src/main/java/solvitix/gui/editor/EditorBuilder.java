/*
 * Forwards startEditing, cancelEditing and stopEditing to the added editors, in the order they
 * were added. It has no pane of its own, so getPane always throws IllegalStateException.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import torn.omea.gui.editors.Editor;
import torn.util.VetoException;

public class EditorBuilder implements Editor {

    private final ArrayList editors = new ArrayList();

    public void addEditor(Editor editor) {
        editors.add(editor);
    }

    public void startEditing(Object item) {
        Iterator iterator = editors.iterator();
        while(iterator.hasNext())
            ((Editor)iterator.next()).startEditing(item);
    }

    /**
     * A VetoException from one editor propagates at once, and the editors after it are not asked.
     */
    public void cancelEditing() throws VetoException {
        Iterator iterator = editors.iterator();
        while(iterator.hasNext())
            ((Editor)iterator.next()).cancelEditing();
    }

    public java.awt.Component getPane() {
        throw new IllegalStateException("EditorBuilder.getPane");
    }

    public void stopEditing() {
        Iterator iterator = editors.iterator();
        while(iterator.hasNext())
            ((Editor)iterator.next()).stopEditing();
    }
}
