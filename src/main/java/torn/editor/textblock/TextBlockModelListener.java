package torn.editor.textblock;

import java.util.EventListener;

/**
 * Notified when blocks of a TextBlockModel are inserted, removed or changed.
 */
public interface TextBlockModelListener extends EventListener {
    /**
     * Called after blocks of the model were inserted, removed or changed.
     */
    public void nodelChanged(TextBlockModelEvent event);
}
