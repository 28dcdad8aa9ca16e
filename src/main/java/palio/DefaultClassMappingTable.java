package palio;

import java.util.HashMap;
import java.util.Map;

/**
 * The short names under which scripts know the common Java classes; other classes go by their
 * full names.
 */
public class DefaultClassMappingTable {

    /**
     * Kept as inverses by map(), so every short name leads to one class and back.
     */
    private static final Map<String, Class<?>> palioToJava = new HashMap<String, Class<?>>();
    private static final Map<Class<?>, String> javaToPalio = new HashMap<Class<?>, String>();

    static {
        // Scripts know these by simple name, e.g. java.util.Date as "Date".
        for (Class<?> c : new Class<?>[] { String.class, Object.class, Long.class, Boolean.class,
                java.util.Date.class, java.util.List.class, java.util.LinkedList.class, java.util.Collection.class,
                java.util.Enumeration.class, java.util.Map.class, java.math.BigDecimal.class })
            map(c.getSimpleName(), c);
        map("byte[]", byte[].class);
        map("Object[]", Object[].class);
    }

    private static void map(String name, Class<?> c) {
        palioToJava.put(name, c);
        javaToPalio.put(c, name);
    }

    /** Any other array of objects is an "Object[]". */
    public static String javaClassToPalio(Class<?> c) {
        String name = javaToPalio.get(c);
        if (name != null)
            return name;
        // E.g. String[] gives "Object[]", while primitive arrays other than byte[] keep getName().
        return c.isArray() && !c.getComponentType().isPrimitive() ? "Object[]" : c.getName();
    }

    /** Null when there is no such class. */
    public static Class<?> palioToJavaClass(String name) {
        Class<?> c = palioToJava.get(name);
        if (c != null)
            return c;
        try {
            // Loads without initialising the class; an unknown name gives null.
            return Class.forName(name, false, DefaultClassMappingTable.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
