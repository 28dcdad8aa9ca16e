/*
 * Wraps an object function as a Boolean feature over the same parameter space as that function;
 * the wrapped function is passed to dependOn when the feature is built.
 */
package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

/**
 * Whether the function's result for the object is null.
 */
public class IsNullFeature<O> extends DynamicFunction<O, Boolean>
{
  private final ObjectFunctionModel<O, ?> function;

  public IsNullFeature(ObjectFunctionModel<O, ?> function)
  {
    this.function = function;
    dependOn(function);
  }

  public ObjectSpace getParameterSpace()
  {
    return function.getParameterSpace();
  }

  public Boolean getResult(O object) throws ResultUnavailableException
  {
    // An unavailable result still throws rather than counting as null.
    return function.getResult(object) == null;
  }
}
