package torn.editor.syntax;

/**
* An interface for tokenizer to be used by tokenized views.
* <code>tokenizeLine</code> discriminates according to the state argument.
*/
public interface Tokenizer<X extends ParagraphState> {
	
	/**
	 * The default token type.
	 */
	public static final int DEFAULT_TOKEN_TYPE        = 0;
	/**
	 * These are style names that implementations can return from getStyleName.
	 */
	static final String Default        = "Default";
	static final String UnknownToken   = "UnknownToken";
	static final String StringDefault  = "StringDefault";
	static final String RegexDefault   = "RegexDefault";
	
	/**
	 * Tokenize line of some paragraph.
	 * 
	 * @return token set of the line
	 */
	TokenSet<X> tokenizeLine(final X initial_state,
	                         final char [] array, 
	                         final int offset, final int length, 
	                         final int start_offset, // document offset
	                         final SyntaxDocument document);
		
	/**
	 * Return the style name for given token type.
	 */
	public String getStyleName(final int token_type) throws IndexOutOfBoundsException;
	
	/**
	* Return max token type.
	*/
	public int getMaxTokenType();	
}
