/*
 * Keeps a set changed only through its own methods. A single-object change fires a single event,
 * and replacing or clearing the content fires one whole-content change.
 */
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import torn.omea.gui.ObjectSpace;

/**
 * A set whose content is given by its owner.
 */
public class StaticSetModel<O> extends AbstractObjectSetModel<O>
{
  private final Set<O> objects = new HashSet<O>();

  public StaticSetModel(ObjectSpace space)
  {
    super(space);
  }

  public StaticSetModel(ObjectSpace space, Collection<? extends O> content)
  {
    super(space);
    objects.addAll(content);
  }

  protected Set<O> createObjects()
  {
    return objects;
  }

  public void addObject(O object)
  {
    // Adding an object already present changes nothing and fires nothing.
    if (objects.add(object)) fireObjectInserted(object);
  }

  public void removeObject(O object)
  {
    if (objects.remove(object)) fireObjectRemoved(object);
  }

  public void setContent(Collection<? extends O> content)
  {
    objects.clear();
    objects.addAll(content);
    // Fired even when the new content equals the old.
    fireContentChanged();
  }

  public void setEmptyContent()
  {
    objects.clear();
    fireContentChanged();
  }

  public void startLazyLoading()
  {
  }

  /**
   * The content is the owner's, so there is nothing to load again.
   */
  public void resetAll()
  {
  }
}
