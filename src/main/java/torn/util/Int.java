package torn.util;

/**
 * A mutable int, e.g. a counter kept in a map.
 */
public class Int {
    /**
     * The field is public and written directly, with no synchronization.
     */
    public int value;

    public Int(int value) {
        this.value = value;
    }
}
