package torn.util.prms;

/**
 * Reads parameter values from one source. The definitions are rows of name, type and default
 * value.
 */
public abstract class ParameterLoader {
    private final Object[][] definitions;

    protected ParameterLoader(Object[][] definitions) {
        this.definitions = definitions;
    }

    /** The value the source holds for the parameter, or null if it holds none. */
    public abstract String getValue(String name);

    /**
     * The first row whose name equals wins. An unknown name gives null, as does a null default.
     */
    public Object getDefaultValue(String name) {
        for (Object[] definition : definitions)
            if (definition[0].equals(name))
                return definition[2];
        return null;
    }
}
