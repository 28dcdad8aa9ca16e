package torn.editor.features;

import java.util.EventListener;

/**
 * Notified by LineHeights when lines are inserted, removed, or change their height.
 */
public interface LineHeightsChangeListener extends EventListener {
    /**
     * Each event carries the first and last affected line index.
     */
    public void linesInserted(LineHeightsChangeEvent e);
    public void linesRemoved(LineHeightsChangeEvent e);
    public void linesChanged(LineHeightsChangeEvent e);
}
