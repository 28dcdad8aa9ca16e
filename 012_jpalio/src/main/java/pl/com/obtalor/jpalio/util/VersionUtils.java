package pl.com.obtalor.jpalio.util;

import java.util.Comparator;

public class VersionUtils {


    /**
     * Konwersja wersji w formacie reprezentowanym przez String na int. Akceptowane formaty
     * wersji to major.minor oraz major.minor.micro. Wersje są reprezentowane jako
     * <tt>major * 10000 + minor * 100 + micro</tt>, a gdy ta wartość nie przekracza 70200 -
     * jako <tt>major * 1000 + minor</tt>.
     *
     * @param ver  reprezentacja wersji: 1113.1, 1.27.2
     * @return int reprezentacja wersji lub 0 gdy <tt>null</tt> lub pusta
     */
    public static int decodeVersion(String ver) {
        int i1, i2, major, minor, micro, version;
        
        if (ver == null || ver.length() == 0) {
            return 0;
        }
        // A string with no dot makes i1 -1, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        i1 = ver.indexOf('.');
        i2 = ver.indexOf('.', i1 + 1);
        major = Integer.parseInt(ver.substring(0, i1));
        minor = Integer.parseInt(i2 == -1 ? ver.substring(i1 + 1) : ver.substring(i1 + 1, i2));
        micro = (i2 == -1 ? 0 : Integer.parseInt(ver.substring(i2 + 1)));
        version = major * 10000 + minor * 100 + micro;
        // Example: "1.27.2" gives 12702, which is not above 70200, so the result is 1 * 1000 + 27
        // = 1027 and micro is dropped; "8.1.3" gives 80103 and is kept.
        return version > 7_02_00 ? version : major * 1000 + minor;
    }
    
    /**
     * Konwersja wersji z int do String.
     */
    public static String encodeVersion(int ver) {
        StringBuilder builder = new StringBuilder();

        // Uses the same threshold as decodeVersion: 80103 gives "8.1.3", while 1027 gives "1.27.0"
        // because the short form has no micro part.
        if (ver > 7_02_00) {
            builder.append(ver / 10000).append('.');
            ver = ver % 10000;
            builder.append(ver / 100).append('.');
            ver = ver % 100;
            builder.append(ver);
        } else {
            builder.append(ver / 1000).append('.');
            ver = ver % 1000;
            builder.append(ver).append(".0");
        }

        return builder.toString();
    }

    /**
     * Porównuje dwie wersje składniowo. Lepsze jest to, które ma większe
     * składniki.
     *
     * @param v1
     *            pierwsza wersja
     * @param v2
     *            druga wersja
     * @return wartość mniejsza, równa lub większa od zera w wypadku, gdy
     *         <tt>v1</tt> mniejsze, równe lub większe niż <tt>v2</tt>.
     * @throws RuntimeException
     *             w wypadku niepoprawnego formatu jakiejś z wersji.
     */
    public static int compareVersions(String v1, String v2) {
        // Compares dot-separated parts left to right. A missing part counts as 0, so "1.2" equals
        // "1.2.0", and "x" or "X" ranks above any number. Null input throws NullPointerException.
        for (String s1 = v1, s2 = v2;;) {
            int i1 = s1.indexOf('.');
            int i2 = s2.indexOf('.');
            // A leading dot or an empty middle part such as "1..2" is rejected here; a trailing
            // dot leaves an empty part, which parseInt rejects with NumberFormatException.
            if (i1 == 0)
                throw new RuntimeException("Illegal version name: " + v1); //TODO: exception type!
            else if (i2 == 0)
                throw new RuntimeException("Illegal version name: " + v2);
            int o1 = parseIntOrX(i1 == -1 ? s1 : s1.substring(0, i1));
            int o2 = parseIntOrX(i2 == -1 ? s2 : s2.substring(0, i2));
            if (o1 != o2) {
                return o1 < o2 ? -1 : 1;
            } else if (i1 == -1 && i2 == -1) {
                return 0;
            } else {
                s1 = i1 == -1 ? "0" : s1.substring(i1 + 1);
                s2 = i2 == -1 ? "0" : s2.substring(i2 + 1);
            }
        }
    }

    /**
     * Accepts the same syntax as compareVersions. Null, an empty part or a non-numeric part other
     * than x/X yields false instead of throwing.
     */
    public static boolean isValidVersion(String v) {
        if (v == null)
            return false;
        try {
            for (String s = v;;) {
                int i = s.indexOf('.');
                if (i == 0)
                    return false;
                parseIntOrX(i == -1 ? s : s.substring(0, i));
                if (i == -1)
                    return true;
                s = s.substring(i + 1);
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    public static void main(String[] args) {
        System.out.println(compareVersions("1066.2", "1066.2"));
    }

    /**
     * x or X stands for the highest possible part, so it sorts after any number.
     */
    private static int parseIntOrX(String s) {
        return (s.equals("x") || s.equals("X")) ? Integer.MAX_VALUE : Integer.parseInt(s);
    }

    /**
     * Comparator dla wersji. UWAGA: metoda
     * {@link #compareVersions(String, String)} jest szybsza.
     */
    public final static Comparator<String> comparator = new Comparator<String>() {

        public int compare(String o1, String o2) {
            return VersionUtils.compareVersions(o1, o2);
        }

    };

}
