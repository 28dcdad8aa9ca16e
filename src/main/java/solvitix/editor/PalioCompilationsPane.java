/*
 * Compiles the object open in the content editor on the server and shows the log lines in a
 * scrolling list. compile reads the edited id on the calling thread and clears the list. A new
 * worker thread then fetches the object's code attribute and the compilation log. The lines, or
 * any OmeaException, go back to the Swing event thread through invokeLater.
 */
package solvitix.editor;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import solvitix.project.Session;

import palio.application.util.Messages;

import torn.editor.context.EditContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Compiles the object in the content editor, as it is edited, on the server and lists the
 * compilation log.
 */
public class PalioCompilationsPane extends JPanel {

    private final Session session;
    private final EditContext editContext;
    private final ObjectContentEditor contentEditor;
    /**
     * Model of the visible list; the worker adds lines to it only through invokeLater.
     */
    private final DefaultListModel<String> log = new DefaultListModel<String>();

    public PalioCompilationsPane(Session session, EditContext editContext, ObjectContentEditor contentEditor) {
        super(new BorderLayout());
        this.session = session;
        this.editContext = editContext;
        this.contentEditor = contentEditor;
        add(new JScrollPane(new JList<String>(log)), BorderLayout.CENTER);
    }

    public void compile() {
        final OmeaObjectId id = (OmeaObjectId) contentEditor.getEditor().getEditedItem();
        // Cleared before the id check, so with nothing edited the pane shows an empty log rather
        // than the previous object's lines.
        log.clear();
        if (id == null) {
            return;
        }
        // The DOCUMENT view of the edited object supplies the type id and the text that the worker
        // sends with the code.
        final DocumentContent content = (DocumentContent) editContext.getEditedContent(id, "DOCUMENT");
        new Thread("compile " + id) {
            public void run() {
                try {
                    // The code attribute and the log both come from the session, so they are
                    // fetched on this worker thread rather than the caller's.
                    String code = (String) session.palio().context().get(id).getAttribute("code");
                    final String[] lines = session.getCompilationLog(content.getTypeId(), code, content.getContent());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            for (String line : lines) {
                                log.addElement(line);
                            }
                        }
                    });
                } catch (OmeaException e) {
                    // An OmeaException from either request leaves the list empty and reports the
                    // error through Messages on the event thread.
                    SwingUtilities.invokeLater(Messages.runnable_showErrorMessage(e));
                }
            }
        }.start();
    }
}
