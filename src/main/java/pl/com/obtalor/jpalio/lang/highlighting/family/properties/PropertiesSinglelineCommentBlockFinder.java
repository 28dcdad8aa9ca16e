/*
 * Marks a # comment on a properties line as one block that takes the rest of the paragraph text.
 * It is chosen only while the last browser context is the key context 92285. It pushes no context
 * of its own, and isEndText never reports an end, so the comment cannot close before count.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.properties;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PropertiesSinglelineCommentBlockFinder extends BlockFinder
{
    
    public  PropertiesSinglelineCommentBlockFinder(){
        super();
    }
    
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,  char[] text, int index, int count, SyntaxDocument document) {
        
        paragraphContext.setLastContextType(true);
        
        //the comment takes the rest of the text
        int length = count - index;
        
        return new BlockFinderResult(index + length, null); 
    }
    
    /**
     * Reads text[index] with no bound check, so callers must pass index below count.
     */
    public static boolean isStartText(char[] text, int index, int count, ParagraphContext paragraphContext){

        //92285 is the properties key context
        return text[index] == '#' && paragraphContext.getLastContextOnBrowser() == 92285;

    }
    
    public static boolean isEndText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        return false;
        
    }
    
    
    public int getLanguageType() {
        return 90279;
    }

}
