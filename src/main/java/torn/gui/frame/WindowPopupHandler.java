package torn.gui.frame;

import java.awt.Window;

/**
 * Prepares a window each time a proxy pops it up.
 */
public interface WindowPopupHandler {
    /**
     * Called before each popup shows the window.
     */
    void prepareWindow(Window window);
}
