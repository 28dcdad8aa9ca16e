/*
 * Checked error for an object that is missing, carrying the requested id so a caller can tell
 * which object it was.
 */
package torn.omea.framework.errors;

import torn.omea.framework.core.OmeaObjectId;

public class OmeaObjectDoesNotExistException extends OmeaException
{
	static final long serialVersionUID = 1L;

	private final OmeaObjectId id;

	public OmeaObjectDoesNotExistException( String message, OmeaObjectId id )
	{
		super( message );
		this.id = id;
	}

	public OmeaObjectId getObjectId()
	{
		return id;
	}
}
