package solvitix.util;

/**
 * Parts of a dotted object code: "a.b.Foo" has the package "a.b" and the name "Foo".
 */
public class PalioUtils {

    private PalioUtils() {
    }

    /**
     * The code up to its last dot; "" when it has none.
     */
    public static String getPackage(String code) {
        int dot = code.lastIndexOf('.');
        return dot < 0 ? "" : code.substring(0, dot);
    }

    /**
     * The code after its last dot; the whole code when it has none.
     */
    public static String getName(String code) {
        // Without a dot lastIndexOf gives -1, so the substring starts at 0.
        return code.substring(code.lastIndexOf('.') + 1);
    }
}
