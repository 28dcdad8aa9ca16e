/*
 * Covers the value after '=' on a properties line. findBlocks pushes browser context 94291 and
 * hands off at the first position where the family returns another finder; otherwise the value
 * runs to count. The context is then removed unless the text ends with a backslash before the line
 * break, and a kept 94291 lets PropertiesBlockFinderFamily.getBlockFinder pick this finder again.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.properties;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PropertiesValueBlockFinder extends BlockFinder
{
    
    public  PropertiesValueBlockFinder(){
        super();
    }
    
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int index, int count, SyntaxDocument document) {
        
        paragraphContext.setLastContextType(true);
        paragraphContext.addBrowserContext(94291);
        
        int length = 0;
        for(int i = index; i < count; i++){
            BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, count);
            
            if(blockFinder != null){
                // Drops the value's browser context before handing off, so it is not left open
                // behind the comment.
                if(blockFinder instanceof PropertiesSinglelineCommentBlockFinder){
                    //a comment starts here, remove the last context from browser
                    paragraphContext.removeLastContextFromBrowser();
                }
                    
                return new BlockFinderResult(index + length, blockFinder);
            }
            
            
            length++;
        }
        
        //the value ends with a line break that is not escaped with a backslash
        try {
            // For text ending with a backslash and then a line break, the context stays and the
            // value continues. With count 0, or count 1 holding a lone line break, the read at
            // count - 1 or count - 2 falls below zero, and the catch removes the context instead.
            if(text[count - 1] == '\n'){
                if(text[count - 2] != '\\')
                    paragraphContext.removeContext();
            }
        } catch (IndexOutOfBoundsException e) {
            paragraphContext.removeContext();
        }

        return new BlockFinderResult(index + length, null);
    }
    
    public static boolean isStartText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        //92285 is the properties key context
        return text[index] == '=' && paragraphContext.getLastContextOnBrowser() == 92285;
        
    }
    
    public static boolean isEndText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        return false;
        
    }
    
    public int getLanguageType() {
        return 94291;
    }

}
