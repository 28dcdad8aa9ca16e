/*
 * Converts dotted version strings to and from packed integers and compares them segment by
 * segment. decodeVersion and encodeVersion pack major, minor and patch as 10000*a+100*b+c. The
 * Palio pair also accepts an older 1000*a+b packing, choosing between the two at the 70200
 * threshold. compareVersions and isValidVersion share one walk over dot-separated segments through
 * parseIntOrX, and comparator exposes compareVersions for sorting.
 */
package pl.com.obtalor.jpalio.util;

import java.util.Comparator;

public class VersionUtils {

    public static int decodeVersion(final String ver) {
        // Null or empty decodes to 0; otherwise at least one dot is expected, e.g. "1.9" gives
        // 10900 and "1.9.2" gives 10902.
        if (ver == null || ver.length() == 0) return 0;
        int i1 = ver.indexOf('.');
        int i2 = ver.indexOf('.', i1 + 1);

        int v1 = Integer.parseInt(ver.substring(0, i1));
        int v2 = Integer.parseInt(i2 == -1 ? ver.substring(i1 + 1) : ver.substring(i1 + 1, i2));
        int v3 = i2 == -1 ? 0 : Integer.parseInt(ver.substring(i2 + 1));

        return 10000 * v1 + 100 * v2 + v3;
    }

    public static String encodeVersion(int ver) {
        StringBuilder builder = new StringBuilder();
        // Peels off the parts by division and remainder, so 10902 gives "1.9.2"; the result always
        // has three parts, and the minor and patch parts round-trip only when each is below 100.
        builder.append(ver / 10000).append('.'); ver %= 10000;
        builder.append(ver / 100).append('.'); ver %= 100;
        builder.append(ver);
        return builder.toString();
    }

    public static int decodePalioVersion(final String ver) {
        if (ver == null || ver.length() == 0) return 0;
        int i1 = ver.indexOf('.');
        int i2 = ver.indexOf('.', i1 + 1);

        int v1 = Integer.parseInt(ver.substring(0, i1));
        int v2 = Integer.parseInt(i2 == -1 ? ver.substring(i1 + 1) : ver.substring(i1 + 1, i2));
        int v3 = i2 == -1 ? 0 : Integer.parseInt(ver.substring(i2 + 1));

        int result = 10000 * v1 + 100 * v2 + v3;
        // Values above 70200 keep the three-part packing; otherwise "6.5" (65500) is repacked as
        // 6005 and any third part is dropped.
        if (result > 70200) return result;
        // starszy format: 1000 * główna + poboczna
        return 1000 * v1 + v2;
    }

    public static String encodePalioVersion(int ver) {
        // Mirrors decodePalioVersion: 6005 gives "6.5.0", always with a zero third part, while
        // anything above 70200 goes through encodeVersion.
        if (ver > 70200) return encodeVersion(ver);

        StringBuilder builder = new StringBuilder();
        builder.append(ver / 1000).append('.'); ver %= 1000;
        builder.append(ver).append(".0");
        return builder.toString();
    }

    /**
     * Porównanie dwóch wersji podanych w postaci tekstowej (np. 1.9.2, 'x' oznacza największą wartość).
     * @param v1 - wersja 1
     * @param v2 - wersja 2
     * @return -1 (<); 1 (>); 0 (==).
     */
    public static int compareVersions(final String v1, final String v2) {
        String s1 = v1, s2 = v2;
        while (true) {
            int i1 = s1.indexOf('.'), i2 = s2.indexOf('.');
            // A segment that starts with a dot, such as ".1" or the tail of "1..2", is rejected
            // here.
            if (i1 == 0) throw new RuntimeException("Illegal version name: " + v1);
            if (i2 == 0) throw new RuntimeException("Illegal version name: " + v2);
            int o1 = parseIntOrX(i1 == -1 ? s1 : s1.substring(0, i1));
            int o2 = parseIntOrX(i2 == -1 ? s2 : s2.substring(0, i2));
            // A missing segment is read as "0", so "1.2" equals "1.2.0"; "1.10" against "1.9"
            // returns 1 since 10 > 9, and "x" sorts above any number.
            if (o1 != o2) return o1 < o2 ? -1 : 1;
            if (i1 == -1 && i2 == -1) return 0;
            s1 = (i1 == -1 ? "0" : s1.substring(i1 + 1));
            s2 = (i2 == -1 ? "0" : s2.substring(i2 + 1));
        }
    }

    public static boolean isValidVersion(final String v) {
        if (v == null) return false;
        try {
            String s = v;
            while (true) {
                int i = s.indexOf('.');
                if (i == 0) return false;
                // Parses only to validate; a NumberFormatException from an empty or non-numeric
                // segment other than x makes the version invalid.
                parseIntOrX(i == -1 ? s : s.substring(0, i));
                if (i == -1) return true;
                s = s.substring(i + 1);
            }
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    public static void main(final String[] args) {
        System.out.println(compareVersions("1066.2", "1066.2"));
    }

    private static int parseIntOrX(final String s) {
        // Either case of x maps to Integer.MAX_VALUE, so it beats every numeric segment and ties
        // only with another x.
        if (s.equals("x") || s.equals("X")) return Integer.MAX_VALUE;
        return Integer.parseInt(s);
    }

    public static final Comparator<String> comparator = new Comparator<String>() {
        @Override
        public int compare(final String o1, final String o2) {
            return compareVersions(o1, o2);
        }
    };
}
