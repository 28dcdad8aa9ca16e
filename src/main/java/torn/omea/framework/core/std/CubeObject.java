/*
 * Holds one object's slot values in a cubeData array sized from the pool's cube slot count. Flags
 * record whether the object exists (permanent), whether it existed when this copy was taken
 * (wasPermanent), and whether it may still change (editable). Reads and writes go through the
 * pool's attribute and reference handlers, and each cubeData write notifies the owning context if
 * one is set. A version with no owner may have its read-only slots written. An editable copy is
 * taken from a locked version and bound to an EditableContext, after which its read-only slots
 * refuse writes.
 */
package torn.omea.framework.core.std;

import java.io.Serializable;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;

class CubeObject implements OmeaObject, Serializable
{
	static final long serialVersionUID = -3080977833605284057L;

	/**
	 * Returns true only so it can serve as an assert condition; a refusal is signalled by the
	 * exception.
	 */
	private synchronized boolean canWrite() throws OmeaException
	{
		if( !editable ) throw new OmeaException( "Cannot change read only versions" );
		return true;
	}

	/**
	 * Read-only slots may be written only while this version has no owning context.
	 */
	private synchronized boolean canWriteReadonly( String slot ) throws OmeaException
	{
		if( !editable ) throw new OmeaException( "Cannot change read only versions" );
		if( owner != null ) throw new OmeaException( "Cannot change read only slot: " + slot );
		return true;
	}

	private boolean wasPermanent=true;
	private boolean permanent=true;
	private boolean editable=true;
	private final transient EditableContext owner;

	public synchronized void lock()
	{
		editable=false;
	}

	public synchronized void makeTransitory() throws OmeaException
	{
		// Clearing permanent marks the object as deleted, so a second call fails and makePermanent
		// can restore it.
		assert canWrite();
		if( !permanent ) throw new OmeaException( "Cannot change deleted objects" );
		permanent=false;
		fireChanged();
	}

	public synchronized void makePermanent() throws OmeaException
	{
		if( !editable ) throw new OmeaException( "Cannot change read only versions" );
		if( permanent )	throw new OmeaException( "Cannot create existing object" );
		permanent=true;
		fireChanged();
	}

	CubeObject( OmeaObjectId master, boolean exists )
	{
		this( master, null, exists );
	}

	/**
	 * Builds a new editable version owned by the given context from a locked version. wasPermanent
	 * keeps whether the source existed.
	 */
	private CubeObject( CubeObject pattern, EditableContext owner ) throws OmeaException
	{
		this( pattern.getId(), owner, pattern.permanent );
		if( pattern.editable ) throw new OmeaException( "Cannot clone temporary object version" );
		wasPermanent = pattern.permanent;
		// Both arrays come from the same pool's slot count, so the whole length is copied; null
		// means the pool has no cube slots.
		if( cubeData != null )
			System.arraycopy( pattern.cubeData, 0, cubeData, 0, cubeData.length );
	}

	private CubeObject( OmeaObjectId master, EditableContext owner, boolean exists )
	{
		id = master;
		this.owner =  owner;
		permanent = exists;

		// The id's pool must be a StandardPool, or this cast throws ClassCastException.
		final int cubeSlotCount = ( (StandardPool)getPool() ).getAllCubeSlotCount();
		cubeData = cubeSlotCount > 0 ? new Object[cubeSlotCount] : null;

		if( owner == null )
			// Objects outside a context start with boolean attributes set to false
			for( String slot : getPool().getSlotCollection() )
				if( getPool().isAttribute( slot ) )
				{
					ObjectAttribute handler = getPool().getAttribute( slot );
					if( handler.getAttributeClass() == Boolean.class )
						handler.setValue( this, Boolean.FALSE );
				}
	}

	protected final OmeaObjectId id;

	public OmeaObjectId getId()
	{
		return id;
	}

	public OmeaPool getPool()
	{
		return id.getPool();
	}

	public synchronized boolean isPermanent()
	{
		return permanent;
	}

	public synchronized boolean wasPermanent()
	{
		return wasPermanent;
	}

	public synchronized Object getAttribute( String slot )
	{
		return getPool().getAttribute( slot ).getValue( this );
	}

	public synchronized Object getAttribute( ObjectAttribute slot )
	{
		assert id.getPool().equals( slot.getPool() );
		return slot.getValue( this );
	}

	public OmeaObjectId getReference( ObjectReference slot )
	{
		assert id.getPool().equals( slot.getPool() );
		return slot.getReference( this );
	}

	public synchronized void setAttribute( String slot, Object attribute ) throws OmeaException
	{
		// Both write checks sit inside assert statements, so they run only when assertions are
		// enabled.
		assert getPool().isSlotReadonly( slot ) ? canWriteReadonly( slot ) : canWrite();
		assert attribute == null || getPool().getAttributeClass( slot ).isInstance( attribute ) : "Illegal value for slot (slot: " + slot + ", value: " + attribute + ')';
		getPool().getAttribute( slot ).setValue( this, attribute );
	}

	public OmeaObjectId getReference( String slot )
	{
		return getPool().getReference( slot ).getReference( this );
	}

	public void setReference( String slot, OmeaObjectId object ) throws OmeaException
	{
		assert getPool().isSlotReadonly( slot ) ? canWriteReadonly( slot ) : canWrite();
		assert object == null || getPool().getReferencedPool( slot ).contains( object );
		getPool().getReference( slot ).setReference( this, object );
	}

	private Object cubeData[];
	Object getCubeData( int index )
	{
		return cubeData[index];
	}

	/**
	 * Every store fires a change notification, including the Boolean defaults set by the ownerless
	 * constructor, where fireChanged does nothing.
	 */
	void setCubeData( int index, Object value )
	{
		cubeData[index] = value;
		fireChanged();
	}

	private void fireChanged()
	{
		if( owner != null )	owner.notifyObjectChanged( CubeObject.this );
	}

	/**
	 * Throws unless lock has been called on this version first.
	 */
	public OmeaObject getEditableCopy( EditableContext context ) throws OmeaException
	{
		return new CubeObject( this, context );
	}
}
