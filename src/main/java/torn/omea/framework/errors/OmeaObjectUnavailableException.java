package torn.omea.framework.errors;

import torn.omea.framework.core.OmeaObjectId;

/**
 * The object is not at hand (not cached), so it must be fetched first.
 */
public class OmeaObjectUnavailableException extends OmeaException
{
	static final long serialVersionUID = 1L;

	private final OmeaObjectId id;

	public OmeaObjectUnavailableException( OmeaObjectId id )
	{
		// The message holds the id's toString; getObjectId gives the id itself.
		super( "Object unavailable: " + id );
		this.id = id;
	}

	public OmeaObjectId getObjectId()
	{
		return id;
	}
}
