/*
 * Query that holds when an expression's value, turned into text, matches an SQL LIKE template as a
 * whole. The template is translated once into a java.util.regex pattern, lazily and under the
 * object's lock. test reads the expression through the inherited value helper and runs that
 * pattern over the value's toString.
 */
package torn.omea.framework.queries;

import java.util.regex.Pattern;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;

/**
 * Objects whose text matches an SQL LIKE template: % any text, _ one character, \ escapes.
 */
public class IsLike extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final OmeaFunctionModel exp;
	private final String template;
	private final boolean caseSensitive;
	/**
	 * Transient and null until first use, so a deserialized query rebuilds it from the template on
	 * its first test.
	 */
	private transient Pattern pattern;

	public IsLike( OmeaFunctionModel exp, String template, boolean caseSensitive )
	{
		this.exp = exp;
		this.template = template;
		this.caseSensitive = caseSensitive;
	}

	public OmeaFunctionModel getExp()
	{
		return exp;
	}

	public String getTemplate()
	{
		return template;
	}

	public OmeaPool getPool()
	{
		return exp.getPool();
	}

	private synchronized Pattern getPattern()
	{
		if( pattern == null )
		{
			final StringBuilder regex = new StringBuilder();
			for( int i = 0; i < template.length(); i++ )
			{
				final char c = template.charAt( i );
				// A backslash makes the next character literal, e.g. \% matches only a percent
				// sign; a lone backslash at the end falls to the last branch and matches a
				// backslash.
				if( c == '\\' && i + 1 < template.length() ) regex.append( Pattern.quote( String.valueOf( template.charAt( ++i ) ) ) );
				else if( c == '%' ) regex.append( ".*" );
				else if( c == '_' ) regex.append( '.' );
				else regex.append( Pattern.quote( String.valueOf( c ) ) );
			}
			// DOTALL lets % and _ also match line breaks; when not case sensitive, UNICODE_CASE
			// widens case folding beyond ASCII.
			pattern = Pattern.compile( regex.toString(), Pattern.DOTALL | ( caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE ) );
		}
		return pattern;
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		final Object text = value( exp, context, id, cached );
		// A null value never matches, even the template %; matches() needs the whole text, so a%
		// matches abc but not xabc.
		return text != null && getPattern().matcher( text.toString() ).matches();
	}
}
