package palio.application.util;

/**
 * Marks a window that is never chosen as the parent of dialogs.
 */
public interface Ignorable {
}
