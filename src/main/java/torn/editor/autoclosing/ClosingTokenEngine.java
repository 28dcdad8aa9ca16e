package torn.editor.autoclosing;

/**
 * <p>Closing Token Engines are classes that tell to the <code>ClosingTokenManager</code>
 * what to do when the user inserts a particular character.<br>An <code>ClosingTokenManager</code>
 * will hold an instance of an <code>ClosingTokenEngine</code> and the
 * <code>tryToAddText</code> ant <code>hasToRemovePair</code> methods will be
 * called to tell the code what to do when an insert or remove occurs.</p>
 */
public abstract class ClosingTokenEngine {
    /**
     * These markers come back through the same String as real text, so an engine can never ask for
     * the literal texts "SKIP", "IGNORE" and the like to be inserted.
     */
    protected static final String SKIP_INSERT_TEXT        = "SKIP";
    protected static final String IGNORE_INSERT_TEXT      = "IGNORE";
    protected static final String DO_NOT_INSERT_PAIR      = "DO_NOT_INSERT_PAIR";
    protected static final String INCORRECT_CHAR          = "INCORRECT_CHAR";
    
    /**
     *  This methods tells the code what to do when a typed characters needs
     *  to be inserted.
     */
    public abstract String tryToAddText(String typedChar, String nextChar, String prevChar);
    
    public abstract boolean hasToRemovePair(String removedChar, String nextChar);
    
    protected String returnPair(Character ch) {
        return returnPair(ch.toString());
    }
    
    protected String returnPair(String ch) {
        // Only these five openers get a pair; any other input, including a closing character,
        // yields DO_NOT_INSERT_PAIR.
        if (ch.equals("("))
            return "()";
        
        else if (ch.equals("["))
            return "[]";
        
        else if (ch.equals("\""))
            return "\"\"";
        
        else if (ch.equals("\'"))
            return "\'\'";
        
        else if (ch.equals("{"))
            return "{}";
        
        return DO_NOT_INSERT_PAIR;
    }
    
    public static String returnClosingChar(String ch) {
        if (ch.equals("("))
            return ")";
        
        else if (ch.equals("["))
            return "]";
        
        else if (ch.equals("\""))
            return "\"";
        
        else if (ch.equals("\'"))
            return "\'";
        
        else if (ch.equals("{"))
            return "}";
        
        // Callers that insert this result unchecked would put the marker text itself into the
        // document.
        return INCORRECT_CHAR;
        
    }
    
    /**
     * Any non-special, non-backspace key falls through to the original key action, so this list
     * decides which keys the manager handles at all.
     */
    public static boolean isSpecialCharacter(String ch) {
        return ((ch.equals("("))
        || (ch.equals(")"))
        || (ch.equals("\""))
        || (ch.equals("\'"))
        || (ch.equals("["))
        || (ch.equals("]"))
        || (ch.equals("{"))
        || (ch.equals("}")));
    }
    
    public static boolean isSpecialClosingCharacter(String ch) {
        return ((ch.equals(")"))
        || (ch.equals("\""))
        || (ch.equals("\'"))
        || (ch.equals("]"))
        || (ch.equals("}")));
    }
    
    /**
     * Quotes are left out because the same character both opens and closes, so a typed quote over
     * a selection is still wrapped.
     */
    public static boolean isSpecialClosingCharacterWithoutStrings(String ch) {
        return ((ch.equals(")"))
        || (ch.equals("]"))
        || (ch.equals("}")));
    }
    
}
