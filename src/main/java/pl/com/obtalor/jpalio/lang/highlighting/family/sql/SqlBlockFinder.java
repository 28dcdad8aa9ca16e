/*
 * Covers plain SQL code. findBlocks pushes server context 62195 and scans forward, ending the
 * block where the family reports another finder starting, such as a comment, string or bracket,
 * and returns that finder to continue.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.sql;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SqlBlockFinder extends BlockFinder
{
    
    public  SqlBlockFinder(){
        super();
    }
    
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,  char[] text, int index, int count, SyntaxDocument document) {
        
        paragraphContext.setLastContextType(false);
        paragraphContext.addServerContext(62195);
        
        int length = 0;
        for(int i = index; i < count; i++){
            
            BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, count);
            
            if(blockFinder != null)
                return new BlockFinderResult(index + length, blockFinder);
            
            length++;
        }
        
        return new BlockFinderResult(index + length, null);
    }

    
    public int getLanguageType() {
        return 62195;
    }

}
