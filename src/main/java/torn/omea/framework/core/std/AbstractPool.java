/*
 * Base pool identified by a metadata object and a string id. Two pools are equal when both of
 * these match, and an id belongs to the pool when the id's pool equals this one.
 */
package torn.omea.framework.core.std;

import java.io.Serializable;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.meta.ContextMetaData;

/**
 *  Base pool implementation adequate for most pools.
 *
 */
public abstract class AbstractPool implements OmeaPool, Serializable
{
	static final long serialVersionUID = 4556663493287279133L;
	
	protected final String          id;
    protected final ContextMetaData metadata;
	private int hashCode;

	public String getId()
	{
		return id;
	}

	public ContextMetaData getMetaData()
	{
		return metadata;
	}

	public boolean contains( OmeaObjectId id )
	{
		return this.equals( id.getPool() );
	}

	public static Class commonClass()
	{
		return OmeaObjectId.class;
	}

	public String toString()
	{
		return id;
	}

	protected AbstractPool( ContextMetaData metadata, String id )
	{
		this.metadata = metadata;
		this.id=id;
	}

	public int hashCode()
	{
		// The hash is computed on first use and cached. If the sum happens to be zero, it is
		// recomputed on every call.
		if( hashCode==0 ) hashCode=metadata.hashCode()+id.hashCode();
		return hashCode;
	}

	public boolean equals( Object obj )
	{
		// Identity short-circuits the check; otherwise the argument is cast to OmeaPool, and both
		// its metadata and its id must be equal.
		return obj==this || ( metadata.equals( ( ( OmeaPool )obj ).getMetaData() ) && id.equals( ( ( OmeaPool )obj ).getId() ) );
	}
}
