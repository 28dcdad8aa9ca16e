/*
 * Function that picks between two functions for each object by a Boolean condition. Through
 * dependOn it listens to all three functions, so a change in any of them reaches its own
 * listeners. Its parameter space is the condition's space.
 */
package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

/**
 * The result of ifTrue for the objects the condition holds for, of ifFalse for the others.
 */
public class ChoiceFunction<O, V> extends DynamicFunction<O, V>
{
  private final ObjectFunctionModel<O, Boolean> condition;
  private final ObjectFunctionModel<O, ? extends V> ifTrue, ifFalse;

  public ChoiceFunction(ObjectFunctionModel<O, Boolean> condition, ObjectFunctionModel<O, ? extends V> ifTrue, ObjectFunctionModel<O, ? extends V> ifFalse)
  {
    this.condition = condition;
    this.ifTrue = ifTrue;
    this.ifFalse = ifFalse;
    dependOn(condition);
    dependOn(ifTrue);
    dependOn(ifFalse);
  }

  public ObjectSpace getParameterSpace()
  {
    return condition.getParameterSpace();
  }

  public V getResult(O object) throws ResultUnavailableException
  {
    // Only an exact TRUE selects ifTrue; FALSE and a null condition both select ifFalse.
    return Boolean.TRUE.equals(condition.getResult(object)) ? ifTrue.getResult(object) : ifFalse.getResult(object);
  }
}
