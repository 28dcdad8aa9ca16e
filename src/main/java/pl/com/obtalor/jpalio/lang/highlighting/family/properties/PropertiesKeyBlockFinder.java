/*
 * Covers the key part of a properties line. findBlocks pushes browser context 92285, then asks the
 * family at each position whether another finder starts there, and ends the key block just before
 * that position.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.properties;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PropertiesKeyBlockFinder extends BlockFinder
{
    
    public  PropertiesKeyBlockFinder(){
        super();
    }
    
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,  char[] text, int index, int count, SyntaxDocument document) {
        
        paragraphContext.setLastContextType(true);
        paragraphContext.addBrowserContext(92285);
        
        int length = 0;
        // The scan starts at index itself, so a finder accepting the first character gives a
        // zero-length key; for "key=val" at 0, '=' hits at i = 3 and the result is offset 3 with
        // the value finder.
        for(int i = index; i < count; i++){
            
            BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, count);
            
            if(blockFinder != null)
                return new BlockFinderResult(index + length, blockFinder);
            
            length++;
        }
        
        return new BlockFinderResult(index + length, null);
    }

    
    public int getLanguageType() {
        return 92285;
    }

}
