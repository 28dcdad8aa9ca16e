package torn.delegate;

/**
 * Told of the object the user selected.
 */
public interface SelectionDelegate {
    /**
     * Nothing here rules out a null object.
     */
    void objectSelected(Object object);
}
