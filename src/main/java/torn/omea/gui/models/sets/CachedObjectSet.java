package torn.omea.gui.models.sets;

/**
 * A copy of the source set held in memory and kept in step with the source's changes.
 */
public class CachedObjectSet<O> extends FilteredSetModel<O>
{
  public CachedObjectSet(ObjectSetModel<O> source)
  {
    // The space is the source's when the source has one, otherwise null.
    super(source instanceof AbstractObjectSetModel ? ((AbstractObjectSetModel) source).getSpace() : null, source);
  }

  protected boolean isAccepted(O object)
  {
    // Every source object is kept.
    return true;
  }
}
