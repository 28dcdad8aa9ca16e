package pl.com.obtalor.jpalio.lang.highlighting.family.properties;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;

/* ATTENTION */
/* All finders that has isStartText method, should NOT repeat it in isEndText method. this method should only check for something like
 * escape chars */
/* When finders has isStartText method that matches a few characters for example char [ (for SQL) then the CALLER OF THE isStartText
 * method must decide if he needs to remove former context */
/* in short, end finders should not support more than 1 char as its prefix without the consumer caring about it */
public class PropertiesBlockFinderFamily extends DefaultBlockFinderFamily
{
    /**
     * One instance of each finder per family; each is bound back to this family so its scan can
     * ask for the next finder.
     */
    private BlockFinder propertiesSinglelineCommentBlockFinder;
    private BlockFinder propertiesKeyBlockFinder;
    private BlockFinder propertiesValueBlockFinder;
    
    public PropertiesBlockFinderFamily(){
        super();
        
        propertiesSinglelineCommentBlockFinder = new PropertiesSinglelineCommentBlockFinder();
        propertiesSinglelineCommentBlockFinder.setBlockFinderFamily(this);
        
        propertiesKeyBlockFinder = new PropertiesKeyBlockFinder();
        propertiesKeyBlockFinder.setBlockFinderFamily(this);
        
        propertiesValueBlockFinder = new PropertiesValueBlockFinder();
        propertiesValueBlockFinder.setBlockFinderFamily(this);
    }
    
    /**
     * Picks the finder that resumes the current browser context; an upper family always takes
     * priority over this one.
     */
    public BlockFinder getBlockFinder(ParagraphContext paragraphContext){
        
        //TODO do same logic to other families
        BlockFinder blockFinder = null;
        if(upperFamily != null)
            blockFinder = upperFamily.getBlockFinder(paragraphContext);
        
        if(blockFinder == null){
            int lastFamilyBrowserContext = paragraphContext.getLastContextOnBrowser();
            
            //this context (the most front one), can easily be got from paragraph context
            if(lastFamilyBrowserContext == 92285){
                blockFinder = propertiesKeyBlockFinder;
            }else if(lastFamilyBrowserContext == 94291){
                blockFinder = propertiesValueBlockFinder;
            }
        }
        
        return blockFinder;
    }
    
    /**
     * Returns the finder whose start text is at index, or null. Order matters: upper family first,
     * then value, then comment.
     */
    public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext, char[] text, int index, int count){
        
        //TODO do same logic to other families
        
        if(upperFamily != null){
            
            BlockFinder blockFinder = upperFamily.getBlockFinderAcceptingText(paragraphContext, text, index, count);
            
            if(blockFinder != null)
                return blockFinder;
        }
        
        // Both checks require the key context on the browser stack, so '=' and '#' inside a value
        // start nothing.
        if(PropertiesValueBlockFinder.isStartText(text, index, count, paragraphContext))
            return propertiesValueBlockFinder;
        
        if(PropertiesSinglelineCommentBlockFinder.isStartText(text, index, count, paragraphContext))
            return propertiesSinglelineCommentBlockFinder;

        return null;
    }
    
    /**
     * Text outside any known context is read as a key.
     */
    public BlockFinder getDefaultBlockFinder() {
        return propertiesKeyBlockFinder;
    }
}
