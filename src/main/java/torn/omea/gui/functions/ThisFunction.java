package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;

/**
 * The identity: each object is its own result.
 */
public class ThisFunction<O> extends StaticFunction<O, O>
{
  public ThisFunction(ObjectSpace space)
  {
    super(space);
  }

  public O getResult(O object)
  {
    // Never reports changes itself: an object's result is the object.
    return object;
  }
}
