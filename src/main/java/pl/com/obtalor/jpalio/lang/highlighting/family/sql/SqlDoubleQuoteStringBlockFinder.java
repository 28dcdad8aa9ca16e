/*
 * Covers a double-quoted string in SQL, which may span paragraphs. When the text starts with a
 * quote, findBlocks closes a string carried over from an earlier paragraph. Otherwise it adds
 * server context 72225 and scans to the closing quote, stepping over backslash pairs and ^" pairs.
 * An unclosed string leaves 72225 in place, which SqlBlockFinderFamily.getBlockFinder maps back to
 * this finder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.sql;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SqlDoubleQuoteStringBlockFinder extends BlockFinder
{
    
    public  SqlDoubleQuoteStringBlockFinder(){
        super();
    }
    
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int index, int count, SyntaxDocument document) {
        
        paragraphContext.setLastContextType(false);
        
        int length = 0;
        // A quote at index while 72225 is last is the closing quote of a string opened earlier, so
        // it forms a one-character block and ends the string.
        if(text[index] == '"' && paragraphContext.getLastContextOnServer() == 72225){
            
            paragraphContext.removeContext();
            
            return new BlockFinderResult(index + 1, null);
            
        }else{
            paragraphContext.addServerContext(72225);
        }
        
        for(int i = index; i < count; i++){
            
            // Escapes take two characters. For "a\"b" at 0, the backslash at 2 makes the scan skip
            // the quote at 3, and the quote at 5 ends the block at offset 6.
            if(isStringEscapeCharacters(text, i, count)){
                length += 2;
                i++;
                continue;
            }
            
            //the opening quote at index does not end the block
            if(i != index && isEndText(text, i, count, paragraphContext)){
                
                paragraphContext.removeContext();
                
                //the closing quote is included in this block
                return new BlockFinderResult(i + 1, null);
            }
            
            length++;
        }
        
        return new BlockFinderResult(index + length, null);
    }
    
    /**
     * Any quote starts a string, whatever the current context.
     */
    public static boolean isStartText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        return text[index] == '\"';
        
    }
    
    /**
     * Only a bare quote ends the string; a backslash or the ^ of a ^" pair gives false.
     */
    public static boolean isEndText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        //there are possible special characters that should be avoided
        //for example in params something like \" should be skipped
        
        if(text[index] == '\\' && count >= 2){
            //backslash escape
            return false;
            
        }else if(text[index] == '^' && count >= 2 && index + 1 < count && text[index + 1] == '"'){
            //escaped quote ^"
            
            return false;
        }
        
        return text[index] == '\"';
        
    }
    
    /**
     * True for a backslash or ^"; index + 1 is read only when below count.
     */
    public static boolean isStringEscapeCharacters(char[] text, int index, int count){
        
        if(text[index] == '\\' && count >= 2){
            return true;
            
        }else if(text[index] == '^' && count >= 2 && index + 1 < count && text[index + 1] == '"'){
            return true;
        }
        
        return false;
        
    }
    
    
    public int getLanguageType() {
        return 72225;
    }

}
