package solvitix.editor.features.autoclosing;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.semantic.SemanticAnalyzer;

import pl.com.obtalor.jpalio.model.AbstractModelElement;

/**
* <p>Engine that tries to put new character in text and closing character as well. Normally it puts in text pair of chars
* as round brackets (),angle brackets[],single brackets{},single quotes '',double quotes "".
* Engine also creates strings.</p>
* <br>
* <p>There are many engine types. See ClosingTokenFeature to get informations about them.</p>
*This class is an interface for diffrent engines. Engine should be delivered to ClosingTokenManager which creates proper action and is added into JTextComponent as added into it. All Manager
* to install and uninstall engine requires is an interface delivered by this class.
* @see ClosingTokenFeature
* @see ClosingTokenManager
*/
public abstract class ClosingTokenEngine
{
	protected static final String SKIP_INSERT_TEXT = "SKIP";
	protected static final String DO_NOT_INSERT_PAIR = "DO_NOT_INSERT_PAIR";
	protected static final String INCORRECT_CHAR = "INCORRECT_CHAR";
	
	/**
	* Inserts one or two characters to text and add character which indicates closing pair for pressed character.  
	* @param textComponent Object in which we getting text.
	* @param semanticAnalyzer Object needed by engines which uses model langauge representation.
	* @param pressedCharacter Character which was pressed and which will be added as first.
	* @param caretPosition Offset on which character will be added.
	* @return true if everything is OK.
	*/
	public abstract boolean insertOneOrTwoCharacters(JTextComponent textComponent, SemanticAnalyzer semanticAnalyzer, String pressedCharacter, int caretPosition);
	
	/**
	* When we want remove open character from pair we should remmove closing character as well.
	* @param textComponent Object in which we getting text.
	* @param text Segment used as a buffer for reading characters from the document.
	* @param caretPosition Offset on which we want remove text.
	*/
	public abstract void removeOneOrTwoCharacters(JTextComponent textComponent, Segment text, int caretPosition);
	
	/**
	* In this method we are replacing all selected text by character char and closing closing character. 
	* @param textComponent Object in which we getting text.
	* @param semanticAnalyzer Object needed by engines which uses model langauge representation.
	* @param pressedCharacter Character which was pressed and which will be added at the begin in selection.
	* @param selectionStartOffset Start offset of block of selection.
	* @param selectionEndOffset end offset of block of selection.
	*/
	public abstract void insertOneOrTwoCharactersOnTextBlock(JTextComponent textComponent, SemanticAnalyzer semanticAnalyzer, String pressedCharacter, int selectionStartOffset, int selectionEndOffset);
	
	/**
	* Try to add to the document pressed character and character that indicates closing pair of given character. Before writing method checks allowing conditions.
	* @param pressedCharacter character which has to be paired with adequet closing char.
	* @param nextCharacter Character on the right side from caret position.
	* @param prevCharacter Character on the left side from caret.
	* @param element Element which is most deeper element under caret position.
	* @param nextElement Element that lies under next offset from caret position(if caret position is equals to offset 2 then for next element we have offset 3).
	* @return String to write.
	*/
	public abstract String tryToAddText(String pressedCharacter, String nextCharacter, String prevCharacter, AbstractModelElement element, AbstractModelElement nextElement);
	
	/**
	 * Maps an opening or quote character to the two-character text to insert. Any other input
	 * yields DO_NOT_INSERT_PAIR, which callers compare by value, so no real pair may equal that
	 * string.
	 */
	protected static String returnPair(String c)
	{
		if(c.equals("("))
			return "()";
		if(c.equals("["))
			return "[]";
		if(c.equals("\""))
			return "\"\"";
		if(c.equals("'"))
			return "''";
		if(c.equals("{"))
			return "{}";
		
		return DO_NOT_INSERT_PAIR;
	}
    
	/**
	 * Returns the character that closes the given opener, or INCORRECT_CHAR when it is not one of
	 * the five openers. Quotes close with themselves.
	 */
	public static String returnClosingChar(String c)
	{
		if(c.equals("("))
			return ")";
		if(c.equals("["))
			return "]";
		if(c.equals("\""))
			return "\"";
		if(c.equals("'"))
			return "'";
		if(c.equals("{"))
			return "}";
		
		return INCORRECT_CHAR;
	}
    
