package pl.com.obtalor.jpalio.util;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Klasa użytkowa wspierająca wersjonowania. Posiada metody i pomocnicze obiekty pozwalające na porównywanie,
 * walidację i kodowanie numerów wersji. Obsługiwane są formaty:
 * <li>m.n.o</li>
 * <li>{(m * 10000) + (n * 100) + o}</li>
 * <li>m.n</li>
 * <p>
 * Przynajmniej dwa elementy muszą występować zawsze. Format m.n jest kodowany liczbowo jako (m * 1000) + n przez
 * metody dotyczące wersji Palio.
 * @see VersionUtils#comparator
 * @see VersionUtils#decodeVersion(String)
 * @see VersionUtils#encodeVersion(int)
 * @see VersionUtils#decodePalioVersion(String)
 * @see VersionUtils#encodePalioVersion(int)
 * @see VersionUtils#compareVersions(String, String)
 * @see VersionUtils#compareVersionsWithoutCommas(String, String)
 * @see VersionUtils#isValidVersion(String)
 */
public class VersionUtils {

	private static final Pattern COMMA = Pattern.compile(",");

	/**
	 * Dekoduje numer wersji w postaci m.n.o na postać liczbową. m * 10000 + n * 100 + o
	 * @return 0 - jeśli brak tekstu do parsa
	 */
	public static int decodeVersion(String ver) {
		if (ver == null || ver.isEmpty())
			return 0;
		// At least one dot is required. Without one, i1 is -1 and substring(0, -1) throws.
		int i1 = ver.indexOf('.');
		int i2 = ver.indexOf('.', i1 + 1);
		int v1 = Integer.parseInt(ver.substring(0, i1));
		int v2 = Integer.parseInt(i2 == -1 ? ver.substring(i1 + 1) : ver.substring(i1 + 1, i2));
		int v3 = i2 == -1 ? 0 : Integer.parseInt(ver.substring(i2 + 1));

		// Parts n and o must stay below 100 to keep the parts apart. Example: "7.2.1" gives 70201
		// and "7.2" gives 70200.
		return 10000 * v1 + 100 * v2 + v3;
	}

	/**
	 * Koduje prosty numer wersji do postaci {major.minor.micro}.
	 * 
	 * @return ciąg opisujący wersję
	 */
	public static String encodeVersion(int ver) {
		StringBuilder sb = new StringBuilder();
// major
		sb.append(ver / 10000).append('.');
		// Always three parts. Example: 70201 gives "7.2.1" and 70200 gives "7.2.0".
		ver %= 10000;
// minor
		sb.append(ver / 100).append('.');
		ver %= 100;
// micro
		sb.append(ver);

		return sb.toString();
	}

	/**
	 * Dekoduje numer wersji w postaci m.n.o na postać liczbową. m * 10000 + n * 100 + o <br>
	 * Jeśli tak obliczona wartość nie przekracza 70200, wersja kodowana jest w starszym formacie (dwa poziomy):
	 * m * 1000 + n.
	 */
	public static int decodePalioVersion(String ver) {
		if (ver == null || ver.isEmpty())
			return 0;

		int i1 = ver.indexOf('.');
		int i2 = ver.indexOf('.', i1 + 1);
		int v1 = Integer.parseInt(ver.substring(0, i1));
		int v2 = Integer.parseInt(i2 == -1 ? ver.substring(i1 + 1) : ver.substring(i1 + 1, i2));
		int v3 = i2 == -1 ? 0 : Integer.parseInt(ver.substring(i2 + 1));

		int result = 10000 * v1 + 100 * v2 + v3;
		// The threshold separates the two-level format. "7.2" computes 70200, which is not above
		// it, so 7002 is returned, while "7.2.1" returns 70201. Below the threshold the micro part
		// is dropped, e.g. "6.5.3" gives 6005.
		if (result > 70200)
			return result;
		else
			return 1000 * v1 + v2;
	}

