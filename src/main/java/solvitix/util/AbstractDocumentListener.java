/*
 * Routes insert, remove and attribute-change notifications to one documentUpdate method, so a
 * subclass that only needs to know the text changed implements a single method.
 */
package solvitix.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener that handles every kind of change alike.
 */
public abstract class AbstractDocumentListener implements DocumentListener {

    protected abstract void documentUpdate(DocumentEvent e);

    public void insertUpdate(DocumentEvent e) {
        documentUpdate(e);
    }

    public void removeUpdate(DocumentEvent e) {
        documentUpdate(e);
    }

    public void changedUpdate(DocumentEvent e) {
        documentUpdate(e);
    }
}
