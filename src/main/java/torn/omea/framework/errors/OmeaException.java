/*
 * Root checked exception of the framework; the four constructors mirror Exception's message and
 * cause forms.
 */
package torn.omea.framework.errors;

public class OmeaException extends Exception
{
	static final long serialVersionUID = 1L;

	public OmeaException()
	{
	}

	public OmeaException( String message )
	{
		super( message );
	}

	public OmeaException( Throwable cause )
	{
		super( cause );
	}

	public OmeaException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
