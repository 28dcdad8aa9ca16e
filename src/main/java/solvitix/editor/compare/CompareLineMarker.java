/*
 * Marks one block of a compared file in an editor, gives its vertical extent in pixels for drawing
 * connectors, and keeps action icons attached to it. Icons are added as pane/action pairs and put
 * again at the current mark each time the painter is updated. Uninstalling empties both lists.
 */
package solvitix.editor.compare;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.BadLocationException;

import torn.editor.RichTextEditor;
import torn.editor.common.Fragment;
import torn.editor.features.LineActionPane;
import torn.editor.marker.BlockMarker;
import torn.editor.marker.MarkPainter;

public class CompareLineMarker extends BlockMarker
{
    /**
     * Parallel to actions: the pane at index i shows the action at index i.
     */
    private final List<LineActionPane> actionPanes = new ArrayList<LineActionPane>();
    private final List<Action> actions = new ArrayList<Action>();

    public CompareLineMarker (Fragment initialMark, MarkPainter markPainter)
    {
        super (markPainter);
        setMark (initialMark);
    }
    public void uninstall (RichTextEditor textComponent)
    {
        super.uninstall (textComponent);
        actionPanes.clear();
        actions.clear();
    }
    public String getMarkText () throws BadLocationException
    {
        return getEditor ().getDocument ().getText (getMark ().getStartOffset (), getMark ().getLength ());
    }
    public float getHookPoint ()
    {
        // Midpoint between top and bottom. For example, top 10 and bottom 29 give 19.5, since the
        // sum is a float.
        return (getTopPoint () + getBottomPoint ()) / 2;
    }

    public float getTopPoint()
    {
        return getMarkBounds().y;
    }
    public float getBottomPoint()
    {
        int height = getMarkBounds().height;
        // Bottom is the last pixel row inside the bounds, so y=10 with height=20 gives 29. A zero
        // height gives y itself.
        return getMarkBounds().y + (height == 0 ? 0 : height - 1);
    }
    public void addIcon (LineActionPane actionPane, Action action)
    {
        actionPanes.add (actionPane);
        actions.add (action);
        runLazyUpdate ();
    }
    protected void updatePainter () throws BadLocationException
    {
        super.updatePainter ();
        // uninstall clears the icons, so none is put again after that.
        for (int i = 0; i < actions.size (); i++)
            actionPanes.get (i).putAction (actions.get (i), getMark ());
    }
}
