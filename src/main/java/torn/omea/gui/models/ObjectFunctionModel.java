package torn.omea.gui.models;

import torn.omea.gui.ObjectSpace;

/**
 * A value computed for each object of its parameter space; changes of the value are reported to
 * change listeners.
 */
public interface ObjectFunctionModel<O, V> extends ObjectChangesModel<O>, ObjectTransferModel
{
  ObjectSpace getParameterSpace();

  V getResult(O argument) throws ResultUnavailableException;

  boolean isEditable();

  /**
   * Check isEditable first; DynamicFunction throws UnsupportedOperationException here.
   */
  void updateResult(O argument, Object value);
}
