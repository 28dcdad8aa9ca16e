/*
 * Holds the direct children of a chosen group of tree parents that pass mayBeIncluded, and keeps
 * them in step with the tree's events. resetAll rebuilds the set and fires one content-changed
 * event, while single inserts and removals under a chosen parent fire per-object events.
 */
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.trees.ObjectTreeListener;
import torn.omea.gui.models.trees.ObjectTreeModel;

public abstract class TreeLeafSetModel<O> extends AbstractObjectSetModel<O> implements ObjectTreeListener
{
  private final ObjectTreeModel tree;
  private Collection<Object> parents;
  private final Set<O> content = new HashSet<O>();
  
  public TreeLeafSetModel(ObjectSpace space, ObjectTreeModel tree)
  {
    super(space);    
    this.tree = tree;
    tree.addObjectTreeListener(this);    
  }

  public void setParents(Collection<Object> parents)
  {
    // The collection is stored as given, not copied, and the whole set is rebuilt from it.
    this.parents = parents;
    resetAll();
  }
  
  protected Set<O> createObjects()
  {
    return content;
  }

  public void resetAll()
  {
    content.clear();
    
    if (parents != null) 
    {      
      // Events are off here; the single fireContentChanged below covers the whole rebuild.
      for (Object parent : parents) addSubdirectories(parent, false);                  
    }
    
    fireContentChanged();
  }

  /**
   * Nothing to do here, since resetAll fills the set eagerly.
   */
  public void startLazyLoading()
  {    
  }
  
  protected abstract boolean mayBeIncluded(O object);  

  private void addSubdirectories(Object directory, boolean fireEvents)
  {
    // Only one level is read; grandchildren are never visited.
    int n = tree.getChildCount(directory);
    for (int i = 0; i < n; i++) 
    {
      O child = (O) tree.getChild(directory, i);
      if (!mayBeIncluded(child)) continue;      
      content.add(child);
      if (fireEvents) fireObjectInserted(child);      
    }    
  }
    
  public void contentChanged()
  {
    resetAll();    
  }

  public void objectInserted(Object parent, int index, Object object)
  {
    if (parents == null || !parents.contains(parent)) return;
    // content.add returning false keeps an object already present from firing a second insert.
    if (mayBeIncluded((O) object) && content.add((O) object)) fireObjectInserted((O) object);
  }

  public void objectRemoved(Object parent, int index, Object object)
  {
    if (parents == null || !parents.contains(parent)) return;
    if (content.remove(object)) fireObjectRemoved((O) object);
  }
}
