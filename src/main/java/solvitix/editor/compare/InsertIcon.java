package solvitix.editor.compare;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.util.ResourceManager;

/**
 * Insert or 'Copy' action: replaces the text of the target marker
 * with the text of the source marker.
 */
public class InsertIcon extends AbstractAction {
    private final CompareLineMarker targetMarker;
    private final CompareLineMarker sourceMarker;

    public InsertIcon(CompareLineMarker sourceMarker, CompareLineMarker targetMarker) {
        super("Insert", ResourceManager.getIcon("cool/arrowRight.png"));
        this.sourceMarker = sourceMarker;
        this.targetMarker = targetMarker;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // replace the target text with the source text
            Document targetDocument = targetMarker.getEditor().getTextComponent().getDocument();

            // An empty target is a pure insertion point, so only non-empty ranges are removed
            // first.
            if (targetMarker.getMark().getLength() != 0)
                targetDocument.remove(targetMarker.getMark().getStartOffset(), targetMarker.getMark().getLength());
            // The start is read again after the removal, because document listeners may have moved
            // the mark.
            targetDocument.insertString(
                    targetMarker.getMark().getStartOffset(),
                    sourceMarker.getMarkText(), null);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }
}
