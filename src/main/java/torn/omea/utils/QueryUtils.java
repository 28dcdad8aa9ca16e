/*
 * Inspects and prints query trees built from the framework's query classes. isAlwaysTrue and
 * isAlwaysFalse fold FixedQuery constants through conjunction, alternative and negation, calling
 * each other for negated parts. The private string overloads append a query, id or function model
 * to one shared StringBuffer and return it so calls can nest. The top-level call passes
 * includePool true and inner parts mostly pass false, so the pool appears once around the whole
 * expression. parseId works the other way for ids, parsing keys with the key class's format
 * handler and pair ids as "left:right".
 */
package torn.omea.utils;

import java.text.ParseException;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.queries.AfterDate;
import torn.omea.framework.queries.Alternative;
import torn.omea.framework.queries.BeforeDate;
import torn.omea.framework.queries.Conjunction;
import torn.omea.framework.queries.ExistsQuery;
import torn.omea.framework.queries.FixedQuery;
import torn.omea.framework.queries.IdentityBranching;
import torn.omea.framework.queries.IsEqual;
import torn.omea.framework.queries.IsLike;
import torn.omea.framework.queries.IsNotNull;
import torn.omea.framework.queries.IsNull;
import torn.omea.framework.queries.Negative;
import torn.omea.framework.queries.NullReference;
import torn.omea.framework.queries.ObjectIdentities;
import torn.omea.framework.queries.ObjectIdentity;
import torn.omea.framework.queries.RemoteQuery;
import torn.util.FormatHandlers;

public class QueryUtils {

  private QueryUtils() {
  }

  /**
   * Returns true only when the answer follows from structure; any other query type yields false
   * here and in isAlwaysTrue, meaning unknown rather than the opposite. E.g.
   * Conjunction(Fixed(false), q) is always false for any q.
   */
  public static boolean isAlwaysFalse(final Query query) {
    if (query instanceof FixedQuery) {
      return !((FixedQuery) query).getResult();
    } else if (query instanceof Conjunction) {
      final Conjunction conj = (Conjunction) query;
      return isAlwaysFalse(conj.getA()) || isAlwaysFalse(conj.getB());
    } else if (query instanceof Alternative) {
      final Alternative alter = (Alternative) query;
      return isAlwaysFalse(alter.getA()) && isAlwaysFalse(alter.getB());
    } else if (query instanceof Negative) {
      // A negation is always false exactly when its operand is always true, e.g. !(Fixed(true) |
      // q).
      return isAlwaysTrue(((Negative) query).getA());
    } else {
      return false;
    }
  }

  public static boolean isAlwaysTrue(final Query query) {
    if (query instanceof FixedQuery) {
      return ((FixedQuery) query).getResult();
    } else if (query instanceof Conjunction) {
      final Conjunction conj = (Conjunction) query;
      return isAlwaysTrue(conj.getA()) && isAlwaysTrue(conj.getB());
    } else if (query instanceof Alternative) {
      final Alternative alter = (Alternative) query;
      return isAlwaysTrue(alter.getA()) || isAlwaysTrue(alter.getB());
    } else if (query instanceof Negative) {
      return isAlwaysFalse(((Negative) query).getA());
    } else {
      return false;
    }
  }

  /**
   * Ignores includePool and relies on the model's own string form.
   */
  private static StringBuffer string(final StringBuffer buffer, final OmeaFunctionModel query, final boolean includePool) {
    return buffer.append(query);
  }

  /**
   * With includePool the id is wrapped as pool(key); pair ids append each side's own string form
   * around a colon instead of recursing here.
   */
  private static StringBuffer string(final StringBuffer buffer, final OmeaObjectId id, final boolean includePool) {
    if (includePool) {
      buffer.append(id.getPool()).append('(');
    }
    if (id instanceof SimplePool.Id) {
      buffer.append(((SimplePool.Id) id).getKey());
    } else if (id instanceof PairPool.Id) {
      buffer.append(((PairPool.Id) id).getLeft()).append(':').append(((PairPool.Id) id).getRight());
    } else {
      buffer.append("ERROR: ").append(id.getClass().getName());
    }
    if (includePool) {
      buffer.append(')');
    }
    return buffer;
  }

