package torn.omea.gui.models.sets;

/**
 * The union of two sets that may share objects.
 */
public class UnionSetModel<O> extends CompoundSetModel<O>
{
  /**
   * Either set may hold a subtype of O.
   */
  public UnionSetModel(ObjectSetModel<? extends O> a, ObjectSetModel<? extends O> b)
  {
    super(false, a, b);
  }
}
