package solvitix.util;

import java.util.Collection;

/**
 *  Interface that provides informations about changed items.
 */
public interface ModificationInfo
{
    /**
     * Read-only view of pending changes: the changed items, and the content, content type and type
     * of each.
     */
    public Collection getModifiedItems();
    
    public Object getItemContent( Object item );
    
    public Object getItemContentType( Object item );
    
    public Object getItemType( Object item );
            
}
