package torn.util;

/**
 * Array helpers; elements are compared with equals, and null matches null.
 */
public class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * First match wins, so null finds the first null element. -1 means no element matches.
     */
    public static int indexOf(Object[] array, Object element) {
        for (int i = 0; i < array.length; i++)
            if (element == null ? array[i] == null : element.equals(array[i]))
                return i;
        return -1;
    }

    public static boolean contains(Object[] array, Object element) {
        return indexOf(array, element) >= 0;
    }

    /**
     * The result is always a plain Object[]. Lengths 2 and 3 give 5, and the second array starts
     * at index 2.
     */
    public static Object[] join(Object[] first, Object[] second) {
        Object[] result = new Object[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** The results of the function for each element, in order. */
    public static Object[] mapArray(Object[] array, Function function) {
        // The function must override the one-argument invoke, or a non-empty array throws
        // IllegalArgumentException.
        Object[] result = new Object[array.length];
        for (int i = 0; i < array.length; i++)
            result[i] = function.invoke(array[i]);
        return result;
    }
}
