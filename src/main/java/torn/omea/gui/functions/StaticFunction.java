package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;

/**
 * A function of the objects of a given space.
 */
public abstract class StaticFunction<O, V> extends DynamicFunction<O, V>
{
  private final ObjectSpace space;

  public StaticFunction(ObjectSpace space)
  {
    // Fixed at construction; getParameterSpace always returns it.
    this.space = space;
  }

  public ObjectSpace getParameterSpace()
  {
    return space;
  }
}
