/*
 * Presents a source tree with the nodes rejected by mayBeIncluded hidden, mapping every child
 * index by scanning the source's children in order. Source events for hidden nodes are dropped,
 * and the rest are forwarded with their index translated to the filtered position.
 */
package torn.omea.gui.models.trees;

/**
 * An implementation of ObjectTreeModel
 * based on another ObjectTreeModel with additional filtering possibility.
 * The concrete filtering condition is implemented in the mayBeIncluded method.  
 */

public abstract class FilterableTreeModel extends AbstractObjectTreeModel implements ObjectTreeListener
{
  private final ObjectTreeModel source;
  
  public FilterableTreeModel(ObjectTreeModel source)
  {
    this.source = source;    
    source.addObjectTreeListener(this);
    useAnotherTransfers(source);
  }
  
  public boolean isLeaf(Object parent)
  {
    // ROOT never counts as a leaf; any other source branch is shown as a leaf when none of its
    // children pass the filter.
    if (parent == ROOT) return false;                      
    if (source.isLeaf(parent)) return true;    
    int n = source.getChildCount(parent);    
    for (int i = 0; i < n; i++) if (mayBeIncluded(source.getChild(parent, i))) return false;
    return true;
  }

  public int getChildCount(Object parent)
  {
    int childs = 0;
    
    for (int i = 0, n = source.getChildCount(parent); i < n; i++)
    {
      Object child = source.getChild(parent, i);
      if (mayBeIncluded(child)) childs++;
    }
    
    return childs;
  }
  
  /**
   * Walks the source children counting only visible ones. Example: source [a, x, b] with x hidden
   * gives getChild(parent, 1) == b; an index past the visible count returns null.
   */
  public Object getChild(Object parent, int index)
  {
    int childIndex = 0;
    
    int n = source.getChildCount(parent);    
    for (int i = 0; i < n; i++)
    {
      Object child = source.getChild(parent, i);
      if (!mayBeIncluded(child)) continue;
      
      if (childIndex == index) return child;
      childIndex++;
    }
            
    return null;
  }

  /**
   * A hidden child gives -1; otherwise the result counts the visible siblings before it in the
   * source, so b in the example above maps to 1.
   */
  public int getChildIndex(Object parent, Object child)
  {
    if (!mayBeIncluded(child)) return -1;
    
    int newIndex = 0;    
    int sourceIndex = source.getChildIndex(parent, child);
    for (int i = 0; i < sourceIndex; i++) if (mayBeIncluded(source.getChild(parent, i))) newIndex++;

    return newIndex;    
  }
  
  public Object getParent(Object child)
  {
    // Parents come from the source without being checked against the filter.
    return source.getParent(child);
  }
  
  public void contentChanged()
  {
    fireContentChanged();
  }
  
  protected abstract boolean mayBeIncluded(Object node);
    
  public void objectInserted(Object parent, int sourceIndex, Object object)
  {      
    if (!mayBeIncluded(object)) return;
    
    // Counts visible source siblings before sourceIndex, the same rule getChildIndex uses.
    int newIndex = 0;        
    for (int i = 0; i < sourceIndex; i++)
    {
      if (mayBeIncluded(source.getChild(parent, i))) newIndex++;                    
    }
    
    fireObjectInserted(parent, newIndex, object);
  }

  public void objectRemoved(Object parent, int sourceIndex, Object object)
  {
    if (!mayBeIncluded(object)) return;
    
    // Siblings before sourceIndex are the same before and after the removal, so this count gives
    // the position the object had in the filtered view.
    int newIndex = 0;        
    for (int i = 0; i < sourceIndex; i++)
    {
      if (mayBeIncluded(source.getChild(parent, i))) newIndex++;                    
    }
    
    fireObjectRemoved(parent, newIndex, object);
  }  
}
