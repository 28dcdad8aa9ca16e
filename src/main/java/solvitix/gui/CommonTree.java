/*
 * Wraps the label of each node that the attached CopyPasteHandler reports as cut in gray HTML;
 * with no handler, labels stay as the superclass gives them.
 */
package solvitix.gui;

import javax.swing.JTree;

/**
 * Tree whose nodes cut by its CopyPasteHandler are shown dimmed.
 */
public class CommonTree extends JTree {
    private CopyPasteHandler copyPasteHandler;

    public void setCopyPasteHandler(CopyPasteHandler copyPasteHandler) {
        this.copyPasteHandler = copyPasteHandler;
        // Repaints so the labels follow the new handler's cut state at once.
        repaint();
    }

    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        String text = super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        if (copyPasteHandler != null && copyPasteHandler.isCut(value))
            return "<html><font color=gray>" + text + "</font></html>";
        return text;
    }
}
