/*
 * Provides null-tolerant comparison helpers and a text round trip for object ids. format turns a
 * SimplePool id into its key and a PairPool id into "left:right" by recursion. parse rebuilds an
 * id from such a string for a matching pool, and other id or pool types give null.
 */
package torn.omea.utils;

import java.util.Arrays;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;

public class JavaUtils {

  private JavaUtils() {
  }

  public static boolean eq(final Object o1, final Object o2) {
    return o1 != null ? o1.equals(o2) : o2 == null;
  }

  public static boolean neq(final Object o1, final Object o2) {
    return o1 != null ? !o1.equals(o2) : o2 != null;
  }

  public static boolean comparePasswords(final byte[] first, final byte[] second) {
    // Null and an empty array count as the same empty password; e.g. (null, new byte[0]) gives
    // true and (null, {1}) gives false.
    final boolean firstEmpty = first == null || first.length == 0;
    final boolean secondEmpty = second == null || second.length == 0;
    return (firstEmpty == secondEmpty) && (firstEmpty || Arrays.equals(first, second));
  }

  public static boolean comparePasswords(final String pwd1, final String pwd2) {
    // Same rule for strings: null and an empty string compare equal, otherwise equals decides.
    return (pwd1 != null && !pwd1.isEmpty()) ? pwd1.equals(pwd2) : (pwd2 == null || pwd2.isEmpty());
  }

  public static boolean isEmpty(final String text) {
    return text == null || text.isEmpty();
  }

  public static String format(final OmeaObjectId id) {
    if (id instanceof SimplePool.Id) {
      return String.valueOf(((SimplePool.Id) id).getKey());
    } else if (id instanceof PairPool.Id) {
      return format(((PairPool.Id) id).getLeft()) + ':' + format(((PairPool.Id) id).getRight());
    } else {
      return null;
    }
  }

  public static OmeaObjectId parse(final OmeaPool pool, final String id) {
    if (pool instanceof SimplePool) {
      if (((SimplePool) pool).getKeyClass() == Long.class) {
        return ((SimplePool) pool).getObjectId(Long.parseLong(id));
      } else {
        return ((SimplePool) pool).getObjectId(id);
      }
    } else if (pool instanceof PairPool) {
      // Splits at the first colon, so only the right part may hold a further colon; a Long key
      // class is parsed with Long.parseLong, and other key classes get the raw string.
      final int indexOfSemicolon = id.indexOf(':');
      final PairPool pp = (PairPool) pool;
      return pp.getObjectId(parse(pp.getLeftPool(), id.substring(0, indexOfSemicolon)), parse(pp.getRightPool(),
        id.substring(indexOfSemicolon + 1)));
    } else {
      return null;
    }
  }
}
