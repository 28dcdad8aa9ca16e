package solvitix.editor.compare;

import javax.swing.Action;
import javax.swing.text.BadLocationException;

import torn.editor.RichTextEditor;
import torn.editor.common.Fragment;
import torn.editor.features.LineActionPane;
import torn.editor.marker.BlockMarker;
import torn.editor.marker.MarkPainter;

/**
 * A block marker over one side of a compared difference that can also place an action icon for its
 * mark in a line action pane.
 */
public class CompareLineMarker extends BlockMarker
{
    private LineActionPane actionPane;
    private Action action;

    public CompareLineMarker (Fragment initialMark, MarkPainter markPainter)
    {
        super (markPainter);
        setMark (initialMark);
    }
    public void uninstall (RichTextEditor textComponent)
    {
        super.uninstall (textComponent);
        actionPane = null;
        action = null;
    }
    public String getMarkText () throws BadLocationException
    {
        return getEditor ().getDocument ().getText (getMark ().getStartOffset (), getMark ().getLength ());
    }
    public float getHookPoint ()
    {
        return (getTopPoint () + getBottomPoint ()) / 2;
    }

    public float getTopPoint()
    {
        return getMarkBounds().y;
    }
    public float getBottomPoint()
    {
        int height = getMarkBounds().height;
        // This is the last pixel row inside the bounds, so a mark at y 10 with height 4 ends at
        // 13; a zero-height mark ends at its top.
        return getMarkBounds().y + (height == 0 ? 0 : height - 1);
    }
    public void setIcon (LineActionPane actionPane, Action action)
    {
        this.actionPane = actionPane;
        this.action = action;
        // The icon is not registered here but on the next painter update.
        runLazyUpdate ();
    }
    protected void updatePainter () throws BadLocationException
    {
        super.updatePainter ();
        // Both the pane and the action must be set; uninstall clears them, so no icon is put again
        // after that.
        if (actionPane != null && action != null)
            actionPane.putAction (action, getMark ());
    }
}
