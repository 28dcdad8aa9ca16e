package palio.application.util;

/**
 * Hidden while a message dialog shows and shown again after it.
 */
public interface VisibilityHook {
    /**
     * Receives false before the message dialog is shown and true after it closes.
     */
    void setVisible(boolean visible);
}