    /**
     * True for all eight bracket and quote characters, both opening and closing. This is the set
     * the manager intercepts.
     */
    public static boolean isSpecialCharacter(String character)
	{
		if(character.equals("(") || character.equals(")") || character.equals("\"") || character.equals("'") || character.equals("[") || character.equals("]") || character.equals("{") || character.equals("}"))
			return true;
		else
			return false;
	}
	
	/**
	 * Quotes count here because they close as well as open, so typing a quote in front of an
	 * identical quote can step over it.
	 */
	public static boolean isSpecialClosingCharacter(String character)
	{
		if(character.equals(")") || character.equals("\"") || character.equals("'") || character.equals("]") || character.equals("}"))
			return true;
		else
			return false;
	}
	
	/**
	 * Same as above but without quotes. With a selection, typing one of these falls through to the
	 * default action instead of wrapping the selection.
	 */
	public static boolean isSpecialClosingCharacterWithoutStrings(String character)
	{
		if(character.equals(")") || character.equals("]") || character.equals("}"))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the character right of the caret, or null when it cannot be read. At the end of the
	 * document the read starts past the end, so it throws and null comes back. Callers take null
	 * to mean end of text.
	 */
	public static String initializeNextCharacterForInsert(JTextComponent textComponent, int caretPosition)
	{
		String nextCharacter = null;
		
		try 
        {
			if(caretPosition == textComponent.getDocument().getLength())
				nextCharacter = textComponent.getDocument().getText(caretPosition+1, 1);
			else 
				nextCharacter = textComponent.getDocument().getText(caretPosition, 1);
        } 
        catch (BadLocationException e) 
        {
        } 
        
        return nextCharacter;
	}
	
	/**
	 * Returns the character left of the caret. At offset 0 the read at -1 fails and null is
	 * returned.
	 */
	public static String initializePrevCharacterForInsert(JTextComponent textComponent, int caretPosition)
	{
		String prevCharacter = null;
		
		try 
        {
        	prevCharacter = textComponent.getDocument().getText(caretPosition-1, 1);
        } 
        catch (BadLocationException e) 
        {
        }  
        
        return prevCharacter;
	}
	
	/**
	 * A failed insert is ignored. For a two-character pair the caret goes between the two
	 * characters, for example offset 5 plus "()" puts the caret at 6. Any other length leaves the
	 * caret where the document put it.
	 */
	public static void insertTextAndMoveCarret(JTextComponent textComponent, int caretPosition, String textToAdd)
	{
		try 
        {
        	textComponent.getDocument().insertString(caretPosition, textToAdd, null);
        } 
        catch (BadLocationException e) 
        {
        }
        
        if(textToAdd.length() == 2)
        {
	       	 textComponent.setCaretPosition(caretPosition + 1);
        }
	}
	
	/**
	 * Reads the character at offset through the shared Segment buffer to avoid building a String.
	 * Returns (char) 0 when the offset is invalid.
	 */
	public static char getChar(Document document, int offset, Segment text)
	{
		try 
	    {
			document.getText(offset,1,text);
	        return text.array[text.offset];
	    } 
	    catch(BadLocationException ex)
	    {
	    	
	    }
	    
	    return (char) 0;
	}
	
	/**
	 * Escapes every double quote not already preceded by a backslash. For example a"b becomes
	 * a\"b, while a\"b stays a\"b.
	 */
	protected static String smartDoubleQuoteReplace(String textToReplace)
	{
		String replacedText = "";
		
		for(int i=0; i < textToReplace.length(); i++)
	    {
	    	// Only the source character is checked for a backslash, not the output, so an escaped
	    	// backslash before a quote still counts as escaping it.
	    	if(textToReplace.charAt(i) == '\"' && (i == 0 || (i!=0 && textToReplace.charAt(i-1) != '\\')))
	    	{
	    		replacedText += '\\';
	    	}
	    	
	    	replacedText += textToReplace.charAt(i);
	    }
		
		return replacedText;
	}
}
