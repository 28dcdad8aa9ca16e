/*
 * Runs the object open in an editor on the server and shows the returned text in a read-only area.
 * execute and executeBackground both take the object's key from editedObjectId and do nothing when
 * nothing is edited. execute clears the area, waits for the result on a new thread and sets it
 * through invokeLater. executeBackground only asks the session to start the run and reports an
 * OmeaException at once, on the calling thread.
 */
package solvitix.editor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import solvitix.project.Session;

import palio.application.util.Messages;

import torn.editor.context.Editor;
import torn.editor.context.EditContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/**
 * Executes the object in the given editor on the server, showing the result, or starts it in the
 * background, whose result the session logs when it comes.
 */
public class PalioExecutionPane extends JPanel {

    private final Session session;
    private final Editor editor;
    private final JTextArea result = new JTextArea();

    public PalioExecutionPane(Session session, EditContext editContext, Editor editor) {
        super(new BorderLayout());
        this.session = session;
        this.editor = editor;
        result.setEditable(false);
        add(new JScrollPane(result), BorderLayout.CENTER);
    }

    private Long editedObjectId() {
        Object item = editor.getEditedItem();
        // The edited item must be a SimplePool.Id whose key is a Long; any other type fails here
        // with a ClassCastException.
        return item == null ? null : (Long) ((SimplePool.Id) item).getKey();
    }

    public void execute() {
        final Long objectId = editedObjectId();
        result.setText("");
        if (objectId == null) {
            return;
        }
        new Thread("execute " + objectId) {
            public void run() {
                try {
                    // The call blocks until the session returns the result, which is why it runs
                    // on its own thread.
                    final String text = session.getExecutionResult(objectId);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            result.setText(text);
                            // Moving the caret to the start makes the view show the beginning of a
                            // long result.
                            result.setCaretPosition(0);
                        }
                    });
                } catch (OmeaException e) {
                    SwingUtilities.invokeLater(Messages.runnable_showErrorMessage(e));
                }
            }
        }.start();
    }

    public void executeBackground() {
        Long objectId = editedObjectId();
        if (objectId != null) {
            try {
                session.startExecution(objectId);
            } catch (OmeaException e) {
                Messages.showErrorMessage(e);
            }
        }
    }
}