  private static StringBuffer string(final StringBuffer buffer, final Query query, final boolean includePool) {
    if (query instanceof ObjectIdentity) {
      return string(buffer, ((ObjectIdentity) query).getId(), includePool);
    }
    if (query instanceof ObjectIdentities) {
      final ObjectIdentities ids = (ObjectIdentities) query;
      if (includePool) {
        buffer.append(ids.getPool());
      }
      buffer.append('{');
      boolean addComma = false;
      // Members print without their pool and are separated by ", "; e.g. keys 1 and 2 give "{1,
      // 2}" after the pool's string form.
      for (final Object o : ids.getIds()) {
        if (addComma) {
          buffer.append(", ");
        } else {
          addComma = true;
        }
        string(buffer, (OmeaObjectId) o, false);
      }
      return buffer.append('}');
    }
    if (query instanceof FixedQuery) {
      final FixedQuery fi = (FixedQuery) query;
      if (includePool) {
        // At top level a constant true prints the pool's id and false prints "EMPTY"; nested
        // constants print as Y or N.
        return buffer.append(fi.getResult() ? query.getPool().getId() : "EMPTY");
      } else {
        return buffer.append(fi.getResult() ? "Y" : "N");
      }
    }

    // Every other query type is wrapped as pool[...] at top level; e.g. Alternative(Fixed(false),
    // Fixed(true)) prints "P[(N|Y)]", where P is the pool's string form.
    if (includePool) {
      buffer.append(query.getPool()).append('[');
    }
    if (query instanceof Alternative) {
      final Alternative x = (Alternative) query;
      // The innermost call runs first, so the buffer receives "(", A, "|", B, ")" in that order.
      string(string(buffer.append('('), x.getA(), false).append('|'), x.getB(), false).append(')');
    } else if (query instanceof Conjunction) {
      final Conjunction x = (Conjunction) query;
      string(string(buffer.append('('), x.getA(), false).append('&'), x.getB(), false).append(')');
    } else if (query instanceof IdentityBranching) {
      final IdentityBranching x = (IdentityBranching) query;
      string(string(buffer, x.getLeft(), false).append('='), x.getRight(), false);
    } else if (query instanceof Negative) {
      string(buffer.append('!'), ((Negative) query).getA(), false);
    } else if (query instanceof IsLike) {
      final IsLike x = (IsLike) query;
      string(buffer, x.getExp(), false).append(" like '").append(x.getTemplate()).append('\'');
    } else if (query instanceof IsNull) {
      // IsNull appends "!" after its expression, while IsNotNull below prints the bare expression.
      string(buffer, ((IsNull) query).getExpression(), false).append('!');
    } else if (query instanceof IsEqual) {
      final IsEqual x = (IsEqual) query;
      string(string(buffer, x.getLeft(), false).append('='), x.getRight(), false);
    } else if (query instanceof BeforeDate) {
      final BeforeDate x = (BeforeDate) query;
      string(string(buffer, x.getLeft(), false).append('<'), x.getRight(), false);
    } else if (query instanceof AfterDate) {
      final AfterDate x = (AfterDate) query;
      string(string(buffer, x.getLeft(), false).append('>'), x.getRight(), false);
    } else if (query instanceof IsNotNull) {
      string(buffer, ((IsNotNull) query).getExpression(), false);
    } else if (query instanceof ExistsQuery) {
      final ExistsQuery x = (ExistsQuery) query;
      // The inner query of an exists clause is printed with its own pool prefix, followed by "."
      // and the path.
      string(string(buffer, x.getExistsQuery(), true).append('.'), x.getPath(), false);
    } else if (query instanceof RemoteQuery) {
      final RemoteQuery x = (RemoteQuery) query;
      string(string(buffer, x.getPath(), false).append('['), x.getRemote(), false).append(']');
    } else if (query instanceof NullReference) {
      final NullReference x = (NullReference) query;
      string(buffer, x.getPath(), false).append("[null]");
    } else {
      buffer.append("ERROR: ").append(query.getClass());
    }
    if (includePool) {
      buffer.append(']');
    }

    return buffer;
  }

  public static String generateToString(final Query query) {
    // 64 is only the starting capacity; StringBuffer grows as needed.
    final StringBuffer buffer = new StringBuffer(64);
    string(buffer, query, true);
    return buffer.toString();
  }

  public static String generateToString(final OmeaFunctionModel function) {
    final StringBuffer buffer = new StringBuffer(64);
    string(buffer, function, true);
    return buffer.toString();
  }

  public static String generateToString(final OmeaObjectId id) {
    final StringBuffer buffer = new StringBuffer(64);
    string(buffer, id, true);
    return buffer.toString();
  }

  public static OmeaObjectId parseId(final OmeaPool idPool, final String key) throws ParseException {
    if (idPool instanceof SimplePool) {
      final SimplePool pool = (SimplePool) idPool;
      // The format handler for the pool's key class turns the text into a key; a ParseException it
      // throws propagates to the caller.
      return pool.getObjectId(FormatHandlers.formatHandlerForClass(pool.getKeyClass()).parse(key));
    } else if (idPool instanceof PairPool) {
      final PairPool pool = (PairPool) idPool;
      // Splits at the first colon. E.g. "abc" fails with "Character ':' expected" at 0, ":5" fails
      // with "Character ':' unexpected" at 0, and "5:" parses the left part first and then fails
      // with "End of expression expected" at 2.
      final int index = key.indexOf(':');
      if (index == -1) {
        throw new ParseException("Character ':' expected", 0);
      }
      if (index == 0) {
        throw new ParseException("Character ':' unexpected", 0);
      }
      final OmeaObjectId leftId = parseId(pool.getLeftPool(), key.substring(0, index));
      if (index == key.length() - 1) {
        throw new ParseException("End of expression expected", key.length());
      }
      try {
        return pool.getObjectId(leftId, parseId(pool.getRightPool(), key.substring(index + 1)));
      } catch (ParseException e) {
        // Shifts the error offset by the colon's index so it points into the whole key rather than
        // into the right-hand substring.
        throw new ParseException(e.getMessage(), e.getErrorOffset() + index);
      }
    } else {
      return null;
    }
  }

}
