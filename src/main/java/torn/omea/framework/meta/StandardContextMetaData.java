/*
 * Holds a context's pools by id and keeps one live instance per metadata id in a static registry.
 * The constructor adds each new instance to that registry, and readResolve swaps any deserialized
 * copy for the registered instance, so pools, which are transient, are found again after a round
 * trip. Equality and hash code depend on the id alone. The create methods build simple, pair and
 * dictionary pools and register each under its own id.
 */
package torn.omea.framework.meta;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import torn.omea.framework.core.OmeaObjectFactory;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;

public class StandardContextMetaData implements ContextMetaData, Serializable
{
  static final long serialVersionUID = 2757979236569243727L;
  
  private final String id;
  
  protected StandardContextMetaData(String id)
  {
    this.id = id;
    // Registers this instance while it is still being constructed; the assert rejects a second
    // instance with the same id.
    registerMetaData(id);
  }
  
  public boolean equals(Object object)
  {
    if (object == this)
      return true;
      
    return (object instanceof StandardContextMetaData) && 
      id.equals(((StandardContextMetaData) object).id);
  }
  
  public int hashCode()
  {
    return id.hashCode();
  }

  private final transient HashMap pools = new HashMap();

  public Collection getPoolIds()
  {
    return pools.keySet();
  }

  public OmeaPool getPool(String id)
  {
    // Checked with containsKey first, so an unknown id fails at once instead of returning null.
    if (! pools.containsKey(id))
      throw new RuntimeException("Unknown pool: "+id);
    
    return ((OmeaPool) pools.get(id));
  }

  private void insertPool(OmeaPool pool)
  {
    // A pool with an id already present replaces the earlier one.
    pools.put(pool.getId(), pool);
  }

  public SimplePool createSimplePool(String id, Class klass)
  {
    SimplePool result = new SimplePool(this, id, klass);
    insertPool(result);
    return result;
  }

  public SimplePool createSimplePool(String id, Class klass,
    OmeaObjectFactory custom)
  {
    SimplePool result = new SimplePool(this, id, custom, klass);
    insertPool(result);
    return result;
  }

  public PairPool createPairPool(String id, OmeaPool left, OmeaPool right,
    String leftId, String rightId)
  {
    PairPool result = new PairPool(this, id, left, right);
    insertPool(result);
    // The pair pool is registered before its two internal references are added.
    result.addInternalLeftReference(leftId);
    result.addInternalRightReference(rightId);
    return result;
  }

  public SimplePool createDictionary(String id, Class klass)
  {
    SimplePool result = createSimplePool(id, klass);
    // A dictionary is a simple pool with two String attributes, "name" and "value".
    result.addAttribute("name", String.class);
    result.addAttribute("value", String.class);
    return result;
  }
  
  private static final HashMap metaDatas = new HashMap(1);
  
  private void registerMetaData(String id)
  {
    synchronized (metaDatas)
    {
      assert ! metaDatas.containsKey(id);
      metaDatas.put(id, this);
    }
  }
  
  private static ContextMetaData getMetaData(String id)
  {
    ContextMetaData data;
    synchronized (metaDatas)
    {
      data = (ContextMetaData) metaDatas.get(id);
    }
    return data;
  }
  
  protected Object readResolve()
  {
    // Yields whatever instance is registered under the id, or null if none is.
    return getMetaData(id);
  }
}
