package solvitix.editor.features;

import java.awt.event.MouseEvent;

/**
 * Gives the tool tip of a text component for a mouse position; a text component holds one under
 * the client property "tool-tip-resolver".
 */
public interface ToolTipResolver {

    /**
     * @return the tool tip text, or null for none
     */
    String getToolTipText(MouseEvent e);
}
