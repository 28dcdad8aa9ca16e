package torn.util.prms;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Global parameters read through the registered loaders: the first registered loader holding a
 * value wins, else the default of the first loader defining one applies.
 */
public class Parameters {
    /**
     * A copy-on-write list lets lookups iterate a stable snapshot while loaders are registered
     * from other threads.
     */
    private static final List<ParameterLoader> loaders = new CopyOnWriteArrayList<ParameterLoader>();

    protected Parameters() {
    }

    public static void registerParameterLoader(ParameterLoader loader) {
        loaders.add(loader);
    }

    public static String getStringParameter(String name) {
        for (ParameterLoader loader : loaders) {
            String value = loader.getValue(name);
            if (value != null)
                return value;
        }
        // Defaults are consulted only when no loader holds a value, so any loader's value beats
        // every loader's default.
        for (ParameterLoader loader : loaders) {
            Object value = loader.getDefaultValue(name);
            if (value != null)
                return value.toString();
        }
        return null;
    }
}
