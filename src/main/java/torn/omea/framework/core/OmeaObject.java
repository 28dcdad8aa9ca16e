package torn.omea.framework.core;

import torn.omea.framework.core.std.ObjectReference;
import torn.omea.framework.errors.OmeaException;

/**
 * One version of an object: its id, slot values and whether it exists (is permanent).
 */
public interface OmeaObject
{
	public OmeaObjectId getId();
	public OmeaPool getPool();
	public boolean isPermanent();
	/**
	 * Slots are named as in the object's pool.
	 */
	public Object getAttribute( String slot );
	public void setAttribute( String slot, Object value ) throws OmeaException;
	/**
	 * A reference slot holds the id of its target, not the object.
	 */
	public OmeaObjectId getReference( String slot );
	public OmeaObjectId getReference( ObjectReference slot );
	public void setReference( String slot, OmeaObjectId target ) throws OmeaException;
	/** Marks the object as deleted. */
	public void makeTransitory() throws OmeaException;
	/** Marks a new object as one to be created. */
	public void makePermanent() throws OmeaException;
	/** A copy owned by the given context, which it notifies of every change. */
	public OmeaObject getEditableCopy( EditableContext context ) throws OmeaException;
}
