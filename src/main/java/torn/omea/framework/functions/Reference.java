/*
 * Follows a named reference slot from the object that the source id function yields and returns
 * the referenced object's id. Because it is itself an id function, and getResultPool reports the
 * pool behind the slot, Reference and Attribute instances can be stacked into paths such as
 * owner.address.city. Reads run the source function, load the object from the context, and read
 * the slot through an ObjectReference that is resolved once on first use. The tracer variants
 * record the loaded object, and updateResult sets the slot on an editable copy.
 */
package torn.omea.framework.functions;

import java.io.Serializable;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.ObjectReference;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;

public class Reference implements OmeaIdFunction, Serializable
{
  static final long serialVersionUID = -1683615395071473215L;
  
  private final OmeaIdFunction exp;
  private final String slot;
  /**
   * Transient: rebuilt by getReference after deserialization from the source's result pool.
   */
  private transient ObjectReference reference;

  public OmeaIdFunction getSource()
  {
    return exp;
  }

  public String getSlot()
  {
    return slot;
  }

  private ObjectReference getReference()
  {
    if (reference == null)
      reference = exp.getResultPool().getReference(slot);
    return reference;
  }

  public Reference(OmeaIdFunction exp, String slot)
  {
    this.exp = exp;
    this.slot = slot;

    // Active only with assertions enabled; the slot must be a reference in the source's result
    // pool.
    assert exp.getResultClass().isAssignableFrom(OmeaObjectId.class);
    assert exp.getResultPool().isReference(slot);
  }   

  public Class getResultClass()
  {
    // Always an id, whatever the slot, which is what lets another Attribute or Reference take this
    // as its source.
    return OmeaObjectId.class;
  }

  public Object getCachedResult(OmeaContext context, OmeaObjectId object,
    AccessionTracer tracer) throws OmeaObjectUnavailableException,
      OmeaObjectDoesNotExistException
  {
    object = (OmeaObjectId) exp.getCachedResult(context, object, tracer);
    // A null source id gives a null result, so a broken link anywhere in a chain yields null at
    // its end.
    if (object == null)
      return null;

    OmeaObject operand = context.getCached(object, true);
    OmeaObjectId referenced = getReference().getReference(operand);
    // The object holding the slot is recorded, not the referenced one, and only after its load and
    // read succeed.
    tracer.objectAccessed(object);
    return referenced;
  }

  public Object getResult(OmeaContext context, OmeaObjectId object,
    AccessionTracer tracer) throws OmeaException
  {
    object = (OmeaObjectId) exp.getResult(context, object, tracer);
    if (object == null)
      return null;

    OmeaObject operand = context.get(object);
    OmeaObjectId referenced = getReference().getReference(operand);
    tracer.objectAccessed(object);
    return referenced;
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
    return getReference().getReference(operand);
  }

  public Object getResult(OmeaContext context, OmeaObjectId object)
    throws OmeaException
  {
    object = (OmeaObjectId) exp.getResult(context, object);
    if (object == null)
      return null;

    OmeaObject operand = context.get(object);
    return getReference().getReference(operand);
  }

  public void updateResult(OmeaContext context, OmeaObjectId object,
    Object value) throws OmeaException
  {
    if (! (context instanceof EditableContext))
      throw new OmeaException("Context is not editable");

    // The target is found through the non-cached getResult before the write.
    object = (OmeaObjectId) exp.getResult(context, object);
    if (object == null)
      throw new OmeaException("Target does not present");

    ((EditableContext) context).getEditable(object).setReference(slot, (OmeaObjectId) value);
  }

  public String toString()
  {
    if (exp instanceof OmeaId)
      return slot;

    return exp + "." + slot;
  }

  public OmeaPool getPool()
  {
    return exp.getPool();
  }

  public OmeaPool getResultPool()
  {
    // The pool the slot points into; a Reference or Attribute built on this one looks its slot up
    // there.
    return exp.getResultPool().getReferencedPool(slot);
  }
}
