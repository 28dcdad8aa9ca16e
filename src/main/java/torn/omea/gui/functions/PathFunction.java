/*
 * Builds a dotted path string by walking a chain of nodes. toNode gives the first node, toParent
 * climbs from node to node until it yields null, and name labels each node. Each label is
 * prepended, so the topmost node comes first. Live and cached lookups share one walk: a Step
 * callback decides whether each function call goes to getResult or getCachedResult, passing the
 * caller's tracer or a no-op one. The result cannot be written back.
 */
package torn.omea.gui.functions;

import java.util.HashSet;
import java.util.Set;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.OmeaFunctionModel;

/**
 * The dotted path of the node an object hangs on: from the node reached by toNode up through
 * toParent to the top, the names of the nodes joined from the top down ("a.b.c"); null for an
 * object without a node.
 */
public class PathFunction implements OmeaFunctionModel
{
  static final long serialVersionUID = 1L;

  /**
   * The tracer-less overloads use this so every lookup can pass a non-null tracer.
   */
  private static final AccessionTracer NO_TRACER = new AccessionTracer()
  {
    public void objectAccessed(OmeaObjectId id)
    {
    }
  };

  private final OmeaFunctionModel toNode, toParent, name;

  public PathFunction(OmeaFunctionModel toNode, OmeaFunctionModel toParent, OmeaFunctionModel name)
  {
    this.toNode = toNode;
    this.toParent = toParent;
    this.name = name;
  }

  /**
   * Stands for one function evaluation, so path() stays the same for live and cached reads.
   */
  private interface Step
  {
    Object apply(OmeaFunctionModel function, OmeaObjectId object) throws OmeaException;
  }

  private Object path(OmeaObjectId object, Step step) throws OmeaException
  {
    StringBuilder path = null;
    Set<OmeaObjectId> visited = new HashSet<OmeaObjectId>();
    // The visited set stops a cyclic parent chain: a node seen a second time ends the walk instead
    // of looping forever.
    for (OmeaObjectId node = (OmeaObjectId) step.apply(toNode, object); node != null && visited.add(node);
        node = (OmeaObjectId) step.apply(toParent, node))
    {
      // String.valueOf turns a null name into the text null instead of failing.
      String part = String.valueOf(step.apply(name, node));
      // Example: the walk meets c, then its parent b, then a; path grows c, then b.c, then a.b.c.
      path = path == null ? new StringBuilder(part) : path.insert(0, part + '.');
    }
    return path == null ? null : path.toString();
  }

  private Object cachedPath(final OmeaContext context, OmeaObjectId object, final AccessionTracer tracer)
      throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
  {
    try
    {
      return path(object, new Step()
      {
        public Object apply(OmeaFunctionModel function, OmeaObjectId id) throws OmeaException
        {
          return function.getCachedResult(context, id, tracer);
        }
      });
    }
    catch (OmeaObjectUnavailableException | OmeaObjectDoesNotExistException e)
    {
      throw e;
    }
    catch (OmeaException e)
    {
      // The cached overloads declare only the two exceptions rethrown above, so any other
      // OmeaException is wrapped unchecked.
      throw new IllegalStateException(e);
    }
  }

  public OmeaPool getPool()
  {
    return toNode.getPool();
  }

  public Class getResultClass()
  {
    return String.class;
  }

  public Object getResult(OmeaContext context, OmeaObjectId object) throws OmeaException
  {
    return getResult(context, object, NO_TRACER);
  }

  public Object getResult(final OmeaContext context, OmeaObjectId object, final AccessionTracer tracer) throws OmeaException
  {
    return path(object, new Step()
    {
      public Object apply(OmeaFunctionModel function, OmeaObjectId id) throws OmeaException
      {
        return function.getResult(context, id, tracer);
      }
    });
  }

  public Object getCachedResult(OmeaContext context, OmeaObjectId object) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
  {
    return cachedPath(context, object, NO_TRACER);
  }

  public Object getCachedResult(OmeaContext context, OmeaObjectId object, AccessionTracer tracer)
      throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
  {
    return cachedPath(context, object, tracer);
  }

  public boolean canBeUpdated()
  {
    return false;
  }

  public void updateResult(OmeaContext context, OmeaObjectId object, Object value) throws OmeaException
  {
    throw new OmeaException("A path is computed and cannot be set");
  }
}
