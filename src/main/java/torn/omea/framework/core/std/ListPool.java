/*
 * Pool whose ids combine an owner id from another pool with a key of a given class. Ids are
 * ordered by the owner pool's default comparator first, then by the key's natural order. The owner
 * pool and key class are transient. After deserialization they are copied from the pool with the
 * same id in the metadata, which must already be registered there.
 */
package torn.omea.framework.core.std;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Comparator;

import torn.omea.framework.core.OmeaObjectFactory;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.meta.ContextMetaData;

public class ListPool extends StandardPool implements Comparator
{
	static final long serialVersionUID = -3775104941991880908L;

	// Must be stored in metadata (even if in this case is transient as metada is recreated after readObject)
	private transient OmeaPool ownerPool;

	public OmeaPool getOwnerPool()
	{
		return ownerPool;
	}

	private transient Class keyClass;

	public Class getKeyClass()
	{
		return keyClass;
	}

	public final OmeaObjectId getObjectId( OmeaObjectId owner, Object key )
	{
		// These checks run only with assertions enabled; otherwise any owner and key are accepted.
		assert ownerPool.contains( owner );
		assert keyClass.isInstance( key );

		return new ListObjectId( this, owner, key );
	}

	public ListPool( ContextMetaData metadata, String id, OmeaPool ownerPool, Class keyClass )
	{
		this( metadata, id, null, ownerPool, keyClass );
	}

	public ListPool( ContextMetaData metadata, String id, OmeaObjectFactory factory, OmeaPool ownerPool, Class keyClass )
	{
		super( metadata, id, factory );
		this.ownerPool = ownerPool;
		this.keyClass = keyClass;
	}

	public Comparator getDefaultComparator()
	{
		return this;
	}

	public int compare( Object o1, Object o2 )
	{
		return compare( ( ListObjectId )o1, ( ListObjectId )o2 );
	}

	public int compare( ListObjectId id1, ListObjectId id2 )
	{
		final int result = ownerPool.getDefaultComparator().compare( id1.getOwner(), id2.getOwner() );
		// Keys must be Comparable. For example, with owners that compare equal, keys 3 and 7 give
		// a negative result.
		return result != 0 ? result : ( ( Comparable )id1.getKey() ).compareTo( id2.getKey() );
	}

	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Looks up the live pool by id in the restored metadata. If none is registered under that
		// id, the next line throws NullPointerException.
		final ListPool pool = ( ListPool )getMetaData().getPool( id );
		keyClass = pool.keyClass;
		ownerPool = pool.ownerPool;
	}

	/**
	 * A non-static inner class, so each id also holds a hidden reference to its creating ListPool,
	 * which is serialized along with it.
	 */
	public class ListObjectId extends AbstractObjectId
	{
		static final long serialVersionUID = 2223362857148097342L;

		public ListPool getListPool()
		{
			return ( ListPool )pool;
		}

		public OmeaPool getOwnerPool()
		{
			return owner.getPool();
		}

		private final OmeaObjectId owner;
		private final Object key;

		public OmeaObjectId getOwner()
		{
			return owner;
		}

		public Object getKey()
		{
			return key;
		}

		public ListObjectId( ListPool listPool, OmeaObjectId owner, Object key )
		{
			super( listPool );
			this.key = key;
			this.owner = owner;
		}

		public int hashCode()
		{
			// Matches equals, which compares pool, owner and key; a null owner or key throws
			// NullPointerException here.
			return pool.hashCode() + owner.hashCode() + key.hashCode();
		}

		public boolean equals( Object obj )
		{
			if( !( obj instanceof ListObjectId ) )
				return false;
			final ListObjectId _obj = ( ListObjectId )obj;
			if( !pool.equals( _obj.getPool() ) )
				return false;
			return owner.equals( _obj.owner ) && key.equals( _obj.key );
		}
	}
}
