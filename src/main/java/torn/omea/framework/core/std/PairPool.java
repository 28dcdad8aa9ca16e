/*
 * Pool whose ids are ordered pairs of ids from a left pool and a right pool. Optional internal
 * read-only reference slots expose each half of the pair as a named slot, read straight from the
 * Id instead of being stored. By default ids are ordered left half first, then right; a lazily
 * created comparator orders right first, then left. Each half is compared with its own pool's
 * default comparator. Pool links and slot names are transient and are restored after
 * deserialization from the pool with the same id in the metadata.
 */
package torn.omea.framework.core.std;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Comparator;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectFactory;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.ContextMetaData;

public class PairPool extends StandardPool
{
	static final long serialVersionUID = 2019947160952449164L;
	
	private transient OmeaPool leftPool, rightPool;
	private transient String leftSlot, rightSlot;

	public OmeaPool getLeftPool()
	{
		return leftPool;
	}

	public OmeaPool getRightPool()
	{
		return rightPool;
	}

	/**
	 * A new Id is built on every call; equal pairs are matched by value through equals, not by
	 * identity.
	 */
	public Id getObjectId( OmeaObjectId left, OmeaObjectId right )
	{
		assert leftPool.contains( left );
		assert rightPool.contains( right );

		return new Id( this, left, right );
	}

 	public PairPool( ContextMetaData metadata, String id, OmeaPool leftPool, OmeaPool rightPool )
 	{
 		this( metadata, id, null, leftPool, rightPool );
 	}

 	public PairPool( ContextMetaData metadata, String id, OmeaObjectFactory factory, OmeaPool leftPool, OmeaPool rightPool )
 	{
 		super( metadata, id, factory );
		this.leftPool = leftPool;
		this.rightPool = rightPool;
 	}

 	public String getLeftSlot()
    {
        return leftSlot;
    }

	public String getRightSlot()
    {
        return rightSlot;
    }

    /**
     * Records the slot name for getLeftSlot and registers a read-only slot that returns the left
     * half of each object's id.
     */
    public void addInternalLeftReference( String slot )
	{
        leftSlot = slot;
        addSlot( new InternalReference( slot, true ) );
	}

	public void addInternalRightReference( String slot )
	{
        rightSlot = slot;
        addSlot( new InternalReference( slot, false ) );
	}

	/**
	 * leftOrRight set to true selects the left half of the pair; false selects the right half.
	 */
	private class InternalReference extends ObjectReference
	{
		private final String slot;
		private final boolean leftOrRight;

		InternalReference( String slot, boolean leftOrRight )
		{
			this.slot=slot;
			this.leftOrRight = leftOrRight; 
		}

		public OmeaPool getReferencedPool()
		{
			return leftOrRight ? leftPool : rightPool;
		}

		public OmeaObjectId getReference( OmeaObject object )
		{
			// The object's id must be a pair Id; an object from any other pool fails this cast.
			final Id id = ( Id )object.getId();
			return leftOrRight ? id.getLeft() : id.getRight();
		}

		/**
		 * Always refuses, because the halves are fixed by the object's id.
		 */
		public void setReference( OmeaObject object, OmeaObjectId target ) throws OmeaException
		{
			throw new OmeaException( "Cannot change read only slot: " + slot );
		}

		public OmeaPool getPool()
		{
			return PairPool.this;
		}

		public String getSlot()
		{
			return slot;
		}

		public boolean isReadonly()
		{
			return true;
		}
	}

	public Comparator getDefaultComparator()
	{
		return getSortByLeftComparator();
	}

	private transient Comparator sortByLeft = null;

	public Comparator getSortByLeftComparator()
	{
		// Created on first use; the field is transient, so a deserialized pool creates a new
		// comparator when first asked.
		if( sortByLeft == null ) sortByLeft = new SortByLeftComparator();
		return sortByLeft;
	}

	private transient Comparator sortByRight = null;

	public Comparator getSortByRightComparator()
	{
		if( sortByRight == null ) sortByRight = new SortByRightComparator();
		return sortByRight;
	}

	private class SortByLeftComparator implements Comparator
	{
		public int compare( Object o1, Object o2 )
		{
			return compare( ( Id )o1, ( Id )o2 );
		}

		public int compare( Id id1, Id id2 )
		{
			// For example, pairs (a,x) and (a,y) tie on the left, so the result is the right
			// pool's comparison of x with y.
			final int result = leftPool.getDefaultComparator().compare( id1.getLeft(), id2.getLeft() );
			if( result != 0 ) return result;
			return rightPool.getDefaultComparator().compare( id1.getRight(), id2.getRight() );
		}
	}

	private class SortByRightComparator implements Comparator
	{
		public int compare( Object o1, Object o2 )
		{
			return compare( (Id)o1, (Id)o2 );
		}

		public int compare( Id id1, Id id2 )
		{
			final int result = rightPool.getDefaultComparator().compare( id1.getRight(), id2.getRight() );
			if( result != 0 ) return result;
			return leftPool.getDefaultComparator().compare( id1.getLeft(), id2.getLeft() );
		}
	}

	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Copies the links from the live pool registered under the same id, which must exist in
		// the restored metadata.
		final PairPool pool = ( PairPool )getMetaData().getPool( id );
		leftSlot = pool.leftSlot;
		rightSlot = pool.rightSlot;
		leftPool = pool.leftPool;
		rightPool = pool.rightPool;
	}

	/**
	 * A static nested class, unlike ListPool's id, so it reaches its pool only through the pool
	 * field.
	 */
	public static class Id extends AbstractObjectId
	{
		static final long serialVersionUID = -4545435417813847090L;

		public PairPool getPairPool()
		{
			return ( PairPool )pool;
		}

		public OmeaPool getLeftPool()
		{
			return left.getPool();
		}

		public OmeaPool getRightPool()
		{
			return right.getPool();
		}

		private final OmeaObjectId left;
		private final OmeaObjectId right;

		public OmeaObjectId getLeft()
		{
			return left;
		}

		public OmeaObjectId getRight()
		{
			return right;
		}

		public Id( PairPool pool, OmeaObjectId left, OmeaObjectId right )
		{
			super( pool );
			this.right = right;
			this.left = left;
		}

		public int hashCode()
		{
			// Matches equals, which requires the same pool and equal halves in order. Pairs (a,b)
			// and (b,a) hash alike but are not equal.
			return pool.hashCode() + left.hashCode() + right.hashCode();
		}

		public boolean equals( Object obj )
		{
			if( !( obj instanceof Id ) )
				return false;
			final Id _obj = ( Id )obj;
			if( !pool.equals( _obj.getPool() ) )
				return false;
			return left.equals( _obj.left ) && right.equals( _obj.right );
		}
	}
}
