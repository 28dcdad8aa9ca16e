/*
 * Handles single-character { and } blocks in SQL. An opening brace adds counting context 132405
 * and then SQL code context 62195, so the text inside reads as SQL. A closing brace pops those
 * back and adds 62195 again for the text after it. Each call covers one character, or none when
 * text[index] is neither brace, and it never hands off to another finder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.sql;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SqlBraceBlockFinder extends BlockFinder
{
    
    public  SqlBraceBlockFinder(){
        super();
    }
    
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,  char[] text, int index, int count, SyntaxDocument document) {
        
        paragraphContext.setLastContextType(false);
        
        if(text[index] == '{'){
            
            paragraphContext.addServerCountingContext(132405);
            paragraphContext.addServerContext(62195);

            return new BlockFinderResult(index + 1, null);
            
        }else if(text[index] == '}'){
            
            //clean previous contexts
            removeEndedContexts(paragraphContext);
            paragraphContext.addServerContext(62195);
            
            return new BlockFinderResult(index + 1, null);
        }
        
        // Neither brace is at index, so the block is zero-length.
        return new BlockFinderResult(index, null);
    }
    
    public static boolean isStartText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        //62195 is the SQL code context, 132405 the brace context
        if(text[index] == '{' && paragraphContext.getLastContextOnServer() == 62195)
            return true;
        
        // A closer is accepted with either 132405 or 62195 last, because after an opener the SQL
        // context 62195 sits on top of 132405.
        if(text[index] == '}' && paragraphContext.getLastContextOnServer() == 132405)
            return true;
        
        if(text[index] == '}' && paragraphContext.getLastContextOnServer() == 62195)
            return true;
        
        return false;
        
    }
    
    public static boolean isEndText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        //TODO this should detect incorrectly formated brackets
        return true;
        
    }
    
    
    public int getLanguageType() {
        return 132405;
    }
    
    /**
     * Pops at most one 62195 and then at most one 132405, each only when it is last. With the
     * server stack ending 132405, 62195, both go; with it ending only in 62195, just that one
     * goes.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext){
        if(paragraphContext.getLastContextOnServer() == 62195)
            paragraphContext.removeLastContextFromServer();
        
        if(paragraphContext.getLastContextOnServer() == 132405)
            paragraphContext.removeLastContextFromServer();
    }
}
