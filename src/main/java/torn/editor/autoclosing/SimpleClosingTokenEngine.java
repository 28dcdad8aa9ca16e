package torn.editor.autoclosing;

/**
 * The simple engine is indeed very simple, it adds a corresponding
 * closing character whenever an opening character such as <code>{</code> is typed.
 */
public class SimpleClosingTokenEngine extends ClosingTokenEngine{
    
    
    public String tryToAddText(String typedChar, String nextChar, String prevChar)
    {
        // A preceding backslash marks an escaped character, so no pair is added.
        if (prevChar != null && prevChar.equals("\\"))
            return DO_NOT_INSERT_PAIR;
        
        // we do not have anything in the text component so we just ad the pair character:
        if(nextChar == null)
            return super.returnPair(typedChar); 
        
        // If the next character differs, the typed one gets its pair when it is an opener, and is
        // just typed otherwise.
        if(!typedChar.equals(nextChar))
            return returnPair(typedChar);
        
        // Typing the same closer that already follows the caret steps over it; for quotes, this
        // means a second quote skips the auto-inserted one.
        if(typedChar.equals(nextChar) && isSpecialClosingCharacter(typedChar))
            return SKIP_INSERT_TEXT;
        
        return DO_NOT_INSERT_PAIR;
    }
    
    /**
     *  This method check if we have to delete the pair of this character
     */    
    public boolean hasToRemovePair(String prevChar, String nextChar)
    {
        return (prevChar.equals("(") && nextChar.equals(")")
                           || prevChar.equals("[") && nextChar.equals("]") 
                           || prevChar.equals("\"") && nextChar.equals("\"")
                           || prevChar.equals("\'") && nextChar.equals("\'")
                           || prevChar.equals("{") && nextChar.equals("}"));
    }
    
}
