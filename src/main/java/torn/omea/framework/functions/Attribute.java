/*
 * Evaluates a named attribute on the object that the source id function yields, so the attribute
 * can sit at the end of a chain of references. Each read first runs the source function to get the
 * target id, loads that object from the context, and reads the slot through an ObjectAttribute
 * that is looked up once on first use. The cached variants read only what the context already
 * holds, and the tracer variants also report the loaded object to the tracer. Writes go through an
 * EditableContext.
 */
package torn.omea.framework.functions;

import java.io.Serializable;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.ObjectAttribute;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;

public class Attribute implements OmeaFunctionModel, Serializable
{
  static final long serialVersionUID = -5768453457761182088L;
  
  private final OmeaIdFunction exp;
  private final String slot;
  /**
   * Transient, so it is rebuilt lazily by getAttribute from the source's result pool after
   * deserialization.
   */
  private transient ObjectAttribute attribute;

  public OmeaIdFunction getSource()
  {
    return exp;
  }

  private ObjectAttribute getAttribute()
  {
    if (attribute == null)
      attribute = exp.getResultPool().getAttribute(slot);
    return attribute;
  }

  public String getSlot()
  {
    return slot;
  }

  public Attribute(OmeaIdFunction exp, String slot)
  {
    this.exp = exp;
    this.slot = slot;

    // Checked only when assertions are enabled: the source must yield OmeaObjectId or a supertype,
    // and the slot must be an attribute of its result pool.
    assert exp.getResultClass().isAssignableFrom(OmeaObjectId.class);
    assert exp.getResultPool().isAttribute(slot);
  }   

  public Object getCachedResult(OmeaContext context, OmeaObjectId object,
    AccessionTracer tracer) throws OmeaObjectUnavailableException, 
      OmeaObjectDoesNotExistException
  {
    // A null id from the source ends the chain with a null result instead of an error.
    object = (OmeaObjectId) exp.getCachedResult(context, object, tracer);
    if (object == null)
      return null;
    
    OmeaObject operand = context.getCached(object, true);
    // The tracer is told only after getCached returns, so an object whose load throws is never
    // recorded here.
    tracer.objectAccessed(object);
    return getAttribute().getValue(operand);
  }

  public Object getResult(OmeaContext context, OmeaObjectId object, 
    AccessionTracer tracer) throws OmeaException
  {
    object = (OmeaObjectId) exp.getResult(context, object, tracer);
    if (object == null)
      return null;
    
    OmeaObject operand = context.get(object);
    tracer.objectAccessed(object);
    return getAttribute().getValue(operand);
  }

  public boolean canBeUpdated()
  {
    return true;
  }

  public Object getCachedResult(OmeaContext context, OmeaObjectId object)
    throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
  {
    object = (OmeaObjectId) exp.getCachedResult(context, object);
    if (object == null)
      return null;

    OmeaObject operand = context.getCached(object, true);
    return getAttribute().getValue(operand);
  }

  public Object getResult(OmeaContext context, OmeaObjectId object)
    throws OmeaException
  {
    object = (OmeaObjectId) exp.getResult(context, object);
    if (object == null)
      return null;

    OmeaObject operand = context.get(object);
    return getAttribute().getValue(operand);
  }

  /**
   * Resolves the target through the full, non-cached getResult, then sets the slot on the editable
   * copy of that object.
   */
  public void updateResult(OmeaContext context, OmeaObjectId object,
    Object value) throws OmeaException
  {
    if (! (context instanceof EditableContext))
      throw new OmeaException("Context is not editable");

    object = (OmeaObjectId) exp.getResult(context, object);
    if (object == null)
      throw new OmeaException("Target does not present");

    ((EditableContext) context).getEditable(object).setAttribute(slot, value);
  }

  /**
   * Taken from the source's result pool, not from any value read.
   */
  public Class getResultClass()
  {
    return exp.getResultPool().getAttributeClass(slot);
  }

  public String toString()
  {
    // With a bare id as source only the slot is printed; a chained source gives, for example,
    // "owner.name".
    if (exp instanceof OmeaId)
      return slot;

    return exp + "." + slot;
  }

  public OmeaPool getPool()
  {
    return exp.getPool();
  }
}
