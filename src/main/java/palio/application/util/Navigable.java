package palio.application.util;

/**
 * A module that can bring a given item into view.
 */
public interface Navigable {
    /**
     * item is any Object; each implementation decides which kinds it can show.
     */
    void showItem(Object item);
}