	/**
	 * Koduje numer wersji Palio. Numery większe niż 70200 koduje {@link #encodeVersion(int)}, pozostałe traktowane są
	 * jako starszy format m * 1000 + n.
	 * 
	 * @return ciąg opisujący wersję Palio
	 */
	public static String encodePalioVersion(int ver) {
		// Inverse of decodePalioVersion. Example: 7002 gives "7.2.0", and 70201 goes to
		// encodeVersion as "7.2.1".
		if (ver > 70200)
			return encodeVersion(ver);

		StringBuilder sb = new StringBuilder();
// major
		sb.append(ver / 1000).append('.');
		ver %= 1000;
// minor
		sb.append(ver).append(".0");

		return sb.toString();
	}

	/**
	 * Usuwa z obu numerów wersji wszystkie przecinki, a następnie porównuje je.
	 * @return wartość ujemna jeśli ver1 jest bardziej dawna niż ver2; zero jeśli są identyczne; liczba dodatnia jeśli
	 *         ver1 jest bardziej aktualna.
	 * @see #compareVersions(String, String)
	 */
	public static int compareVersionsWithoutCommas(String v1, String v2) {
		// Example: "9.1.x," becomes "9.1.x", which compares above "9.1".
		return compareVersions(COMMA.matcher(v1).replaceAll(""), COMMA.matcher(v2).replaceAll(""));

	}

	/**
	 * Porównywanie fragmentów wersji od lewej do prawej, każdy jako liczba. Innymi słowy: Metoda sortuje wersje w
	 * kolejności:
	 * <ul>
	 * <li>1.0</li>
	 * <li>1.0.1</li>
	 * <li>1.0.1.1</li>
	 * </ul>
	 * 
	 * @return wartość ujemna jeśli ver1 jest bardziej dawna niż ver2; zero jeśli są identyczne; liczba dodatnia jeśli
	 *         ver1 jest bardziej aktualna.
	 * @throws RuntimeException
	 *             dla nieprawidłowych wersji
	 * @see #compareVersionsWithoutCommas(String, String)
	 */
	public static int compareVersions(String v1, String v2) {
		String s1 = v1;
		String s2 = v2;
		while (true) {
			int i1 = s1.indexOf('.');
			int i2 = s2.indexOf('.');
			// A leading dot, or an empty part as in "1..2", throws.
			if (i1 == 0)
				throw new RuntimeException("Illegal version name: " + v1);
			if (i2 == 0)
				throw new RuntimeException("Illegal version name: " + v2);

			int o1 = parseIntOrX(i1 == -1 ? s1 : s1.substring(0, i1));
			int o2 = parseIntOrX(i2 == -1 ? s2 : s2.substring(0, i2));
			// Returns -1 or 1 instead of subtracting, because subtraction would overflow when a
			// part is x (Integer.MAX_VALUE).
			if (o1 != o2)
				return o1 < o2 ? -1 : 1;

			if (i1 == -1 && i2 == -1)
				return 0;
			// The shorter version is padded with "0" parts, so "1.0" equals "1.0.0" and sorts
			// before "1.0.1".
			s1 = i1 == -1 ? "0" : s1.substring(i1 + 1);
			s2 = i2 == -1 ? "0" : s2.substring(i2 + 1);
		}
	}

	/**
	 * Dopuszczalna postać wersji: każdy element wyłącznie w postaci stringa liczby całkowitej lub w stringu {X} lub
	 * {x}.
	 * @return true jeśli wersja ma zdefiniowane dopuszczalne znaczenie. Null-safe
	 */
	public static boolean isValidVersion(String v) {
		if (v == null)
			return false;
		try {
			String s = v;
			while (true) {
				int i = s.indexOf('.');
				if (i == 0)
					return false;
				// An empty string or a trailing dot leaves an empty part, which fails parseInt and
				// gives false.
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
		System.out.println(compareVersionsWithoutCommas("9.1.x,", "9.1"));
	}

	private static int parseIntOrX(String s) {
		// x or X ranks above every numeric part, so "9.1.x" sorts after any "9.1.n".
		if (s.equals("x") || s.equals("X"))
			return Integer.MAX_VALUE;
		else
			return Integer.parseInt(s);
	}

	/**
	 * Gotowy obiekt porównujący.
	 * @see #compareVersions(String, String)
	 */
	public static final Comparator<String> comparator = new Comparator<String>() {
		@Override
		public int compare(String o1, String o2) {
			return compareVersions(o1, o2);
		}
	};
}
