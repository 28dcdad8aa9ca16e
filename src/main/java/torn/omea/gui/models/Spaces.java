/*
 * Builds object spaces by Java class, by pool membership, or as a union of other spaces; each
 * space reports a common class and a membership test.
 */
package torn.omea.gui.models;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.ObjectSpace;

public class Spaces
{
  /**
   * Every non-null object belongs; null fails isInstance.
   */
  public static final ObjectSpace anything = javaClass(Object.class);

  public static <O> ObjectSpace<O> javaClass(final Class<? extends O> objectClass)
  {
    return new ObjectSpace<O>()
    {
      public Class commonClass()
      {
        return objectClass;
      }

      public boolean isValid(Object object)
      {
        return objectClass.isInstance(object);
      }
    };
  }

  public static ObjectSpace<OmeaObjectId> omeaPool(final OmeaPool pool)
  {
    return new ObjectSpace<OmeaObjectId>()
    {
      public Class commonClass()
      {
        return OmeaObjectId.class;
      }

      public boolean isValid(Object object)
      {
        // Membership needs an OmeaObjectId whose pool equals this pool.
        return object instanceof OmeaObjectId && pool.equals(((OmeaObjectId) object).getPool());
      }
    };
  }

  /**
   * An object belongs to the union when any of the spaces holds it; the common class is the
   * nearest superclass of the spaces' classes.
   */
  public static ObjectSpace union(final ObjectSpace... spaces)
  {
    return new ObjectSpace()
    {
      public Class commonClass()
      {
        Class common = null;
        for (ObjectSpace space : spaces)
        {
          Class c = space.commonClass();
          // If any member space has no common class, the union has none either.
          if (c == null) return null;
          if (common == null) common = c;
          // Climbs until common is a supertype of c, and an interface jumps straight to Object.
          // Example: Integer then Double climbs Integer to Number.
          while (!common.isAssignableFrom(c))
            common = common.isInterface() ? Object.class : common.getSuperclass();
        }
        return common;
      }

      public boolean isValid(Object object)
      {
        for (ObjectSpace space : spaces)
          if (space.isValid(object)) return true;
        return false;
      }
    };
  }
}
