/*
 * An action, shown with a close icon, that takes a compared block out of its document. It detaches
 * the marker from its editor, then removes the marked text, printing the stack trace if the range
 * is invalid.
 */
package solvitix.editor.compare;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;

import torn.util.ResourceManager;

public class DeleteIcon extends AbstractAction
{
    private final CompareLineMarker marker;
    public DeleteIcon (CompareLineMarker compareLineMarker)
    {
        super ("Delete", ResourceManager.getIcon ("cool/close.gif"));
        marker = compareLineMarker;
    }

    public void actionPerformed (ActionEvent e)
    {
        try
        {
            marker.uninstall (marker.getEditor ());
            // At the end of the document the removal starts one character earlier
            if (marker.getMark ().getEndOffset () == marker.getEditor ().getDocument ().getLength () && marker.getMark ().getStartOffset () > 0)
                marker.getEditor ().getDocument ().remove (marker.getMark ().getStartOffset () - 1, marker.getMark ().getLength () + 1);
            else
                marker.getEditor ().getDocument ().remove (marker.getMark ().getStartOffset (), marker.getMark ().getLength ());
        }
        catch (BadLocationException ex)
        {
            ex.printStackTrace ();
        }
    }
}
