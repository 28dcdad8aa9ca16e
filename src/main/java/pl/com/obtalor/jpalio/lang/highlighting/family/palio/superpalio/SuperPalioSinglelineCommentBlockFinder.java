/*
 * Marks a // comment in SuperPalio code as one block that runs to the end of the paragraph text.
 * The family calls isStartText to pick this finder and then calls findBlocks. findBlocks pushes no
 * context and hands off to no other finder, and isEndText never reports an end, so nothing inside
 * the comment closes it early.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SuperPalioSinglelineCommentBlockFinder extends BlockFinder
{
    
    public  SuperPalioSinglelineCommentBlockFinder(){
        super();
    }
    
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,  char[] text, int index, int count, SyntaxDocument document) {
        
        paragraphContext.setLastContextType(false);
        
        //the comment takes the rest of the text
        int length = count - index;
        
        return new BlockFinderResult(index + length, null); 
    }
    
    /**
     * Needs at least two characters left before reading index + 1, so a lone / at the last
     * position never reads past count.
     */
    public static boolean isStartText(char[] text, int index, int count, ParagraphContext paragraphContext){

        //44137 is the SuperPalio code context
        return count - index >= 2 && text[index] == '/' && text[index +1] == '/' && paragraphContext.getLastContextOnServer() == 44137;

    }
    
    public static boolean isEndText(char[] text, int index, int count, ParagraphContext paragraphContext){
        
        return false;
        
    }
    
    
    public int getLanguageType() {
        return 70219;
    }

}
