package pl.com.obtalor.jpalio.lang.highlighting.family.sql;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;

/* ATTENTION */
/* All finders that has isStartText method, should NOT repeat it in isEndText method. this method should only check for something like
 * escape chars */
/* When finders has isStartText method that matches a few characters for example char [ (for SQL) then the CALLER OF THE isStartText
 * method must decide if he needs to remove former context */
/* in short, end finders should not support more than 1 char as its prefix without the consumer caring about it */
public class SqlBlockFinderFamily extends DefaultBlockFinderFamily
{
    /**
     * The string finder fields are named "WithoutPalio" but hold the plain SQL string finders.
     */
    private BlockFinder sqlBlockFinder;
    
    private BlockFinder sqlMultilineCommentBlockFinder;
    private BlockFinder sqlSinglelineCommentBlockFinder;
    
    private BlockFinder sqlDoubleQuoteStringWithoutPalioBlockFinder;
    private BlockFinder sqlSingleQuoteStringWithoutPalioBlockFinder;
    
    private BlockFinder sqlParenBlockFinder;
    private BlockFinder sqlBracketBlockFinder;
    private BlockFinder sqlBraceBlockFinder;
    
    public SqlBlockFinderFamily(){
        super();
        sqlBlockFinder = new SqlBlockFinder();
        sqlBlockFinder.setBlockFinderFamily(this);
        
        sqlMultilineCommentBlockFinder = new SqlMultilineCommentBlockFinder();
        sqlMultilineCommentBlockFinder.setBlockFinderFamily(this);
        
        sqlSinglelineCommentBlockFinder = new SqlSinglelineCommentBlockFinder();
        sqlSinglelineCommentBlockFinder.setBlockFinderFamily(this);
        
        sqlDoubleQuoteStringWithoutPalioBlockFinder = new SqlDoubleQuoteStringBlockFinder();
        sqlDoubleQuoteStringWithoutPalioBlockFinder.setBlockFinderFamily(this);
        
        sqlSingleQuoteStringWithoutPalioBlockFinder = new SqlSingleQuoteStringBlockFinder();
        sqlSingleQuoteStringWithoutPalioBlockFinder.setBlockFinderFamily(this);
        
        sqlParenBlockFinder = new SqlParenBlockFinder();
        sqlParenBlockFinder.setBlockFinderFamily(this);
        
        sqlBracketBlockFinder = new SqlBracketBlockFinder();
        sqlBracketBlockFinder.setBlockFinderFamily(this);
        
        sqlBraceBlockFinder = new SqlBraceBlockFinder();
        sqlBraceBlockFinder.setBlockFinderFamily(this);
    }
    
    /**
     * Maps the top server context to the finder that resumes it, so a paragraph starting inside a
     * comment or string continues it. Upper family wins.
     */
    public BlockFinder getBlockFinder(ParagraphContext paragraphContext){
        
        //TODO do same logic to other families
        BlockFinder blockFinder = null;
        if(upperFamily != null)
            blockFinder = upperFamily.getBlockFinder(paragraphContext);
        
        if(blockFinder == null){
            int lastServerContext = paragraphContext.getLastContextOnServer();
            
            //this context (the most front one), can easily be got from paragraph context
            if(lastServerContext == 64201){
                blockFinder = sqlMultilineCommentBlockFinder;
            }else if(lastServerContext == 66207){
                blockFinder = sqlSinglelineCommentBlockFinder;
            }else if(lastServerContext == 72225){
                blockFinder = sqlDoubleQuoteStringWithoutPalioBlockFinder;
            }else if(lastServerContext == 74231){
                blockFinder = sqlSingleQuoteStringWithoutPalioBlockFinder;
            }else if(lastServerContext == 62195){
                blockFinder = sqlBlockFinder;
            }
        }
        
        return blockFinder;
    }
    
    public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext, char[] text, int index, int count){
        
        //TODO do same logic to other families
        
        if(upperFamily != null){
            
            BlockFinder blockFinder = upperFamily.getBlockFinderAcceptingText(paragraphContext, text, index, count);
            
            if(blockFinder != null)
                return blockFinder;
        }
        
        // Multiline comment is tried before single-line, so its two-character prefix is matched
        // before any shorter one.
        if(SqlMultilineCommentBlockFinder.isStartText(text, index, count, paragraphContext))
            return sqlMultilineCommentBlockFinder;
        
        if(SqlSinglelineCommentBlockFinder.isStartText(text, index, count, paragraphContext))
            return sqlSinglelineCommentBlockFinder;
        
        if(SqlDoubleQuoteStringBlockFinder.isStartText(text, index, count, paragraphContext))
            return sqlDoubleQuoteStringWithoutPalioBlockFinder;
        
        if(SqlSingleQuoteStringBlockFinder.isStartText(text, index, count, paragraphContext))
            return sqlSingleQuoteStringWithoutPalioBlockFinder;
        
        if(SqlParenBlockFinder.isStartText(text, index, count, paragraphContext))
            return sqlParenBlockFinder;
        
        if(SqlBracketBlockFinder.isStartText(text, index, count, paragraphContext))
            return sqlBracketBlockFinder;
        
        if(SqlBraceBlockFinder.isStartText(text, index, count, paragraphContext))
            return sqlBraceBlockFinder;
        
        return null;
    }
    
    /**
     * Text outside any known context is treated as SQL code.
     */
    public BlockFinder getDefaultBlockFinder() {
        return sqlBlockFinder;
    }
}
