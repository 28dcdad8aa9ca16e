package pl.com.obtalor.jpalio.lang.highlighting.family.sql;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SqlMultilineCommentBlockFinder extends BlockFinder
{
    
    public  SqlMultilineCommentBlockFinder(){
        super();
    }
    
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,  char[] text, int index, int count, SyntaxDocument document) {
        
        paragraphContext.setLastContextType(false);
        
        int length = 0;
        if(isEndText(text, index, count, paragraphContext) && paragraphContext.getLastContextOnServer() == 64201){
            paragraphContext.removeContext();
            
            return new BlockFinderResult(index + 2, null);
        }
        
        paragraphContext.addServerContext(64201);
        
        for(int i = index; i < count; i++){
            
            if(isEndText(text, i, count, paragraphContext)){
                
                //include the closing */ and remove comment context
                length += 2;
                
                paragraphContext.removeContext();
                
                return new BlockFinderResult(index + length, null);
            }
            
            length++;
        }
        
        // No end found: the comment context stays open for the next paragraph.
        return new BlockFinderResult(index + length, null); 
    }
    
    public static boolean isStartText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        //62195 is the SQL code context
        return count - index >= 2 && text[index] == '/' && text[index + 1] == '*' && paragraphContext.getLastContextOnServer() == 62195;
        
    }
    
    public static boolean isEndText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        // Checks index + 1 against count before reading it.
        return index + 1 < count && text[index] == '*' && text[index + 1] == '/';
        
    }
    
    
    public int getLanguageType() {
        return 64201;
    }

}
