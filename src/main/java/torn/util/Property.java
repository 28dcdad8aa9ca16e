package torn.util;

/**
 * A named value, e.g. an action property given by its key.
 */
public class Property {
    private final String name;
    private final Object value;

    /**
     * Both fields are final, and the value is stored by reference.
     */
    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
