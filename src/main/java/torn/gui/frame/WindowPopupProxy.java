package torn.gui.frame;

import java.awt.Window;

/**
 * Stands for a window that is made or taken from a pool when it is needed.
 */
public interface WindowPopupProxy {
    /** The window the next popup shows. */
    Window getWindow();

    /**
     * Shows the window, made or taken as needed.
     */
    void popupWindow();
}
